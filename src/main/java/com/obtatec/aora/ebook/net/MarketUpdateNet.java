/*
 * Asks the server whether a newer app version exists. The query is written as a JSON request
 * tagged CHECK_UPDATE, posted through the shared HttpRequest and timed into DataCollectManager,
 * and the JSON reply is parsed into a new UpdateInfo. A network failure, an empty reply or a parse
 * failure all end as null, so callers distinguish three outcomes: null, erroInfo set, or a full
 * answer.
 */
package com.obtatec.aora.ebook.net;

import android.content.Context;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.module.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器查询是否有新版本
 */
public class MarketUpdateNet {
	public static final String CHECK_UPDATE = "CHECK_UPDATE";
	private static final String TAG = "MarketUpdateNet";

	/**
	 * 无应答或解析失败返回null；没有新版本时erroInfo为服务器的说明；否则带回新版本的信息
	 * @param isHide 静默检查（只记入日志）
	 */
	public static UpdateInfo checkUpdate(Context context, UpdateInfo query, boolean isHide) {
		UpdateInfo result = null;
		try {
			String requestData = getRequestData(query);
			long startTime = System.currentTimeMillis();
			// The timestamps bracket only the post, so the recorded network time excludes building
			// and parsing the JSON.
			String responseData = HttpRequest.getDefaultHttpRequest().startPost(requestData);
			long endTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord(CHECK_UPDATE, startTime, endTime);
			DLog.i(TAG, "checkUpdate# isHide=" + isHide + " content=" + responseData);
			// A null or empty reply leaves result null without any parse attempt.
			if (responseData != null && !responseData.equals("")) {
				result = analysisUpdate(responseData);
			}
		} catch (Exception e) {
			DLog.e(TAG, "checkUpdate#", e);
		}
		return result;
	}

	private static String getRequestData(UpdateInfo query) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("TAG", CHECK_UPDATE);
		json.put("PACKAGE_NAME", query.packageName);
		json.put("VERSION_CODE", query.versionCode);
		json.put("VERSION_NAME", query.versionName);
		return json.toString();
	}

	private static UpdateInfo analysisUpdate(String responseData) throws JSONException {
		JSONObject obj = new JSONObject(responseData);
		UpdateInfo info = new UpdateInfo();
		// Any result code other than "0" means no update; only ERROR_INFO is read and the other
		// fields stay at their defaults.
		if (!obj.getString(AnalysisData.RESULT_CODE).equals("0")) {
			info.erroInfo = obj.getString("ERROR_INFO");
			return info;
		}
		// Every key is required. A missing one makes getString or getInt throw, which checkUpdate
		// turns into a null result.
		info.appName = obj.getString("APP_NAME");
		info.packageName = obj.getString("PACKAGE_NAME");
		info.versionCode = obj.getInt("VERSION_CODE");
		info.versionName = obj.getString("VERSION_NAME");
		info.url = obj.getString("URL");
		info.size = obj.getLong("SIZE");
		info.iType = obj.getInt("ITYPE");
		info.desc = obj.getString("DESC");
		return info;
	}
}
