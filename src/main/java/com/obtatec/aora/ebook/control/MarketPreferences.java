/*
 * Keeps the market's small settings in one private SharedPreferences file: session, splash image
 * URL, market entry count, hot-word update time and the last search term. A single instance is
 * built from the application context. Each setter commits synchronously, so the value is on disk
 * when the call returns, and getters fall back to defaults for keys never written.
 */
package com.obtatec.aora.ebook.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 市场的本地设置
 */
public class MarketPreferences {
	private static final String PREFS_NAME = "market_preferences";
	private static final String KEY_SESSION = "session";
	private static final String KEY_SPLASH_URL = "splash_url";
	private static final String KEY_INTO_MARKET_TIMES = "into_market_times";
	private static final String KEY_SEARCH_KEY_UPDATE_TIME = "search_key_update_time";
	private static final String KEY_SEARCH_HISTORY = "search_history";

	private static MarketPreferences instance;
	private SharedPreferences preferences;

	private MarketPreferences(Context context) {
		// The application context is kept, so the singleton does not hold on to the Activity
		// passed on the first call.
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public static synchronized MarketPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new MarketPreferences(context);
		}
		return instance;
	}

	public String getSession() {
		// Returns an empty string when no session has been saved.
		return preferences.getString(KEY_SESSION, "");
	}

	public void setSession(String session) {
		preferences.edit().putString(KEY_SESSION, session).commit();
	}

	/** 闪屏图片加载成功前为null */
	public String getSplashUrl() {
		return preferences.getString(KEY_SPLASH_URL, null);
	}

	public void setSplashUrl(String url) {
		preferences.edit().putString(KEY_SPLASH_URL, url).commit();
	}

	public int getIntoMarketTimes() {
		// Returns 0 until the first setIntoMarketTimes call.
		return preferences.getInt(KEY_INTO_MARKET_TIMES, 0);
	}

	public void setIntoMarketTimes(int times) {
		preferences.edit().putInt(KEY_INTO_MARKET_TIMES, times).commit();
	}

	/** 热词缓存时间（毫秒字符串），首次为"0" */
	public String getSearchKeyUpdate() {
		return preferences.getString(KEY_SEARCH_KEY_UPDATE_TIME, "0");
	}

	public void setSearchKeyUpdateTime(String time) {
		preferences.edit().putString(KEY_SEARCH_KEY_UPDATE_TIME, time).commit();
	}

	/** 记下最近一次的搜索词（历史列表由SearchActivity存入缓存文件） */
	public void setSearchHistory(String key) {
		// Overwrites the single stored term, so only the most recent search is kept here.
		preferences.edit().putString(KEY_SEARCH_HISTORY, key).commit();
	}
}
