/*
 * Keeps process-wide statistics state in static fields. init fills the base data map from the
 * phone and the package; the other methods read it back, build session ids from it or hold the
 * current session id. init must run before the other calls, because the version lookups need the
 * stored context and getValue returns null before the map is filled.
 */
package com.zenvotra.base.datacollect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenvotra.base.util.DLog;

import java.util.HashMap;

/**
 * 统计基础数据：机型m、imei、imsi、渠道chl、内部版本号svs，以及会话id
 */
public class DataCollectUtil {
	private static final String TAG = "DataCollectUtil";
	private static Context context;
	private static String itemId;
	private static String session_id;
	private static final HashMap<String, String> baseData = new HashMap<String, String>();

	public static void init(Context c, String item, String channel) {
		// The application context is kept rather than the caller's. It must be set here because
		// getVersionCode reads it at the end of init.
		context = c.getApplicationContext();
		itemId = item;
		// These stay empty if the reads throw. Null results are turned into empty strings when
		// stored below.
		String imei = "";
		String imsi = "";
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		// 没有READ_PHONE_STATE权限时读取会抛出SecurityException
		try {
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		} catch (SecurityException e) {
			DLog.e(TAG, "init# no phone state permission", e);
		}
		baseData.put("m", Build.MODEL);
		baseData.put("imei", imei == null ? "" : imei);
		baseData.put("imsi", imsi == null ? "" : imsi);
		baseData.put("chl", channel);
		baseData.put("svs", String.valueOf(getVersionCode()));
	}

	/**
	 * 会话id：项目id_imei_imsi_机型_渠道_版本号_时间，第七段为本次会话的标识
	 */
	public static String createSessionID(Context c) {
		// Example: item "p", imei "1", imsi "2", model "X", channel "c" and version 5 give
		// "p_1_2_X_c_5_" followed by the current time in milliseconds.
		return itemId + "_" + getValue("imei") + "_" + getValue("imsi") + "_" + getValue("m") + "_"
				+ getValue("chl") + "_" + getValue("svs") + "_" + System.currentTimeMillis();
	}

	public static String getSession_id() {
		return session_id;
	}

	public static void setSession_id(String id) {
		session_id = id;
	}

	public static String getValue(String key) {
		return baseData.get(key);
	}

	public static HashMap<String, String> getMarketBaseData() {
		// Returns the live map, not a copy, so any change a caller makes shows in every later
		// read.
		return baseData;
	}

	public static String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DLog.e(TAG, "getVersionName#", e);
			return "";
		}
	}

	public static int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DLog.e(TAG, "getVersionCode#", e);
			// Both version lookups fall back, to 0 here and "" above, when the package lookup
			// fails.
			return 0;
		}
	}
}
