/*
 * Posts a list of strings to the server under GET_SERIAL_BOOK_LIST and reads back the strings in
 * the reply's ARRAY. getSerialList builds the body, times only the post for DataCollectManager,
 * then parses the reply, which must carry RESULT_CODE "0".
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取还在更新中的书籍列表。
 */
public class BooksSerialNet {
	public static List<String> getSerialList(List<String> list) {
		String data = getRequestData(list);
		long startTime = System.currentTimeMillis();
		String result = HttpRequest.getDefaultHttpRequest().startPost(data);
		long stopTime = System.currentTimeMillis();
		DataCollectManager.addNetRecord("GET_SERIAL_BOOK_LIST", startTime, stopTime);
		return analysisJSonList(result);
	}

	private static String getRequestData(List<String> list) {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		// list must not be null, and its strings keep their order in the array.
		for (String str : list) {
			array.put(str);
		}
		try {
			json.put("TAG", "GET_SERIAL_BOOK_LIST");
			json.put("API_VERSION", 2);
			json.put("ARRAY", array);
		} catch (JSONException e) {
			DLog.e("BooksSerialNet,getRequestData()#exception", e);
		}
		return json.toString();
	}

	public static List<String> analysisJSonList(String result) {// 解析数据

		// The result stays null for an empty reply, a nonzero RESULT_CODE, or a parse error before
		// the list is made. An error inside the loop returns the entries read so far.
		List<String> jsonList = null;
		if (result != null && !result.equals("")) {

			try {
				JSONObject jso = new JSONObject(result);
				if (!jso.getString(AnalysisData.RESULT_CODE).equals("0")) {
					return null;
				}
				JSONArray jsa = new JSONArray(jso.getString("ARRAY"));

				jsonList = new ArrayList<String>();

				for (int i = 0; i < jsa.length(); i++) {
					jsonList.add(jsa.getString(i));
				}

			} catch (JSONException e) {
				DLog.e("BooksSerialNet", "analysisJSonList#", e);
			}

		}

		return jsonList;
	}
}
