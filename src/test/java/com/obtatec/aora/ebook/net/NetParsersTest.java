/*
 * Tests of the static Net fetch-and-parse methods. Good answers come from the stub market server
 * set up in marketServer. answer() then points HttpRequest at a local JDK HttpServer that returns
 * a fixed body, used for partial books, RESULT_CODE 1 refusals and empty replies. The local server
 * is created on first use in a test, its body is swapped between calls, and stopLocal stops it
 * afterwards.
 */
package com.obtatec.aora.ebook.net;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.module.BannerInfo;
import com.obtatec.aora.ebook.module.ClassificationInfo;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.sun.net.httpserver.HttpServer;
import com.zenvotra.base.net.HttpRequest;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parse paths of the Net classes: good answers from the market server, partial and refused ones from a local one. */
@RunWith(RobolectricTestRunner.class)
public class NetParsersTest {
	/**
	 * Created by the first answer call in a test and reused by later calls; null until then.
	 */
	private HttpServer local;
	/**
	 * volatile because the server's handler thread reads it while the test thread writes it.
	 */
	private volatile String body;

	@Before
	public void marketServer() throws Exception {
		Host.network(true);
		Host.server();
	}

	@After
	public void stopLocal() {
		if (local != null)
			local.stop(0);
	}

	/** Points the app's HttpRequest at a local server that answers every POST with this body. */
	private void answer(String b) throws Exception {
		body = b;
		if (local == null) {
			// Port 0 lets the system choose a free port, read back below by
			// getAddress().getPort(); a backlog of 0 uses the system default.
			local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// Every request to /market gets the current body, whatever its method.
			local.createContext("/market", ex -> {
				byte[] r = body.getBytes(StandardCharsets.UTF_8);
				// In sendResponseHeaders, -1 means no body, so answer("") gives a 200 with nothing
				// to read; 0 would mean a chunked body instead.
				ex.sendResponseHeaders(200, r.length == 0 ? -1 : r.length);
				ex.getResponseBody().write(r);
				ex.close();
			});
			local.start();
		}
		HttpRequest.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + local.getAddress().getPort() + "/market");
	}

	/** A book as the server sends it, without the given key. */
	private static String book(String id, String skip) {
		String all = "\"BOOK_ID\":\"" + id + "\",\"BOOK_NAME\":\"书" + id + "\",\"PACKAGE_NAME\":\"p" + id
				+ "\",\"AUTHOR\":\"作者\",\"ICON_URL\":\"i\",\"INTRO\":\"简介\",\"APK_URL\":\"a\",\"BOOK_SIZE\":9,"
				+ "\"PUBLISH_TIME\":\"2014-01-01\",\"IS_SERIALIZE\":0";
		// The pattern removes the key, its value up to the next comma, and that comma. For
		// example, skip INTRO removes "INTRO":"简介", and its neighbours join up. An empty skip
		// matches no key, so the book stays whole.
		return "{" + all.replaceAll("\"" + skip + "\":[^,]*,?", "") + "}";
	}

	private static String names(List<EbookInfo> books) {
		StringBuilder s = new StringBuilder();
		for (EbookInfo b : books)
			s.append(b.getName()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void bookLists() throws Exception {
		List<EbookInfo> rank = RankNet.getRankList(30, 30);
		assertEquals(9, rank.size());
		assertEquals("观测站手记19 晏霜", rank.get(0).getName() + " " + rank.get(0).getAuthor());
		assertFalse(rank.get(0).isSerialize());
		assertTrue(rank.get(0).getSize() > 0 && rank.get(0).getIconUrl().endsWith("/files/com.ebookstub.book31.png"));
		EbookInfo newest = RecommendListNet.getRecommendList(2, 0, 30).get(0);
		assertTrue(newest.getName().equals("都市之巅") && newest.isSerialize());
		assertEquals("九霄龙吟 寒江孤影 大漠孤烟录 青衫剑客", names(SpecialNet.getSpecialList("1", 0, 30)));
		List<EbookInfo> category = ClassificationNet.getClassificationDetail("04", 2, 30);
		assertEquals("大漠孤烟录 大明锦衣卫", names(category));
		assertEquals(4, category.get(1).getvId());
		// ARRAY may come as a string; a book missing a field ends the list there.
		answer("{\"RESULT_CODE\":\"0\",\"ARRAY\":" + JSONObject.quote("[" + book("1", "") + "," + book("2", "INTRO")
				+ "," + book("3", "") + "]") + "}");
		// JSONObject.quote above sends the array as a string value. Only 书1 comes back: book 2
		// lacks INTRO, and book 3 after it is dropped too.
		assertEquals("书1", names(RankNet.getRankList(0, 30)));
		answer("{\"RESULT_CODE\":\"1\",\"ERROR_INFO\":\"拒绝\"}");
		assertNull(SpecialNet.getSpecialList("1", 0, 30));
		// A refusal gives null from these list parsers, not an empty list.
		assertNull(RecommendListNet.getRecommendList(1, 0, 30));
		answer("");
		// An empty 200 reply gives null as well.
		assertNull(ClassificationNet.getClassificationDetail("04", 0, 30));
	}

	@Test
	public void recommendRows() throws Exception {
		Map<String, List<EbookInfo>> rows = RecommendNet.getRecommend();
		assertEquals("星河剑主 烟雨江南旧梦 铁血山河 万古神帝传 听风的女孩 九霄龙吟", names(rows.get("RECOMMEND")));
		assertEquals(39, rows.get("NEWEST").size());
		// The parsed map uses the key FERRPAY for this row, while the server sends ARRAY_FREEPAY.
		assertEquals("寒江孤影 大漠孤烟录 青衫剑客 大明锦衣卫 长安月下", names(rows.get("FERRPAY")));
		// A book missing a field keeps what was read before it; a missing row gives no rows at all.
		answer("{\"RESULT_CODE\":\"0\",\"ARRAY_RECOMMEND\":[" + book("1", "AUTHOR") + "],\"ARRAY_NEWEST\":[],\"ARRAY_FREEPAY\":[]}");
		EbookInfo partial = RecommendNet.getRecommend().get("RECOMMEND").get(0);
		// Book 1 lacks AUTHOR, which follows BOOK_NAME, so the name is kept while author and the
		// later INTRO stay null: fields are set in order until the missing one.
		assertEquals("书1 null null", partial.getName() + " " + partial.getAuthor() + " " + partial.getIntro());
		answer("{\"RESULT_CODE\":\"0\",\"ARRAY_RECOMMEND\":[],\"ARRAY_NEWEST\":[]}");
		// With ARRAY_FREEPAY absent, the whole map comes back empty, not partly filled.
		assertTrue(RecommendNet.getRecommend().isEmpty());
		answer("{\"RESULT_CODE\":\"1\"}");
		assertNull(RecommendNet.getRecommend());
	}

	@Test
	public void banners() throws Exception {
		List<BannerInfo> banners = RecommendBannerNet.getRecommendBanner();
		assertEquals(3, banners.size());
		// toEbookInfo carries the banner's book name and package name into an EbookInfo.
		EbookInfo book = banners.get(0).toEbookInfo();
		assertEquals("万古神帝传 com.ebookstub.book09", book.getName() + " " + book.getPackageName());
		assertEquals("1 武侠江湖专题", banners.get(1).getSubjectId() + " " + banners.get(1).getDescription());
		assertTrue(banners.get(2).getWebUrl().endsWith("/files/event.html"));
		// A banner without book fields is kept; one without VID ends the list.
		answer("{\"RESULT_CODE\":\"0\",\"ARRAY\":[{\"TYPE\":1,\"AD_IMG_URL\":\"i\",\"PACKAGE_NAME\":\"\",\"URL\":\"\","
				+ "\"SUBJECT_ID\":\"7\",\"DESCRIPTION\":\"专题\",\"VID\":7},{\"TYPE\":2,\"AD_IMG_URL\":\"i\"},"
				+ book("3", "") + "]}");
		banners = RecommendBannerNet.getRecommendBanner();
		// Only the first of three entries survives: the second, with just TYPE and AD_IMG_URL,
		// stops the parse, so the complete third entry is dropped.
		assertEquals(1, banners.size());
		// Both values come from the first entry: SUBJECT_ID as a string and VID as a number.
		assertEquals("7 7", banners.get(0).getSubjectId() + " " + banners.get(0).getvId());
		answer("{\"RESULT_CODE\":\"1\"}");
		assertNull(RecommendBannerNet.getRecommendBanner());
	}

	@Test
	public void categories() throws Exception {
		List<ClassificationInfo> list = ClassificationNet.getClassificationList();
		assertEquals(5, list.size());
		assertEquals("05 科技未来", list.get(4).id + " " + list.get(4).name);
		assertTrue(list.get(4).iconUrl.endsWith("/files/category-05.png"));
		answer("{\"RESULT_CODE\":\"1\"}");
		// A refused category answer gives an empty list; only an unreachable server, on port 1,
		// gives null.
		assertTrue(ClassificationNet.getClassificationList().isEmpty());
		HttpRequest.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/market");
		assertNull(ClassificationNet.getClassificationList());
	}

	/** Search, details and maybe-like: books the server does not know, and refused answers. */
	@Test
	public void unknownBooksAndRefusedAnswers() throws Exception {
		// An unknown id or package gives null from details but an empty list from maybe-like.
		assertNull(DetailsNet.getDetailsByBookId("9999"));
		assertNull(DetailsNet.getDetailsByPackageName("com.ebookstub.none"));
		assertTrue(MaybeLikeNet.getMaybelike("com.ebookstub.none").isEmpty());
		assertEquals("九霄龙吟", DetailsNet.getDetailsByPackageName("com.ebookstub.book02").getName());
		answer("{\"RESULT_CODE\":\"1\",\"ERROR_INFO\":\"拒绝\"}");
		// With a refusal, search results, details and maybe-like give null, while the key rank and
		// hint lists come back empty.
		assertNull(SearchResultNet.getSearchResultList("林墨川", 0, 30));
		assertTrue(SearchKeysRankNet.getSearchRankList().isEmpty());
		assertTrue(SearchHintNet.getSearchHintData().isEmpty());
		assertNull(MaybeLikeNet.getMaybelike("com.ebookstub.book02"));
		assertNull(DetailsNet.getDetailsByBookId("1002"));
	}
}
