/*
 * Fetches one book's details from the server, looked up either by package name or by book id, and
 * parses the reply into a single EbookInfo. Both public lookups post a GET_BOOK_DETAIL body that
 * differs only in FLAG and the key field, record the post's duration, and share
 * analysisDetailData. The reply carries the book's fields at the top level, named by
 * AnalysisData's keys, rather than inside an ARRAY.
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.module.EbookInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取详情信息接口:
 * 
 * @Title: DetailsNet
 * @Package com.obtatec.aora.ebook.net
 * @Description: 这里对详情接口访问服务器，取得详情信息
 */

public class DetailsNet {
	public static final String TAG = "DetailsNet";
	public static final String DETAILS = "GET_BOOK_DETAIL";

	public static EbookInfo getDetailsByPackageName(String packageName) {
		EbookInfo ebookInfo = null;
		// The whole request and parse sits inside a catch of Exception, so any failure, from the
		// network or at runtime, ends as a logged null.
		try {
			String data = getRequestDataForPackageName(packageName);
			long startTime = System.currentTimeMillis();
			String result = HttpRequest.getDefaultHttpRequest().startPost(data);
			long stopTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord(DETAILS, startTime, stopTime);
			ebookInfo = analysisDetailData(result);
		} catch (Exception e) {
			DLog.e(TAG, "getDetailsByPackageName#", e);
		}
		return ebookInfo;
	}

	public static EbookInfo getDetailsByBookId(String bookId) {
		EbookInfo ebookInfo = null;
		// This follows the same flow as getDetailsByPackageName; only the request body differs.
		try {
			String data = getRequestDataForId(bookId);
			long startTime = System.currentTimeMillis();
			String result = HttpRequest.getDefaultHttpRequest().startPost(data);
			long stopTime = System.currentTimeMillis();
			DataCollectManager.addNetRecord(DETAILS, startTime, stopTime);
			ebookInfo = analysisDetailData(result);
		} catch (Exception e) {
			DLog.e(TAG, "getDetailsByBookId#", e);
		}
		return ebookInfo;
	}

	private static String getRequestDataForPackageName(String packageName) {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", DETAILS);
			json.put("FLAG", 1); // 按包名查询
			json.put("PACKAGE_NAME", packageName);
			json.put("API_VERSION", 2);
		} catch (JSONException e) {
			DLog.e(TAG, "getRequestDataForPackageName#", e);
		}
		return json.toString();
	}

	private static String getRequestDataForId(String id) {
		JSONObject json = new JSONObject();
		try {
			json.put("TAG", DETAILS);
			json.put("FLAG", 0); // 按书籍ID查询
			json.put("BOOK_ID", id);
			json.put("API_VERSION", 2);
		} catch (JSONException e) {
			DLog.e(TAG, "getRequestDataForId#", e);
		}
		return json.toString();
	}

	private static EbookInfo analysisDetailData(String result) {
		EbookInfo ebookInfo = null;
		// A null or empty reply, or a RESULT_CODE other than "0", returns null.
		if (result != null && !result.equals("")) {
			try {
				JSONObject jso = new JSONObject(result);
				if (!jso.getString(AnalysisData.RESULT_CODE).equals("0")) {
					return ebookInfo;
				}
				// A missing key gives null, not a partly filled EbookInfo.
				ebookInfo = new EbookInfo();
				ebookInfo.setId(jso.getString(AnalysisData.KEY_BOOK_ID));
				ebookInfo.setName(jso.getString(AnalysisData.KEY_BOOKNAME));
				ebookInfo.setPackageName(jso.getString(AnalysisData.KEY_PACKAGE_NAME));
				ebookInfo.setAuthor(jso.getString(AnalysisData.KEY_AUTHOR));
				ebookInfo.setIconUrl(jso.getString(AnalysisData.KEY_ICON_URL));
				ebookInfo.setIntro(jso.getString(AnalysisData.KEY_INTRO));
				ebookInfo.setApkUrl(jso.getString(AnalysisData.KEY_APK_URL));
				ebookInfo.setSize(jso.getLong(AnalysisData.KEY_BOOK_SIZE));
				ebookInfo.setPublishTime(jso.getString(AnalysisData.KEY_PUBLISH_TIME));
				// An IS_SERIALIZE of 0 means serialize is true, as in AnalysisData.
				ebookInfo.setSerialize(jso.getInt(AnalysisData.KEY_IS_SERIALIZE) == 0);
			} catch (JSONException e) {
				DLog.e(TAG, " analysisDetailData&& ", e);
				// This reset is needed because ebookInfo is assigned before any field is read, so
				// the earlier setters have already run when the exception hits.
				ebookInfo = null;
			}
		}
		return ebookInfo;
	}
}
