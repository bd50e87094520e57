/*
 * Fetches the suggestion words shown in the search box. A request with only the tag and API
 * version is posted, its timing is recorded, and each WORD_DATA value in the reply's ARRAY becomes
 * one string in the result.
 */
package com.obtatec.aora.ebook.net;

import android.text.TextUtils;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求搜索提示词
 * 
 * 
 */
public class SearchHintNet {
	private static final String TAG = "SearchHintNet";

	/**
	 * 获取搜索提示数据
	 */
	public static List<String> getSearchHintData() {
		// Null comes back only if the post itself throws. Once parsing is reached, the result is
		// never null.
		List<String> list = null;
		try {
			String requestData = getRequestData();
			long startTime = System.currentTimeMillis();
			String responsedata = HttpRequest.getDefaultHttpRequest()
					.startPost(requestData);
			long endTime = System.currentTimeMillis();
			// The record uses the same tag string as the request, so timings line up with the
			// request type.
			DataCollectManager.addNetRecord(
					"KEY_THINK_DATA", startTime, endTime);
			list = analaysisResponseSearch(responsedata);
		} catch (Exception e) {
			DLog.e(TAG, "SearchHintNet()#Exception=", e);
		}
		return list;
	}

	/** 获得请求json */
	private static String getRequestData() {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", "KEY_THINK_DATA");
			json.put("API_VERSION", 2);
		} catch (JSONException e) {
			DLog.e(TAG, "getRequestData()#Exception=", e);
		}
		return json.toString();
	}

	/**
	 * 解析服务器返回结果
	 * 
	 * @param hintText
	 *            服务器返回的json
	 */
	private static List<String> analaysisResponseSearch(String hintText) {
		List<String> searchHintText = null;
		// The list is created before any check, so an empty reply, a non-zero code or a JSON error
		// all give an empty list rather than null.
		try {
			searchHintText = new ArrayList<String>();
			if (null != hintText && !TextUtils.isEmpty(hintText)) {
				JSONObject json = new JSONObject(hintText);
				// Read with getInt, which also accepts the code when it arrives as a numeric
				// string such as "0".
				int result_code = json.getInt(AnalysisData.RESULT_CODE);
				if (result_code == 0) {
					JSONArray array = new JSONArray(json.getString("ARRAY"));
					// A JSON error partway through keeps the words already added, so a broken
					// third item returns the first two.
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						String text = item.getString("WORD_DATA");
						searchHintText.add(text);
					}
				}
			}
		} catch (JSONException e) {
			DLog.e(TAG, "Subject ERROR!", e.fillInStackTrace());
		}
		return searchHintText;
	}
}
