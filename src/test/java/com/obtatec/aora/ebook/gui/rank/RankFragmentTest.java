/*
 * Pages the rank list of MainTabActivity to its end with RecommendListActivityTest.pagesToEnd,
 * then starts a download from the row of its last book. The task is deleted at the end so that it
 * does not carry over into other tests.
 */
package com.obtatec.aora.ebook.gui.rank;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.obtatec.aora.ebook.gui.recommendlist.RecommendListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

	@Test
	public void rankTabPagesAndItsButtonsDownload() throws Exception {
		Host.network(true);
		Host.server();
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		a.findViewById(R.id.radio2).performClick();
		assertTrue(Host.idleUntil(() -> a.findViewById(R.id.rank_listview) != null, 3000));
		ListView list = (ListView) a.findViewById(R.id.rank_listview);
		RecommendListActivityTest.pagesToEnd(list, 39, "万古神帝传 星河剑主 铁血山河", "观测站手记26 观测站手记27");
		// The child before the last laid-out one is taken as the row of book 39, whose package the
		// task is then queried by.
		View button = list.getChildAt(list.getChildCount() - 2).findViewById(R.id.download_btn);
		assertEquals("下载", ((TextView) ((ViewGroup) button).getChildAt(0)).getText().toString());
		button.performClick();
		DownloadInfo task = DownloadManager.shareInstance().queryDownload("com.ebookstub.book39");
		// A non-null task shows that the click registered a download for com.ebookstub.book39.
		assertNotNull(task);
		DownloadManager.shareInstance().deleteDownload(task);
	}
}
