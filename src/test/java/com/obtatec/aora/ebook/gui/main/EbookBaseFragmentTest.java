/*
 * Applies the same retry rules to a fragment: the rank tab of MainTabActivity. shown() searches
 * the tab layout depth-first for a view with the id that is on screen, because hidden tabs hold
 * views with the same ids.
 */
package com.obtatec.aora.ebook.gui.main;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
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
public class EbookBaseFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The view of that id under root that is on screen (hidden tabs hold their own). */
	static View shown(View root, int id) {
		// A view matches only when it is shown. The first match in child order wins, and null
		// means no shown view has the id.
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = shown(((ViewGroup) root).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void errorPanelRetriesOnlyOnline() throws Exception {
		Host.network(false);
		HttpRequest.init(app, "http://127.0.0.1:1/market");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.radio2).performClick();
		View tabs = main.findViewById(R.id.mainLayout);
		assertTrue(Host.idleUntil(() -> shown(tabs, R.id.retry_layout) != null, 3000));
		View retry = shown(tabs, R.id.retry_layout);
		// Earlier starts are cleared so that the next check sees only what the retry click
		// started.
		shadowOf(app).clearNextStartedActivities();
		retry.performClick();
		assertEquals(NetErrorDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Offline, the retry only opens the dialog and leaves the error panel on screen.
		assertTrue(retry.isShown());

		Host.network(true);
		Host.server();
		retry.performClick();
		assertTrue(shown(tabs, R.id.baseLoadingView) != null);
		ListView list = main.findViewById(R.id.rank_listview);
		assertTrue(Host.idleUntil(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0, 3000));
		assertFalse(retry.isShown());
		// Online, the retry starts no dialog.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
