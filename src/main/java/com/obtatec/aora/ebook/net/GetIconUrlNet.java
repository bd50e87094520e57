/*
 * Asks the server for the icon URLs of a list of package names under GET_BOOKSHELF_ICONS and
 * returns them as a map from package name to URL. getIconurlMap builds the body, times only the
 * post for DataCollectManager, then parses the reply.
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取指定packagename列表中的对应图标url
 * @Package com.obtatec.aora.ebook.net
 */

public class GetIconUrlNet {
	public static HashMap<String, String> getIconurlMap(List<String> list) {
		String data = getRequestData(list);
		long startTime = System.currentTimeMillis();
		String result = HttpRequest.getDefaultHttpRequest().startPost(data);
		long stopTime = System.currentTimeMillis();
		DataCollectManager.addNetRecord("GET_BOOKSHELF_ICONS", startTime, stopTime);
		return analysisJSonList(result);
	}

	private static String getRequestData(List<String> list) {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		// list must not be null.
		for (String str : list) {
			array.put(str);
		}
		try {
			json.put("TAG", "GET_BOOKSHELF_ICONS");
			json.put("API_VERSION", 2);
			json.put("ARRAY", array);
		} catch (JSONException e) {
			DLog.e("GetIconUrlNet,getRequestData()#exception", e);
		}
		return json.toString();
	}

	public static HashMap<String, String> analysisJSonList(String result) {// 解析数据
		// The map starts empty, so a null or empty reply returns an empty map, while a nonzero
		// RESULT_CODE returns null.
		HashMap<String, String> iconUrlMap = new HashMap<String, String>();
		if (result != null && !result.equals("")) {
			try {
				JSONObject jso = new JSONObject(result);
				if (!jso.getString(AnalysisData.RESULT_CODE).equals("0")) {
					iconUrlMap = null;
				} else {
					JSONArray jsa = new JSONArray(jso.getString("ARRAY"));
					JSONObject jso2 = null;

					for (int i = 0; i < jsa.length(); i++) {
						// Each element must be an object. A JSONException keeps the pairs already
						// put, and a repeated PACKAGE_NAME keeps the last ICON_URL.
						jso2 = (JSONObject) jsa.get(i);
						iconUrlMap.put(jso2.getString("PACKAGE_NAME"), jso2
								.getString("ICON_URL"));
					}
				}
			} catch (JSONException e) {
				DLog.e("GetIconUrlNet", "analysisJSonList#", e);
			}
		}
		return iconUrlMap;
	}
}
