/*
 * Requests splash data for the app's channel and returns its URL and TAG in a LoginInfo. getSplash
 * posts a body holding only TAG "GET_SPLASH" and the channel id under CHL, with no API_VERSION. It
 * records the post's duration and parses the reply, and any exception along the way is logged and
 * yields null.
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.Constants;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.module.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class EbookLoginNet {
	public static final String CHL = "CHL";
	private static final String TAG = "EbookLoginNet";

	public static LoginInfo getSplash() {
		LoginInfo loginInfo = null;
		try {
			String data = getRequestData("GET_SPLASH", Constants.getChannelId());
			long startTime = System.currentTimeMillis();
			String result = HttpRequest.getDefaultHttpRequest().startPost(data);
			long stopTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord("GET_SPLASH", startTime, stopTime);
			DLog.i(TAG, "LoginNet#getSplash content =" + result);
			loginInfo = parseSplash(result);
		} catch (Exception e) {
			DLog.e(TAG, "EbookLoginNet# getSplash", e);
		}
		return loginInfo;
	}

	/**
	 * 解析闪屏数据，取得URL和TAG
	 */
	private static LoginInfo parseSplash(String result) throws JSONException {
		// json数据
		JSONObject obj = new JSONObject(result);
		DLog.i(TAG, "LoginInfo#parseSplash" + " content = " + result);
		// There is no RESULT_CODE check here. The reply is used whenever it has URL and TAG
		// strings, and a missing one throws JSONException up to getSplash.
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.url = obj.getString("URL");
		loginInfo.tag = obj.getString("TAG");
		DLog.i(TAG, "URL = " + loginInfo.url);
		
		return loginInfo;
	}

	private static String getRequestData(String tag, String chl) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("TAG", tag);
		json.put(CHL, chl);
		return json.toString();
	}
}
