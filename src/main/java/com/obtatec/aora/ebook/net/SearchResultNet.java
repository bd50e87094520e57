/*
 * Runs a keyword search against the server and returns one page of matching books. The request
 * carries the query with a start index and page size, its timing is recorded under the request
 * tag, and the reply is parsed by AnalysisData.analysisJSonList, the same parser the
 * recommended-list request uses.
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
 * 
 * 从服务器端获取搜索结果
 * 
 * 
 */
public class SearchResultNet {

	/**
	 * 获取搜索结果列表
	 * 
	 * @param query
	 *            搜索关键字
	 * @param startIndex
	 *            请求服务器数据起始下标
	 * @param size
	 *            请求服务器数据量
	 */
	public static ArrayList<EbookInfo> getSearchResultList(
			String query, int startIndex, int size) {
		// Null on any exception from building, posting or parsing; errors are logged, not
		// rethrown.
		ArrayList<EbookInfo> result = null;
		try {
			String requestData = getRequestData(query, startIndex, size);
			long startTime = System.currentTimeMillis();
			String responseData = HttpRequest.getDefaultHttpRequest()
					.startPost(requestData);
			long endTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord(
					"SEARCH_RESULT_LIST", startTime, endTime);
			// Empty-reply and error-code handling comes from the shared parser, not from this
			// class.
			result = AnalysisData.analysisJSonList(responseData);
		} catch (Exception e) {
			DLog.e("SearchResultNet", e);
		}
		return result;
	}

	/** 获得请求json */
	private static String getRequestData(String query, int startIndex,
			int size) {
		// The query is sent unchanged. Putting a null value into a JSONObject removes the key, so
		// a null query sends no QUERY field at all.
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", "SEARCH_RESULT_LIST");
			json.put("INDEX_START", startIndex);
			json.put("INDEX_SIZE", size);
			json.put("QUERY", query);
			json.put("API_VERSION", 2);
		} catch (JSONException e) {
			DLog.e("SearchResultNet", e);
		}
		return json.toString();
	}

}
