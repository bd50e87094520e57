/*
 * Fetches the featured-books screen data, which arrives as three book arrays in one reply.
 * getRecommend builds a request carrying only the tag and API version, posts it, records its
 * timing, then parses the reply into a map. The map holds the recommended, newest and free-or-paid
 * lists, and setBookInfo builds each book entry. Failures are logged and reduce to null or an
 * empty map rather than an exception.
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取精品推荐
 * 
 */
public class RecommendNet {
	public static final String RECOMMEND = "GET_RECOMMEND_BOOK_LIST";
	public static final String TAG = "RecommendNet";

	/**
	 * 发起请求，解析数据
	 */
	public static Map<String, List<EbookInfo>> getRecommend() {
		// Null is returned when the post or parsing throws outright.
		Map<String, List<EbookInfo>> result = null;
		try {
			String requestData = getRequestData();
			long startTime = System.currentTimeMillis();
			String responseData = HttpRequest.getDefaultHttpRequest()
					.startPost(requestData);
			long endTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord(RECOMMEND, startTime, endTime);
			result = analaysisRecommendData(responseData);
		} catch (Exception e) {
			DLog.e(TAG, "getRecommend#", e);
		}
		return result;
	}

	/** 获得请求json */
	private static String getRequestData() {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", RECOMMEND);
			json.put("API_VERSION", 2);
		} catch (JSONException e) {
			DLog.e(TAG, "getRequestData#", e);
		}
		return json.toString();
	}

	/** 解析返回的json */
	private static Map<String, List<EbookInfo>> analaysisRecommendData(
			String responseData) {
		Map<String, List<EbookInfo>> map = null;
		// A null or empty reply returns null, and so does a result code other than "0". A reply
		// that parses but breaks partway returns an empty map.
		if (responseData != null && !responseData.equals("")) {
			map = new HashMap<String, List<EbookInfo>>();
			List<EbookInfo> recommendinfos = null;
			List<EbookInfo> newestinfos = null;
			List<EbookInfo> freepayinfos = null;
			try {
				JSONObject jsonObject = new JSONObject(responseData);
				// Success here is "0". The banner request instead treats only "1" as failure, so
				// the two readers disagree on other codes.
				boolean exist = jsonObject.getString(AnalysisData.RESULT_CODE).equals("0");
				if (exist) {
					recommendinfos = new ArrayList<EbookInfo>();
					// The three arrays are parsed in order and all are required. A JSONException
					// in any one jumps to the catch before the puts below, so the map comes back
					// empty, not half filled.
					JSONArray recommendItems = new JSONArray(jsonObject
							.getString("ARRAY_RECOMMEND"));
					for (int i = 0; i < recommendItems.length(); i++) {
						JSONObject item = recommendItems.getJSONObject(i);
						recommendinfos.add(setBookInfo(item));
					}

					newestinfos = new ArrayList<EbookInfo>();
					JSONArray newestItems = new JSONArray(jsonObject
							.getString("ARRAY_NEWEST"));
					for (int i = 0; i < newestItems.length(); i++) {
						JSONObject item = newestItems.getJSONObject(i);
						newestinfos.add(setBookInfo(item));
					}

					freepayinfos = new ArrayList<EbookInfo>();
					JSONArray freepayItems = new JSONArray(jsonObject
							.getString("ARRAY_FREEPAY"));
					for (int i = 0; i < freepayItems.length(); i++) {
						JSONObject item = freepayItems.getJSONObject(i);
						freepayinfos.add(setBookInfo(item));
					}
					// Callers must read the lists under these exact keys, including "FERRPAY" as
					// spelled.
					map.put("RECOMMEND", recommendinfos);
					map.put("NEWEST", newestinfos);
					map.put("FERRPAY", freepayinfos);
				} 
				else {
					map = null;
				}
			} catch (JSONException e) {
				DLog.e(TAG, "analaysisRecommendData#", e);
			}

		}
		return map;
	}

	/**
	 * A missing or mistyped key stops filling at that field and is only logged. The partly filled
	 * EbookInfo is still returned and added to its list.
	 */
	private static EbookInfo setBookInfo(JSONObject item) {
		EbookInfo bookinfo = new EbookInfo();
		try {
			bookinfo.setId(item.getString("BOOK_ID"));
			bookinfo.setName(item.getString("BOOK_NAME"));
			bookinfo.setPackageName(item.getString("PACKAGE_NAME"));
			bookinfo.setAuthor(item.getString("AUTHOR"));
			bookinfo.setIconUrl(item.getString("ICON_URL"));
			bookinfo.setIntro(item.getString("INTRO"));
			bookinfo.setApkUrl(item.getString("APK_URL"));
			bookinfo.setSize(item.getLong("BOOK_SIZE"));
			bookinfo.setPublishTime(item.getString("PUBLISH_TIME"));
			// An IS_SERIALIZE of 0 means serialized (true).
			bookinfo.setSerialize(item.getInt("IS_SERIALIZE") == 0);
		} catch (JSONException e) {
			DLog.e(TAG, "setBookInfo#", e);
		}
		return bookinfo;
	}

}
