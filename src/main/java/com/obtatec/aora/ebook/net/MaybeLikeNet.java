/*
 * Asks the server for books related to a given package name under GET_MAYBE_LIKE and returns them
 * as EbookInfo parsed by AnalysisData. getMaybelike builds the body, records the post's duration,
 * and catches any exception, so a failure gives null.
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猜你喜欢 提交包名看看下面还有什么猜你喜欢的
 */
public class MaybeLikeNet {

	public static final String TAG = "MaybeLikeNet";

	public static final String MAYBE_LIKE = "GET_MAYBE_LIKE";

	public static List<EbookInfo> getMaybelike(String packageName) {
		ArrayList<EbookInfo> list = null;
		try {
			String data = getRequestData(packageName);
			long startTime = System.currentTimeMillis();
			String result = HttpRequest.getDefaultHttpRequest().startPost(data);
			long stopTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord(MAYBE_LIKE, startTime, stopTime);
			// Null here also covers an empty reply or a nonzero RESULT_CODE. A parse error midway
			// returns the books read before it.
			list = AnalysisData.analysisJSonList(result);
		} catch (Exception e) {
			DLog.e(TAG, "getMaybelike#", e);
		}
		return list;
	}

	private static String getRequestData(String packagename) {

		JSONObject json = new JSONObject();
		try {
			json.put("TAG", MAYBE_LIKE);
			json.put("PACKAGE_NAME", packagename);
			json.put("API_VERSION", 2);
		} catch (JSONException e) {
			DLog.e(TAG, "getRequestData#", e);
		}
		return json.toString();
	}

}
