/*
 * Drives the category tab of MainTabActivity against the stub server, opens one category and
 * checks the detail screen. That check covers its title, its book rows, the end-of-list row, item
 * clicks and the title sliding away on a scroll. names() and the imported shown() turn the
 * laid-out rows into space-joined text, so the asserts can match prefixes and suffixes.
 */
package com.obtatec.aora.ebook.gui.classification;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.obtatec.aora.ebook.module.EbookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obtatec.aora.ebook.gui.recommendlist.RecommendListActivityTest.shown;

@RunWith(RobolectricTestRunner.class)
public class ClassificationActivityTest {

	/**
	 * Only rows currently laid out as children are read, so categories scrolled off screen are
	 * absent. The trailing space is trimmed.
	 */
	static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			s.append(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void categoryTabOpensTheBooksOfACategory() throws Exception {
		Host.network(true);
		Host.server();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.radio3).performClick();
		assertTrue(Host.idleUntil(() -> main.findViewById(R.id.listview) != null
				&& names((ListView) main.findViewById(R.id.listview)).startsWith("玄幻奇幻 武侠仙侠 都市言情 历史军事"), 5000));
		ListView categories = (ListView) main.findViewById(R.id.listview);
		// Position 3 is the fourth category name, "历史军事", which the detail screen must then show
		// as its title.
		categories.performItemClick(categories.getChildAt(3), 3, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassificationDetailActivity.class.getName(), intent.getComponent().getClassName());

		Activity a = Robolectric.buildActivity(ClassificationDetailActivity.class, intent).setup().get();
		assertEquals("历史军事", ((TextView) a.findViewById(R.id.title).findViewById(R.id.title_textview)).getText().toString());
		ListView books = (ListView) a.findViewById(R.id.ebook_listview);
		// idleUntil polls for up to 5000 ms. assertTrue fails when the books have not appeared by
		// then.
		assertTrue(Host.idleUntil(() -> shown(books).startsWith("长安月下 铁血山河 大漠孤烟录 大明锦衣卫"), 5000));
		// Selecting position 4 scrolls to the end of the list, so the row reading "已全部加载" is laid
		// out after the last book.
		books.setSelection(4);
		ShadowLooper.idleMainLooper();
		assertTrue(shown(books).endsWith("大明锦衣卫 已全部加载"));
		// The list's first row is a spacer under the sliding title: row 1 is the first book.
		books.performItemClick(null, 1, 1);
		// The started intent carries the clicked book as a serializable EbookInfo under
		// "EBOOKINFO".
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals("长安月下", ((EbookInfo) details.getSerializableExtra("EBOOKINFO")).getName());

		// with a second one open, scrolling up in the first slides the first one's title away
		Robolectric.buildActivity(ClassificationDetailActivity.class, intent).setup();
		// The gesture drags 50 pixels upward (y 300 to 250) over 40 ms. After it, the first
		// screen's title must turn GONE within 1000 ms.
		books.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		books.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 250, 0));
		books.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 250, 0));
		assertTrue(Host.idleUntil(() -> a.findViewById(R.id.title).getVisibility() == View.GONE, 1000));
	}
}
