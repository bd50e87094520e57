/*
 * Robolectric test of the recommend tab in MainTabActivity. It seeds the file cache with one book
 * row and opens the tab against an unreachable address, expecting the cached row. It then opens
 * the tab against the stub market server, expecting the three server rows and the banner grid, and
 * checks that both server answers are written back to the cache. Finally it clicks each banner and
 * the newest row's more link and checks which screen each one starts. The static row helper reads
 * the book names out of one card row and is used inside the polling conditions.
 */
package com.obtatec.aora.ebook.gui.recommend;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.CacheDataManager;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.obtatec.aora.ebook.gui.recommendlist.RecommendListActivity;
import com.obtatec.aora.ebook.module.BannerInfo;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.zenvotra.base.net.HttpRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

	/** The book names shown in the card row of the given EbookHorizontalLayout. */
	static String row(MainTabActivity a, int id) {
		// A HorizontalScrollView holds at most one direct child, the card container; getChildAt(0)
		// gives null while the row is still unbuilt.
		ViewGroup cards = (ViewGroup) ((HorizontalScrollView) a.findViewById(id)
				.findViewById(R.id.maylike_horizontalScrollView)).getChildAt(0);
		StringBuilder s = new StringBuilder();
		// A null container yields an empty string, so a polling condition keeps failing instead of
		// throwing before the row exists.
		for (int i = 0; cards != null && i < cards.getChildCount(); i++)
			s.append(((TextView) cards.getChildAt(i).findViewById(R.id.horizontal_book_name)).getText()).append(' ');
		return s.toString().trim();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void recommendTabShowsCacheThenServerRowsAndBanners() throws Exception {
		Host.network(true);
		Application app = RuntimeEnvironment.getApplication();
		CacheDataManager cache = CacheDataManager.getInstance();
		EbookInfo cached = new EbookInfo();
		cached.setName("缓存之书");
		Map<String, List<EbookInfo>> map = new HashMap<String, List<EbookInfo>>();
		map.put("RECOMMEND", Arrays.asList(cached));
		assertTrue(cache.saveCachDataToFile(app, "recommend_data", map));
		// a write that fails says so
		assertFalse(cache.saveCachDataToFile(app, "banner_Data", Arrays.asList(new Object())));
		// The server cannot be reached: the cached row is shown.
		HttpRequest.init(app, "http://127.0.0.1:1/market");
		// Port 1 on the loopback address has no listener, so this activity's requests fail and the
		// tab has only the recommend_data cache written above to show.
		MainTabActivity offline = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> row(offline, R.id.tuijian).equals("缓存之书"), 5000));

		// Host.server() comes after the unreachable address, so the second activity reaches the
		// stub market server.
		Host.server();
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> row(a, R.id.tuijian).startsWith("星河剑主 烟雨江南旧梦"), 5000));
		assertTrue(row(a, R.id.newest).startsWith("都市之巅 万古神帝传 大明锦衣卫"));
		assertTrue(row(a, R.id.freepay).startsWith("寒江孤影 大漠孤烟录"));
		GridView banners = (GridView) a.findViewById(R.id.recommend_banner_gv);
		assertTrue(Host.idleUntil(() -> ((BannerInfo) banners.getAdapter().getItem(0)).getType() == 0, 5000));
		assertEquals(4, banners.getAdapter().getCount());
		// Both answers are cached for the next start.
		Map<String, List<EbookInfo>> saved = (Map<String, List<EbookInfo>>) cache.getCacheDataToFile(app, "recommend_data");
		assertEquals("星河剑主", saved.get("RECOMMEND").get(0).getName());
		// Three banners are cached while the grid adapter reports four items, so the grid shows
		// one slot more than the server sent.
		assertEquals(3, ((List<BannerInfo>) cache.getCacheDataToFile(app, "banner_Data")).size());

		// Each of the three server banners leads to a different screen: position 0 opens details
		// by action string with the banner's book, position 1 opens SpecialActivity with its
		// subject id, and position 2 opens EbookWebActivity with its web URL.
		banners.performItemClick(null, 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals("com.obtatec.aora.ebook.gui.details.DetailsActivity", details.getAction());
		assertEquals("万古神帝传", ((EbookInfo) details.getSerializableExtra("EBOOKINFO")).getName());
		banners.performItemClick(null, 1, 1);
		Intent special = shadowOf(a).getNextStartedActivity();
		assertEquals(SpecialActivity.class.getName(), special.getComponent().getClassName());
		assertEquals("1", special.getStringExtra("SPECIAL_ID"));
		banners.performItemClick(null, 2, 2);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(EbookWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("skipUrl").endsWith("/files/event.html"));
		banners.performItemClick(null, 3, 3);
		// Position 3, the slot past the three banners, starts nothing.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.newest_more).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(RecommendListActivity.class.getName(), more.getComponent().getClassName());
		// LIST_ID 2 is the same id RecommendListActivityTest uses for the newest list.
		assertEquals(2, more.getIntExtra("LIST_ID", 0));
	}
}
