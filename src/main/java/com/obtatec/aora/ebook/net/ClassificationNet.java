/*
 * Fetches two things from the server: the list of categories, parsed into ClassificationInfo, and
 * one page of books in a category, parsed by AnalysisData. Each public method builds a JSON body
 * with a TAG and API_VERSION 2, posts it, and records the post's duration under that TAG. It then
 * parses the reply.
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.module.ClassificationInfo;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个性化分类{ "TAG": "SUB_CATEGORY_BOOK", "API_VERSION":XX }
 * 
 * 返回数据： { "RESULT_CODE": "0", "ARRAY": [{ "TYPE_ID": ..., "TYPE_NAME": ...,
 * "TYPE_ICON_URL": ... }, ... ] }
 * 
 * { "TAG": "CATEGORY_ALL_LIST", "API_VERSION": XX, "ID": "02",
 * "INDEX_START": 0, "INDEX_SIZE": 10 }
 * **/
public class ClassificationNet {
	private static final String TAG_GET_CLASS_LIST = "SUB_CATEGORY_BOOK";
	private static final String TAG_CLASS_DETAIL = "CATEGORY_ALL_LIST";

	public static ArrayList<ClassificationInfo> getClassificationList() {
		String data = getClassificationListPostData();
		long startTime = System.currentTimeMillis();
		String result = HttpRequest.getDefaultHttpRequest().startPost(data);
		long stopTime = System.currentTimeMillis();
		DataCollectManager.addNetRecord(TAG_GET_CLASS_LIST, startTime, stopTime);
		return parseClassificationList(result);
	}

	private static String getClassificationListPostData() {
		JSONObject jso = new JSONObject();

		try {
			jso.put("TAG", TAG_GET_CLASS_LIST);
			jso.put("API_VERSION", 2);
		} catch (JSONException e) {
			DLog.e("ClassificationNet", "#getClassificationListPostData()", e);
		}
		return jso.toString();
	}

	private static ArrayList<ClassificationInfo> parseClassificationList(String result) {
		ArrayList<ClassificationInfo> classList = null;
		// Unlike the other parsers, a reply that parses but has a nonzero RESULT_CODE yields an
		// empty list rather than null. Only a null or empty reply gives null.
		if (result != null && !result.equals("")) {
			classList = new ArrayList<ClassificationInfo>();
			try {
				JSONObject jso = new JSONObject(result);
				if (jso.getString(AnalysisData.RESULT_CODE).equals("0")) {
					// getJSONArray needs ARRAY to be a real array. A JSONException here or in the
					// loop leaves the categories added so far.
					JSONArray jsa = jso.getJSONArray("ARRAY");
					for (int i = 0; i < jsa.length(); i++) {
						JSONObject tmp = jsa.getJSONObject(i);
						classList.add(new ClassificationInfo(tmp
								.getString("TYPE_ID"), tmp
								.getString("TYPE_NAME"), tmp
								.getString("TYPE_ICON_URL")));
					}
				}
			} catch (JSONException e) {
				DLog.e("ClassificationNet", "#parseClassificationList()", e);
			}
		}
		return classList;
	}

	// 下面代码获取分类列表的细节
	public static ArrayList<EbookInfo> getClassificationDetail(String id, int start,
			int len) {
		// start and len become INDEX_START and INDEX_SIZE, so ("02", 0, 10) posts ID "02",
		// INDEX_START 0 and INDEX_SIZE 10.
		String data = getDetailRequestData(id, start, len);
		long startTime = System.currentTimeMillis();
		String result = HttpRequest.getDefaultHttpRequest().startPost(data);
		long stopTime = System.currentTimeMillis();
		DataCollectManager.addNetRecord(TAG_CLASS_DETAIL, startTime, stopTime);
		ArrayList<EbookInfo> list = AnalysisData.analysisJSonList(result);
		if (list != null) {
			for (EbookInfo e : list) {
				// Each book is tagged with the category id as an int, so id must be numeric. "02"
				// becomes 2, and a non-numeric id throws NumberFormatException out of this method.
				e.setvId(Integer.valueOf(id));
			}
		}
		return list;
	}

	private static String getDetailRequestData(String id, int start, int len) {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", TAG_CLASS_DETAIL);
			json.put("INDEX_START", start);
			json.put("INDEX_SIZE", len);
			json.put("API_VERSION", 2);
			json.put("ID", id);
		} catch (JSONException e) {
			DLog.e("RankNet,getRequestData()#exception", e);
		}
		return json.toString();
	}
}
