/*
 * Walks the tabs of MainTabActivity: recommend at start, then rank (radio2) and categories
 * (radio3). Each tab must show text taken from stubs/market-data.json while the previous tab's
 * view is hidden. Delivering the downloadManager action as a new intent must switch to radio0 and
 * show the bookshelf. The second test checks that back exits only on a second press within two
 * seconds.
 */
package com.obtatec.aora.ebook.gui.main;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/** The view of that id is on screen and shows the text. */
	private static boolean shows(MainTabActivity main, int id, String text) {
		View view = main.findViewById(id);
		ArrayList<View> found = new ArrayList<View>();
		if (view != null) {
			view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		}
		return view != null && view.isShown() && !found.isEmpty();
	}

	@Test
	public void tabsSwitchAndDownloadActionShowsBookshelf() throws Exception {
		Host.network(true);
		Host.server();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/market-data.json")), "UTF-8"));
		String firstRanked = null;
		JSONArray books = data.getJSONArray("BOOKS");
		for (int i = 0; i < books.length(); i++) {
			// Finds the name of the book whose BOOK_ID is the first RANK entry. If none matches,
			// firstRanked stays null.
			if (books.getJSONObject(i).getString("BOOK_ID").equals(data.getJSONArray("RANK").getString(0))) {
				firstRanked = books.getJSONObject(i).getString("BOOK_NAME");
			}
		}
		String category = data.getJSONArray("CATEGORIES").getJSONObject(0).getString("TYPE_NAME");
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = controller.get();
		assertTrue(((RadioButton) main.findViewById(R.id.radio1)).isChecked());
		assertTrue(Host.idleUntil(() -> shows(main, R.id.parentview, "编辑推荐"), 3000));

		main.findViewById(R.id.radio2).performClick();
		// The name is copied to an effectively final local so the lambda can capture it.
		String first = firstRanked;
		assertTrue(Host.idleUntil(() -> shows(main, R.id.rank_listview, first), 3000));
		assertFalse(main.findViewById(R.id.parentview).isShown());

		main.findViewById(R.id.radio3).performClick();
		assertTrue(Host.idleUntil(() -> shows(main, R.id.listview, category), 3000));
		assertFalse(main.findViewById(R.id.rank_listview).isShown());

		// newIntent hands the intent to the running activity, and the fixed 200 ms idle lets the
		// tab switch finish.
		controller.newIntent(new Intent("com.obtatec.aora.ebook.downloadManager"));
		Host.idleUntil(() -> false, 200);
		assertTrue(((RadioButton) main.findViewById(R.id.radio0)).isChecked());
		assertTrue(main.findViewById(R.id.bookshelfListView).isShown());
		assertFalse(main.findViewById(R.id.listview).isShown());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		Host.network(true);
		String url = Host.server();
		// With a download task the app only finishes; with none it ends the process (and the test JVM).
		DownloadInfo task = new DownloadInfo("t1", "com.t1.none", url.replace("/market", "/files/none.apk"), null, 1, "0", -1);
		DownloadManager.shareInstance().addDownload(task);
		try {
			MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			main.onBackPressed();
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			// The wait runs on the real clock. Once more than 2000 ms have passed since the first
			// press, the second press counts as a new first press and shows a second toast, and
			// only the third press finishes.
			long windowEnd = System.currentTimeMillis() + 2000;
			Host.idleUntil(() -> System.currentTimeMillis() > windowEnd, 3000);
			main.onBackPressed();
			assertEquals(2, ShadowToast.shownToastCount());
			assertFalse(main.isFinishing());
			main.onBackPressed();
			assertTrue(main.isFinishing());
		} finally {
			DownloadManager.shareInstance().deleteDownload(task);
		}
	}
}
