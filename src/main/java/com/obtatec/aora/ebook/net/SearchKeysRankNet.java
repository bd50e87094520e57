/*
 * Fetches the hot search words ranking as a list of strings, one per HOT_WORD entry in the reply's
 * ARRAY. It follows the same build, post, time and parse sequence as the other request classes
 * here, but it catches every Exception, not only JSONException.
 */
package com.obtatec.aora.ebook.net;

import android.text.TextUtils;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门搜索词
 * 
 * 
 */
public class SearchKeysRankNet {

	/**
	 * Returns null if the post throws, or if the reply is null or empty.
	 */
	public static List<String> getSearchRankList() {
		List<String> searchRankList = null;
		try {
			String requestData = getRequestData();
			long startTime = System.currentTimeMillis();
			String responseData = HttpRequest.getDefaultHttpRequest()
					.startPost(requestData);
			long endTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord(
					"HOT_SEARCH_WORD", startTime, endTime);
			searchRankList = analysisList(responseData);
		} catch (Exception e) {
			// Logging uses literal tags because this class defines no TAG field.
			DLog.e("SearchKeyRankNet", e);
		}
		return searchRankList;
	}

	/** 获得请求json */
	private static String getRequestData() {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", "HOT_SEARCH_WORD");
			json.put("API_VERSION", 2);
		} catch (Exception e) {
			DLog.e("SearchKeysRankNet,getRequestData()", e);
		}
		return json.toString();
	}

	private static List<String> analysisList(String responseData) {
		List<String> searchRankList = null;
		try {
			// A non-empty reply always yields a list. A non-zero code leaves it empty, and a parse
			// error partway keeps the words read so far.
			if (null != responseData && !TextUtils.isEmpty(responseData)) {
				searchRankList = new ArrayList<String>();
				JSONObject data = new JSONObject(responseData);
				// Only 0 counts as success; any other code returns the empty list.
				int result_code = data.getInt(AnalysisData.RESULT_CODE);
				if (result_code == 0) {
					String arrayItem = data.getString("ARRAY");
					JSONArray items = new JSONArray(arrayItem);
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						String key_name = item.getString("HOT_WORD");
						searchRankList.add(key_name);
					}
				}
			}
		} catch (Exception e) {
			DLog.e("SearchKeysRankNet,analysisList()", e);
		}
		return searchRankList;
	}
}
