/*
 * Robolectric test that opens SpecialActivity for subject 2 against the stub server. It checks
 * that the title comes from SPECIAL_NAME and runs the shared paging check from
 * RecommendListActivityTest over the book list.
 */
package com.obtatec.aora.ebook.gui.recommend;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.recommendlist.RecommendListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpecialActivityTest {

	@Test
	public void specialListsItsBooksByPages() throws Exception {
		Host.network(true);
		Host.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialActivity.class)
				.putExtra("SPECIAL_ID", "2").putExtra("SPECIAL_NAME", "完本精选");
		Activity a = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
		assertEquals("完本精选", ((TextView) a.findViewById(R.id.title_textview)).getText().toString());
		// 31 books in all: a full first page of 30, then a page of one, after which the end text
		// replaces the load-more footer.
		RecommendListActivityTest.pagesToEnd((ListView) a.findViewById(R.id.ebook_listview), 31,
				"寒江孤影 长安月下 听风的女孩", "观测站手记26 观测站手记27");
	}
}
