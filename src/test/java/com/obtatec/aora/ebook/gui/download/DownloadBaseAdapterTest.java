/*
 * Checks that matchViewToRefreshData finds the on-screen view of the book a DownloadInfo belongs
 * to. It is tested on the rank list reached through MainTabActivity and on a hand-built
 * ShelfAdapter list with a header. Both tests compare by identity against the child the ListView
 * itself places at that position, at the edges of the visible range.
 */
package com.obtatec.aora.ebook.gui.download;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.bookshelf.ShelfAdapter;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Which view a download's news redraws: the shown item of that book, from the first shown to the last. */
@RunWith(RobolectricTestRunner.class)
public class DownloadBaseAdapterTest {

	@Test
	public void theLastShownItemOfTheRankListIsRedrawn() throws Exception {
		Host.network(true);
		Host.server();
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		a.findViewById(R.id.radio2).performClick();
		assertTrue(Host.idleUntil(() -> a.findViewById(R.id.rank_listview) != null
				&& ((ListView) a.findViewById(R.id.rank_listview)).getCount() == 31, 5000));
		ListView list = (ListView) a.findViewById(R.id.rank_listview);
		// The list wraps its adapter in a HeaderViewListAdapter, so the DownloadBaseAdapter is
		// unwrapped before calling it.
		DownloadBaseAdapter adapter = (DownloadBaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int last = list.getLastVisiblePosition();
		// The child index is the adapter position minus the first visible position. The last
		// visible item is the far end of the range the lookup has to search.
		assertSame(list.getChildAt(last - list.getFirstVisiblePosition()),
				adapter.matchViewToRefreshData(adapter.ebookInfos.get(last).toDownloadInfo()));
	}

	@Test
	public void theTopShelfRowIsRedrawnWhenTheLastReadHeaderIsScrolledAway() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ArrayList<EbookInfo> books = new ArrayList<EbookInfo>();
		// Thirty books with distinct package names, book10 to book39, so each DownloadInfo can
		// match exactly one book.
		for (int n = 0; n < 30; n++) {
			books.add(new EbookInfo());
			books.get(n).setPackageName("com.ebookstub.book" + (10 + n));
		}
		ListView list = new ListView(main);
		View header = new View(main);
		// The 100-pixel header takes list position 0, which shifts every shelf row down by one
		// position.
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		list.addHeaderView(header);
		ShelfAdapter adapter = new ShelfAdapter(main, books, list);
		list.setAdapter(adapter);
		main.setContentView(list);
		// Position 3 is shelf row 2 because the header is at 0. With three books per row, that row
		// holds books 6, 7 and 8, so book 7 is cell 1.
		list.setSelection(3);
		ShadowLooper.idleMainLooper();
		// the first row shown is shelf row 2, books 6 to 8
		View cell = ((ViewGroup) list.getChildAt(0).findViewById(R.id.doubleHorizontalLayout)).getChildAt(1);
		assertNotNull(cell);
		assertSame(cell, adapter.matchViewToRefreshData(books.get(7).toDownloadInfo()));
	}
}
