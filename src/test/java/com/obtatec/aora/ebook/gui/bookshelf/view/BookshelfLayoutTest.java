/*
 * Checks that BookshelfLayout pages its books six to a page in a ViewPager and keeps a row of
 * indicator dots in step with the current page. The test loads 14 books, moves to another page,
 * and then replaces the books with 4. After each change it runs the main looper for 300 ms so that
 * posted layout work finishes before the asserts. selected() reads each dot's drawable resource to
 * tell which dot is lit.
 */
package com.obtatec.aora.ebook.gui.bookshelf.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookshelfLayoutTest {

	@Test
	public void sixBooksAPageWithAnIndicator() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		BookshelfLayout shelf = new BookshelfLayout(a);
		a.setContentView(shelf);
		// Fourteen books at six per page gives ceil(14/6) = 3 pages, holding 6, 6 and 2 books.
		shelf.setInfo(Collections.nCopies(14, new EbookInfo()));
		ViewPager pager = (ViewPager) shelf.findViewById(R.id.bookViewpager);
		ViewGroup dots = (ViewGroup) shelf.findViewById(R.id.bookViewpagerIndicate);
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(Arrays.asList(true, false, false), selected(dots));
		// 翻到第二页：三页都已排上，六本、六本、两本；指示点跟着走
		pager.setCurrentItem(1);
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(300));
		List<Integer> books = new ArrayList<Integer>();
		// Each child of the pager is one laid-out page, and its own child count is the number of
		// books on that page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			books.add(((ViewGroup) pager.getChildAt(i)).getChildCount());
		}
		// The pages are sorted so that the assertion does not depend on the order in which the
		// pager holds its page views.
		Collections.sort(books);
		assertEquals(Arrays.asList(2, 6, 6), books);
		assertEquals(Arrays.asList(false, true, false), selected(dots));
		// 在第三页时换成四本书：只剩一页一个点
		pager.setCurrentItem(2);
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The books are replaced while page index 2 is current. With ceil(4/6) = 1 page, the pager
		// must shrink to one page with a single lit dot.
		shelf.setInfo(Collections.nCopies(4, new EbookInfo()));
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(Arrays.asList(true), selected(dots));
	}

	static List<Boolean> selected(ViewGroup dots) {
		List<Boolean> out = new ArrayList<Boolean>();
		for (int i = 0; i < dots.getChildCount(); i++) {
			// A dot counts as selected only when its drawable was created from book_strip_select.
			// Any other resource gives false.
			out.add(shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId()
					== R.drawable.book_strip_select);
		}
		return out;
	}
}
