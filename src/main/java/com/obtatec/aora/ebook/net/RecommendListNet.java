/*
 * Requests one page of recommended books of a given type and returns them as EbookInfo objects.
 * The request sends the type plus a start index and page size, the round-trip time is recorded
 * under the request tag, and the reply is handed to AnalysisData.analysisJSonList for parsing.
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 获取推荐列表(上传参数：TYPE, INDEX_START, INDEX_SIZE) */
public class RecommendListNet {
	public static final String GET_RECOMMEND_BOOK_MORE_LIST = "GET_RECOMMEND_BOOK_MORE_LIST";
	public static final String TAG = "RecommendListNet";

	/**
	 * Returns null if building, posting or parsing throws; the exception is logged and never
	 * reaches the caller.
	 */
	public static ArrayList<EbookInfo> getRecommendList(int type, int startIndex,
			int size) {
		ArrayList<EbookInfo> result = null;
		try {
			String requestData = getRequestData(type, startIndex, size);
			long startTime = System.currentTimeMillis();
			String responseData = HttpRequest.getDefaultHttpRequest()
					.startPost(requestData);
			long endTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord(GET_RECOMMEND_BOOK_MORE_LIST,
					startTime, endTime);
			// The result is whatever the shared list parser returns, so the empty-reply and
			// error-code behaviour is decided there.
			result = AnalysisData.analysisJSonList(responseData);
		} catch (Exception e) {
			DLog.e(TAG, "getRecommendList#", e);
		}
		return result;
	}

	/**
	 * Values go in as given and nothing is range-checked, so startIndex 20 with size 10 asks the
	 * server for entries 20 to 29.
	 */
	private static String getRequestData(int type, int startIndex, int size) {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", GET_RECOMMEND_BOOK_MORE_LIST);
			json.put("TYPE", type);
			json.put("INDEX_START", startIndex);
			json.put("INDEX_SIZE", size);
			json.put("API_VERSION", 2);
		} catch (JSONException e) {
			DLog.e(TAG, "getRequestData#", e);
		}
		return json.toString();
	}
}
