/*
 * Fetches one page of the ranking list under RANK_LIST_DATA and returns it as EbookInfo parsed by
 * AnalysisData. getRankList has no try block, so any unchecked exception from the post or the
 * parse reaches the caller.
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜{ "TAG": "RANK_LIST_DATA", "API_VERSION":XX, "INDEX_START":0,
 * "INDEX_SIZE":10 }
 * 
 * 返回数据：{ "RESULT_CODE":"0", "ARRAY":[ { "BOOK_ID", "BOOK_NAME",
 * "PACKAGE_NAME", "AUTHOR", "ICON_URL", "APK_URL", "BOOK_SIZE",
 * "PUBLISH_TIME", "INTRO", "IS_SERIALIZE" }, ... ] }
 * **/
public class RankNet {

	public static ArrayList<EbookInfo> getRankList(int start, int len) {
		// start and len go out as INDEX_START and INDEX_SIZE, so getRankList(20, 10) posts
		// INDEX_START 20 and INDEX_SIZE 10.
		String data = getRequestData( start, len);
		long startTime = System.currentTimeMillis();
		String result = HttpRequest.getDefaultHttpRequest().startPost(data);
		long stopTime = System.currentTimeMillis();
		DataCollectManager.addNetRecord("RANK_LIST_DATA", startTime, stopTime);
		return AnalysisData.analysisJSonList(result);
	}

	private static String getRequestData( int start, int len) {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", "RANK_LIST_DATA");
			json.put("INDEX_START", start);
			json.put("INDEX_SIZE", len);
			json.put("API_VERSION", 2);
		} catch (JSONException e) {
			DLog.e("RankNet,getRequestData()#exception", e);
		}
		return json.toString();
	}
}
