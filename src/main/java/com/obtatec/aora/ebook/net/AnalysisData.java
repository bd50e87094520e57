/*
 * Turns a server reply holding a RESULT_CODE and an ARRAY of book objects into EbookInfo items.
 * The list-returning request classes in this package pass their raw reply through
 * analysisJSonList, and DetailsNet reuses the key constants to read a single book. The constants
 * name the JSON fields, and RESULT_CODE "0" marks success.
 */
package com.obtatec.aora.ebook.net;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析书籍列表数据
 */
public class AnalysisData {
	public static final String TAG = "AnalysisData";
	public static final String KEY_BOOK_ID = "BOOK_ID";
	public static final String KEY_BOOKNAME = "BOOK_NAME";
	public static final String KEY_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String KEY_AUTHOR = "AUTHOR";
	public static final String KEY_APK_URL = "APK_URL";
	public static final String KEY_ICON_URL = "ICON_URL";
	public static final String KEY_BOOK_SIZE = "BOOK_SIZE";
	public static final String KEY_PUBLISH_TIME = "PUBLISH_TIME";
	public static final String KEY_INTRO = "INTRO";
	public static final String RESULT_CODE = "RESULT_CODE";
	public static final String KEY_IS_SERIALIZE = "IS_SERIALIZE";

	public static ArrayList<EbookInfo> analysisJSonList(String result) {

		ArrayList<EbookInfo> list = null;
		// A null or empty reply returns null without any parsing.
		if (result != null && !result.equals("")) {
			try {
				JSONObject jso = new JSONObject(result);
				// Any RESULT_CODE other than "0" also gives null, the same result as an empty
				// reply.
				if (!jso.getString(RESULT_CODE).equals("0")) {
					return null;
				}
				// getString yields the array's JSON text, which is then parsed again into a
				// JSONArray.
				JSONArray jsa = new JSONArray(jso.getString("ARRAY"));
				// The list exists from here on, so a JSONException inside the loop returns the
				// books parsed before it: an error on the third element yields a list of two
				// books.
				list = new ArrayList<EbookInfo>();
				JSONObject jso2 = null;
				for (int i = 0; i < jsa.length(); i++) {
					jso2 = jsa.getJSONObject(i);

					EbookInfo book = new EbookInfo();
					book.setId(jso2.getString(KEY_BOOK_ID));
					book.setName(jso2.getString(KEY_BOOKNAME));
					book.setPackageName(jso2.getString(KEY_PACKAGE_NAME));
					book.setAuthor(jso2.getString(KEY_AUTHOR));
					book.setIconUrl(jso2.getString(KEY_ICON_URL));
					book.setIntro(jso2.getString(KEY_INTRO));
					book.setApkUrl(jso2.getString(KEY_APK_URL));
					book.setSize(jso2.getLong(KEY_BOOK_SIZE));
					book.setPublishTime(jso2.getString(KEY_PUBLISH_TIME));
					// An IS_SERIALIZE of 0 sets serialize to true, and any other number sets it to
					// false.
					book.setSerialize(jso2.getInt(KEY_IS_SERIALIZE) == 0);
					list.add(book);
				}
			} catch (JSONException e) {
				DLog.e(TAG, "analysisJSonList#", e);
			}
		}
		return list;
	}
}
