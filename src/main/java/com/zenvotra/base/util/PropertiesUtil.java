/*
 * Loads key-value settings from a properties file in the app's assets, decoding it as UTF-8.
 */
package com.zenvotra.base.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取assets下的配置文件
 */
public class PropertiesUtil {
	private static final String TAG = "PropertiesUtil";
	private static final String CONFIG_FILE = "config.properties";

	public static Properties initProperties(Context context) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			// A missing or unreadable file is logged and an empty Properties is returned, in which
			// case initChannel returns null.
			DLog.e(TAG, "initProperties#", e);
		}
		return properties;
	}

	public static String initChannel(Context context) {
		return initProperties(context).getProperty("CHANNEL");
	}
}
