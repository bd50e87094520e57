/*
 * Fetches one page of books belonging to a subject, identified by its id, and returns them as
 * EbookInfo objects. It builds the request, posts it, records the timing and parses the reply with
 * AnalysisData.analysisJSonList. Unlike the other request classes here, its public method has no
 * try/catch.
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
 * 专题请求网络工具类
 * 
 * 
 */
public class SpecialNet {
	public static final String GET_SPECIAL_LIST = "GET_SUBJECT_BOOK_LIST";
	public static final String TAG = "SpecialNet";

	/**
	 * 获得专题图书列表
	 * 
	 * @param specialId
	 *            专题ID
	 * @param startIndex
	 * @param size
	 */
	public static ArrayList<EbookInfo> getSpecialList(
			String specialId, int startIndex, int size) {
		// Any runtime exception from the post or the parser reaches the caller, who must handle
		// it. Only JSON building errors are caught, inside getRequestData.
		String requestData = getRequestData(specialId, startIndex, size);
		long startTime = System.currentTimeMillis();
		String responseData = HttpRequest.getDefaultHttpRequest()
				.startPost(requestData);
		long endTime = System.currentTimeMillis();
		DataCollectManager.addNetRecord(
				GET_SPECIAL_LIST, startTime, endTime);
		return AnalysisData.analysisJSonList(responseData);
	}

	/** 获得请求json */
	private static String getRequestData(String specialId, int startIndex,
			int size) {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", GET_SPECIAL_LIST);
			// The id goes under SPECIAL_ID, while the request tag names a subject list; both are
			// kept as they stand.
			json.put("SPECIAL_ID", specialId);
			json.put("INDEX_START", startIndex);
			json.put("INDEX_SIZE", size);
			json.put("API_VERSION", 2);
		} catch (JSONException e) {
			DLog.e(TAG, "getRequestData()#exception", e);
		}
		return json.toString();
	}
}
