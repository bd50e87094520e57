/*
 * Fetches the list of banner entries for the top rotating recommendation strip from the server.
 * The public entry point builds a JSON request carrying the channel and device values from
 * DataCollectUtil, posts it through the shared HttpRequest, records the round-trip time with
 * DataCollectManager, and turns the reply into BannerInfo objects. Every failure is logged rather
 * than thrown, so callers only ever see a list or null.
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.datacollect.DataCollectUtil;
import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.module.BannerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用来获取顶部滚动推荐列表
 */
public class RecommendBannerNet {
	public static final String RECOMMEND_BANNER = "GET_RECOMMEND_BOOK_AD";
	public static final String TAG = "RecommendBannerNet";

	/**
	 * 发起网络请求并处理返回数据
	 */
	public static List<BannerInfo> getRecommendBanner() {
		// Stays null when building, posting or parsing throws, so null here means the request
		// failed outright.
		List<BannerInfo> result = null;
		try {
			String requestData = getRequestData();
			long startTime = System.currentTimeMillis();
			String responseData = HttpRequest.getDefaultHttpRequest()
					.startPost(requestData);
			long endTime = System.currentTimeMillis();
			// Timing is recorded only when the post returns without throwing; a failed call leaves
			// no network record.
			DataCollectManager.addNetRecord(RECOMMEND_BANNER, startTime,
					endTime);
			result = analaysisRecommendBanner(responseData);
		} catch (Exception e) {
			DLog.e(TAG, "getRecommendBanner#", e);
		}
		return result;
	}

	/** 获得请求json */
	private static String getRequestData() {
		// A JSONException while filling the object is only logged, so the request may go out
		// missing some of its fields.
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", RECOMMEND_BANNER);
			json.put("API_VERSION", 2);
			json.put("chl", DataCollectUtil.getValue("chl"));
			json.put("m", DataCollectUtil.getValue("m"));
		} catch (JSONException e) {
			DLog.e(TAG, "getRequestData#", e);
		}
		return json.toString();
	}

	/** 解析返回的json */
	private static List<BannerInfo> analaysisRecommendBanner(String responseData) {
		List<BannerInfo> bannerinfos = null;
		// A null or empty reply yields null. Any other reply yields a list, even one that later
		// fails to parse.
		if (responseData != null && !responseData.equals("")) {
			bannerinfos = new ArrayList<BannerInfo>();
			try {
				JSONObject jsonObject = new JSONObject(responseData);
				// Only a code of exactly "1" counts as failure, so any other code, such as "2", is
				// parsed as success. A missing RESULT_CODE throws and is caught below, which
				// returns the empty list made above, not null.
				boolean failed = jsonObject.getString(AnalysisData.RESULT_CODE).equals("1");
				if (failed) {
					bannerinfos = null;
				} else {
					// ARRAY is read as a string and parsed again, so a value that is not valid
					// JSON throws and ends the loop. Items already added are still returned.
					JSONArray bannerArray = new JSONArray(jsonObject
							.getString("ARRAY"));
					for (int i = 0; i < bannerArray.length(); i++) {
						JSONObject bannerObj = bannerArray.getJSONObject(i);
						BannerInfo item = new BannerInfo();
						item.setType(bannerObj.getInt("TYPE"));
						item.setIconUrl(bannerObj.getString("AD_IMG_URL"));
						item.setPackageName(bannerObj
								.getString("PACKAGE_NAME"));
						item.setWebUrl(bannerObj.getString("URL"));
						item.setSubjectId(bannerObj.getString("SUBJECT_ID"));
						item.setDescription(bannerObj
								.getString("DESCRIPTION"));
						item.setvId(bannerObj.getInt("VID"));
						// The book fields are optional. The first missing key stops the rest of
						// this block, but the item is still added with only the banner fields set.
						try {
							item.setBookId(bannerObj.getString("BOOK_ID"));
							item.setBookName(bannerObj.getString("BOOK_NAME"));
							item.setBookIcon(bannerObj.getString("ICON_URL"));
							item.setBookAuthor(bannerObj.getString("AUTHOR"));
							item.setBookIntro(bannerObj.getString("INTRO"));
							item.setDownloadUrl(bannerObj.getString("APK_URL"));
							item.setBookSize(bannerObj.getLong("BOOK_SIZE"));
							item.setPublishTime(bannerObj.getString("PUBLISH_TIME"));
							// An IS_SERIALIZE of 0 maps to true, so any other number, such as 1,
							// marks the book as not serialized.
							item.setSerialize(bannerObj.getInt("IS_SERIALIZE") == 0);
						} catch (Exception e) {
							DLog.i(TAG, "analaysisRecommendBanner# setBook", e);
						}
						bannerinfos.add(item);
					}
				}
			} catch (JSONException e) {
				DLog.e(TAG, "analaysisRecommendBanner#", e);
			}
		}
		return bannerinfos;
	}
}
