/*
 * Checks the error panel of RecommendListActivity in both network states. Offline, a failed load
 * shows the panel and its message, and retry starts NetErrorDialogActivity with
 * FLAG_ACTIVITY_NEW_TASK. Online with the stub server, retry shows the loading view first, then
 * the book list, and hides both panels.
 */
package com.obtatec.aora.ebook.gui.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.recommendlist.RecommendListActivity;
import com.obtatec.aora.ebook.view.NetErrorDialogActivity;
import com.zenvotra.base.net.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EbookBaseActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void errorPanelRetriesOnlyOnline() throws Exception {
		Host.network(false);
		HttpRequest.init(app, "http://127.0.0.1:1/market");
		Activity list = Robolectric.buildActivity(RecommendListActivity.class, new Intent().putExtra("LIST_ID", 2)).setup().get();
		assertTrue(Host.idleUntil(() -> list.findViewById(R.id.baseErrorView).isShown(), 3000));
		assertEquals("网络不给力，请稍后刷新", ((TextView) list.findViewById(R.id.show_error_text)).getText().toString());
		list.findViewById(R.id.retry_layout).performClick();
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(NetErrorDialogActivity.class.getName(), dialog.getComponent().getClassName());
		// The flag is tested as a bit in the mask, so other flags set on the intent do not matter.
		assertNotEquals(0, dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		Host.network(true);
		Host.server();
		list.findViewById(R.id.retry_layout).performClick();
		// This is checked right after the click, before any idling, so the loading view must show
		// at once.
		assertTrue(list.findViewById(R.id.baseLoadingView).isShown());
		ListView books = list.findViewById(R.id.ebook_listview);
		assertTrue(Host.idleUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0, 3000));
		assertFalse(list.findViewById(R.id.baseErrorView).isShown());
		assertFalse(list.findViewById(R.id.baseLoadingView).isShown());
	}
}
