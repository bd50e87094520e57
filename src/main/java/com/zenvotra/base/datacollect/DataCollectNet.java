/*
 * Packs every queued record together with the base data into one JSON POST and reports whether the
 * server accepted it.
 */
package com.zenvotra.base.datacollect;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 上传统计数据
 */
public class DataCollectNet {
	private static final String TAG = "DataCollectNet";

	/**
	 * 上传队列中的全部记录及基础数据，服务器返回RESULT_CODE为"0"时返回true
	 */
	public static boolean uploadDataCollect(MyQueue<DataCollectInfo> queue, HashMap<String, String> baseData) {
		try {
			JSONArray array = new JSONArray();
			// Records are read, not removed, so they stay in the queue whatever the result.
			for (int i = 0; i < queue.size(); i++) {
				array.put(new JSONObject(queue.get(i)));
			}
			JSONObject json = new JSONObject();
			json.put("TAG", "DATA_COLLECT");
			json.put("BASE_DATA", new JSONObject(baseData));
			json.put("ARRAY", array);
			String result = HttpRequest.getDefaultHttpRequest().startPost(json.toString());
			DLog.i(TAG, "uploadDataCollect# " + array.length() + " records, result = " + result);
			// A null reply from a failed request gives false. A reply without RESULT_CODE gets ""
			// from optString and also gives false. A reply that is not JSON throws and ends in the
			// catch below.
			return result != null && "0".equals(new JSONObject(result).optString("RESULT_CODE"));
		} catch (JSONException e) {
			DLog.e(TAG, "uploadDataCollect#", e);
			return false;
		}
	}
}
