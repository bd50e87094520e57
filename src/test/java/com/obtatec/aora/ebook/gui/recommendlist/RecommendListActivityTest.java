package com.obtatec.aora.ebook.gui.recommendlist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.view.EbookListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecommendListActivityTest {

	/** The rows on screen: their book names, or the end footer's text. */
	public static String shown(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i), name = row.findViewById(R.id.book_name);
			s.append(name != null ? ((TextView) name).getText() : row instanceof TextView ? ((TextView) row).getText() : "")
					.append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * The paging rule: a full first page of 30 keeps the load-more footer; scrolling to the end asks the
	 * next page from the number of books shown; the short page ends paging and swaps the footer for the end text.
	 */
	public static void pagesToEnd(ListView list, int total, String first, String last) {
		assertTrue(Host.idleUntil(() -> list.getCount() == 31, 5000));
		assertTrue(shown(list).startsWith(first));
		assertNull(((EbookListView) list).loadEndViewLayout);
		assertEquals(1, list.getFooterViewsCount());
		list.setSelection(29);
		assertTrue(Host.idleUntil(() -> list.getCount() == total + 1, 5000));
		list.setSelection(total - 1);
		ShadowLooper.idleMainLooper();
		assertTrue(shown(list), shown(list).endsWith(last + " 已全部加载"));
	}

	@Test
	public void newestListPagesByThirty() throws Exception {
		Host.network(true);
		Host.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendListActivity.class)
				.putExtra("LIST_ID", 2).putExtra("LIST_NAME", "最新上架");
		Activity a = Robolectric.buildActivity(RecommendListActivity.class, intent).setup().get();
		assertEquals("最新上架", ((TextView) a.findViewById(R.id.title_textview)).getText().toString());
		pagesToEnd((ListView) a.findViewById(R.id.ebook_listview), 39, "都市之巅 万古神帝传", "观测站手记26 观测站手记27");
	}
}
