package com.obtatec.aora.ebook.net;

import com.obtatec.aora.ebook.Host;
import com.sun.net.httpserver.HttpServer;
import com.zenvotra.base.net.HttpRequest;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 搜索、详情、猜你喜欢的解析：服务器不认识的书，和被拒绝的回答 */
@RunWith(RobolectricTestRunner.class)
public class SearchDetailsNetTest {

	@Test
	public void unknownBooksAndRefusedAnswers() throws Exception {
		Host.network(true);
		Host.server();
		assertNull(DetailsNet.getDetailsByBookId("9999"));
		assertNull(DetailsNet.getDetailsByPackageName("com.ebookstub.none"));
		assertTrue(MaybeLikeNet.getMaybelike("com.ebookstub.none").isEmpty());
		assertEquals("九霄龙吟", DetailsNet.getDetailsByPackageName("com.ebookstub.book02").getName());
		HttpServer refuse = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refuse.createContext("/market", ex -> {
			byte[] b = "{\"RESULT_CODE\":\"1\",\"ERROR_INFO\":\"拒绝\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		refuse.start();
		try {
			HttpRequest.init(RuntimeEnvironment.getApplication(),
					"http://127.0.0.1:" + refuse.getAddress().getPort() + "/market");
			assertNull(SearchResultNet.getSearchResultList("林墨川", 0, 30));
			assertTrue(SearchKeysRankNet.getSearchRankList().isEmpty());
			assertTrue(SearchHintNet.getSearchHintData().isEmpty());
			assertNull(MaybeLikeNet.getMaybelike("com.ebookstub.book02"));
			assertNull(DetailsNet.getDetailsByBookId("1002"));
		} finally {
			refuse.stop(0);
			Host.server();
		}
	}
}
