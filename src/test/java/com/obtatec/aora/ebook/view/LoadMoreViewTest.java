/*
 * Robolectric test of the list footer's retry. The newest list loads its first 30 books from the
 * stub server. The network is then marked off, requests go to an unreachable address, and swipes
 * scroll to the end, so the next page fails and tryAgagin shows. A retry while offline opens
 * NetErrorDialogActivity and keeps the button; once the network and server are back, a retry fills
 * the list with every book in the stub data file.
 */
package com.obtatec.aora.ebook.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.recommendlist.RecommendListActivity;
import com.zenvotra.base.net.HttpRequest;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUiAutomation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreViewTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A finger drawn up the screen. */
	private static void swipeUp() {
		long t = SystemClock.uptimeMillis();
		// Down at y 400, moves every 20 px from 380 to 0 timed t+20 to t+400, and up at 0 at
		// t+500: one upward drag of 400 px.
		ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 400, 0));
		for (int y = 380; y >= 0; y -= 20) {
			ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 160, y, 0));
		}
		ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 160, 0, 0));
	}

	@Test
	public void failedPageOffersRetryThatWorksOnlyOnline() throws Exception {
		// BOOKS is read from the stub file so the final count follows the data; it must exceed 30
		// for a second page to exist.
		int all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/market-data.json")), "UTF-8"))
				.getJSONArray("BOOKS").length();
		assertTrue(all > 30);
		Host.network(true);
		Host.server();
		// The newest books: every book of the server, 30 a page.
		Activity list = Robolectric.buildActivity(RecommendListActivity.class, new Intent().putExtra("LIST_ID", 2)).setup().get();
		ListView books = list.findViewById(R.id.ebook_listview);
		assertTrue(Host.idleUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0, 3000));
		assertEquals(30, books.getAdapter().getCount() - books.getFooterViewsCount());

		Host.network(false);
		HttpRequest.init(app, "http://127.0.0.1:1/market");
		// Up to 20 swipes, each followed by a 50 ms idle whose condition never holds, until
		// position 30, the footer after 30 books, is visible.
		for (int i = 0; i < 20 && books.getLastVisiblePosition() < 30; i++) {
			swipeUp();
			Host.idleUntil(() -> false, 50);
		}
		assertTrue(Host.idleUntil(() -> list.findViewById(R.id.tryAgagin).isShown(), 3000));
		list.findViewById(R.id.tryAgagin).performClick();
		// The dialog start is recorded on the application's shadow, not the activity's.
		assertEquals(NetErrorDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.findViewById(R.id.tryAgagin).isShown());

		Host.network(true);
		Host.server();
		list.findViewById(R.id.tryAgagin).performClick();
		// The retry brings the data row count, footers excluded, up to all.
		assertTrue(Host.idleUntil(() -> books.getAdapter().getCount() - books.getFooterViewsCount() == all, 3000));
	}
}
