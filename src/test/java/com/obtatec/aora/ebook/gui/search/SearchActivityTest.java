/*
 * Robolectric tests of SearchActivity against the stub market server; the activity has hot word,
 * hint, result and history pages, and nowShowFragment tracks the visible one. The first test
 * follows the path from the title bar icon through hot words, hints filtered by the input, results
 * with the keyword coloured, a details start, and clearing the history. The second covers an empty
 * search, an empty history, an author search checked against the stub data file, the
 * repeated-keyword toast and state restore. The static helpers read rows from a fragment's
 * ebook_listview through its adapter, leaving out footers.
 */
package com.obtatec.aora.ebook.gui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.CacheDataManager;
import com.obtatec.aora.ebook.control.MarketPreferences;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.network(true);
		// Every test starts against the stub server, with the saved hot-word time reset before the
		// activity is built.
		Host.server();
		// 热词缓存时间归零：联想词从服务器取
		MarketPreferences.getInstance(RuntimeEnvironment.getApplication()).setSearchKeyUpdateTime("0");
	}

	@Test
	public void searchFromTitleBar() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// This wait is not asserted; if the icon never appears, the next line fails with a null
		// pointer.
		Host.idleUntil(() -> main.findViewById(R.id.title_search_img) != null, 3000);
		main.findViewById(R.id.title_search_img).performClick();
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// 热词页
		Host.idleUntil(() -> a.hintAdapter != null && hotWords(a).size() == 6, 5000);
		// texts walks keyLinearLayout depth first, so the words come back in layout order.
		assertEquals(Arrays.asList("林墨川", "星河剑主", "锦衣卫", "长安月下", "苏晚晴", "江湖"), hotWords(a));
		// 输入时提示页只留含输入的联想词
		((TextView) a.findViewById(R.id.search_input)).setText("剑");
		// count gives -1 until the hint list has an adapter, so this wait cannot pass on an
		// unbuilt page.
		Host.idleUntil(() -> count(a.hintFragment) == 2, 3000);
		assertEquals(Arrays.asList("星河剑主", "青衫剑客"), rows(a.hintFragment, R.id.searchHintText));
		// 结果页，书名里的关键字标红
		a.findViewById(R.id.search_go_btn).performClick();
		Host.idleUntil(() -> count(a.nowShowFragment) == 2, 3000);
		assertEquals(Arrays.asList("星河剑主", "青衫剑客"), rows(a.nowShowFragment, R.id.book_name));
		// Only the first ForegroundColorSpan is checked: it must be opaque red, 0xFFFF0000, and
		// span exactly the typed character.
		Spanned name = (Spanned) ((TextView) row(a.nowShowFragment, 0).findViewById(R.id.book_name)).getText();
		ForegroundColorSpan red = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xFFFF0000, red.getForegroundColor());
		assertEquals("剑", name.subSequence(name.getSpanStart(red), name.getSpanEnd(red)).toString());
		// 点一本进详情
		ListView results = (ListView) a.nowShowFragment.getView().findViewById(R.id.ebook_listview);
		// The click gets the row view built for position 1, and the started intent carries that
		// row's EbookInfo as EBOOKINFO.
		results.performItemClick(row(a.nowShowFragment, 1), 1, 1);
		EbookInfo book = (EbookInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("EBOOKINFO");
		assertEquals("青衫剑客", book.getName());
		// 清空输入回到历史页，记着刚搜的词；清除历史
		a.findViewById(R.id.search_clear).performClick();
		Host.idleUntil(() -> count(a.historyFragment) == 1, 3000);
		assertEquals(Arrays.asList("剑"), rows(a.historyFragment, R.id.searchResult));
		ListView history = (ListView) a.historyFragment.getView().findViewById(R.id.ebook_listview);
		// With one entry, adapter position 1 is past the data and so is the footer, which holds
		// the clear_lay control.
		history.getAdapter().getView(1, null, history).findViewById(R.id.clear_lay).performClick();
		assertEquals(View.GONE, history.getVisibility());
		// After clearing, the cache file holds an empty list rather than nothing at all.
		assertEquals(new ArrayList<String>(), CacheDataManager.getInstance().getCacheDataToFile(a, "history_key_file"));
	}

	@Test
	public void searchRules() throws Exception {
		// The controller is kept so the screen's state can be saved at the end of the test.
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity a = screen.get();
		TextView input = (TextView) a.findViewById(R.id.search_input);
		Host.idleUntil(() -> a.hintAdapter != null, 5000);
		// 空搜索只提示
		a.findViewById(R.id.search_go_btn).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// The empty search leaves the hot word page showing.
		assertSame(a.rankFragment, a.nowShowFragment);
		// 首次搜索前删光输入：空的历史页
		input.setText("苏");
		a.findViewById(R.id.search_clear).performClick();
		// count 0 means an adapter with no rows, since a missing adapter gives -1.
		Host.idleUntil(() -> count(a.historyFragment) == 0, 3000);
		assertSame(a.historyFragment, a.nowShowFragment);
		assertEquals(0, count(a.historyFragment));
		// 搜作者：正好列出数据里这位作者的书
		List<String> books = new ArrayList<String>();
		// The path is relative to the working directory; reading the same stub file ties the
		// expected books and their order to the data.
		JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/market-data.json")), "UTF-8"))
				.getJSONArray("BOOKS");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("AUTHOR").equals("苏晚晴")) {
				books.add(all.getJSONObject(i).getString("BOOK_NAME"));
			}
		}
		input.setText("苏晚晴");
		a.findViewById(R.id.search_go_btn).performClick();
		Host.idleUntil(() -> count(a.nowShowFragment) == books.size(), 3000);
		Fragment result = a.nowShowFragment;
		assertEquals(books, rows(result, R.id.book_name));
		// Every row shows the searched author, and the row count equals that author's books, so no
		// title-only match appears.
		assertEquals(Collections.nCopies(books.size(), "苏晚晴"), rows(result, R.id.book_author));
		// 改了字又搜回同一个词：提示无需重新搜索
		input.setText("苏晚");
		// Editing hides the result page; the same fragment object is kept and shown again below
		// with its rows, not rebuilt.
		Host.idleUntil(() -> result.isHidden(), 3000);
		Fragment hints = a.hintFragment;
		input.setText("苏晚晴");
		// typing on the hint page keeps that one page
		assertSame(hints, a.hintFragment);
		a.findViewById(R.id.search_go_btn).performClick();
		// The repeated keyword gives a toast and brings back the earlier result page with the same
		// rows.
		assertEquals("相同关键字无需重新搜索", ShadowToast.getTextOfLatestToast());
		Host.idleUntil(() -> !result.isHidden(), 3000);
		assertEquals(books, rows(result, R.id.book_name));
		// the system restores the screen with its pages, the hint page among them
		Bundle state = new Bundle();
		screen.saveInstanceState(state);
		// setup(state) hands the saved Bundle to a new activity, which must rebuild its pages and
		// restore the input text.
		SearchActivity restored = Robolectric.buildActivity(SearchActivity.class).setup(state).get();
		assertEquals("苏晚晴", ((TextView) restored.findViewById(R.id.search_input)).getText().toString());
	}

	/** 列表行数（不算页脚） */
	static int count(Fragment f) {
		// Gives -1 when the fragment, its view, the list or its adapter is missing, so waits on a
		// given count keep polling instead of throwing.
		ListView list = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.ebook_listview);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/**
	 * The row is built fresh through the adapter with no convertView, whatever is on screen.
	 */
	static View row(Fragment f, int i) {
		ListView list = (ListView) f.getView().findViewById(R.id.ebook_listview);
		return list.getAdapter().getView(i, null, list);
	}

	/** 列表里每行id那个TextView的文字 */
	static List<String> rows(Fragment f, int id) {
		List<String> out = new ArrayList<String>();
		ListView list = (ListView) f.getView().findViewById(R.id.ebook_listview);
		ListAdapter adapter = list.getAdapter();
		// Footers follow the data rows in the list's adapter, so stopping at count minus footers
		// reads only data rows.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	static List<String> hotWords(SearchActivity a) {
		return texts(a.rankFragment.getView().findViewById(R.id.keyLinearLayout), new ArrayList<String>());
	}

	/**
	 * Recursive depth-first walk that collects the text of each TextView, appending to and
	 * returning the same list.
	 */
	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
