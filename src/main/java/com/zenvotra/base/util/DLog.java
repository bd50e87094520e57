/*
 * Offers static logging methods that all pass into one path. When logging is on, each message goes
 * to logcat under one shared tag and is also appended to a daily file on external storage. Nothing
 * is logged until init turns logging on; init also sets the folder the files go in.
 */
package com.zenvotra.base.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志：开启时输出到logcat，并追加到外部存储指定目录下的日志文件；关闭时不输出
 */
public class DLog {
	/**
	 * Every logcat line and file line uses this tag. The tag passed to each call only goes in
	 * front of the message text.
	 */
	private static String TAG = "DLog";
	private static boolean logOn = false;
	private static File logDir;

	public static void init(String dir, boolean on) {
		logDir = new File(Environment.getExternalStorageDirectory(), dir);
		logOn = on;
	}

	public static void setTAG(String tag) {
		TAG = tag;
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg, null);
	}

	public static void i(String msg) {
		log(Log.INFO, null, msg, null);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		log(Log.INFO, tag, msg, tr);
	}

	public static void v(String msg) {
		log(Log.VERBOSE, null, msg, null);
	}

	public static void v(String tag, String msg) {
		log(Log.VERBOSE, tag, msg, null);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg, null);
	}

	public static void e(String msg) {
		log(Log.ERROR, null, msg, null);
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg, null);
	}

	public static void e(String tag, Throwable tr) {
		log(Log.ERROR, tag, "", tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		log(Log.ERROR, tag, msg, tr);
	}

	private static void log(int level, String tag, String msg, Throwable tr) {
		if (!logOn) {
			return;
		}
		// Example: tag "Net" and message "done" give "Net: done". A null tag gives just "done". A
		// throwable adds its stack trace on the following lines.
		String text = (tag == null ? "" : tag + ": ") + msg;
		if (tr != null) {
			text += "\n" + Log.getStackTraceString(tr);
		}
		Log.println(level, TAG, text);
		writeFile(level, text);
	}

	// 每天一个日志文件，追加写入
	private static synchronized void writeFile(int level, String text) {
		// One Date serves both the file name and the line's timestamp, so each line lands in the
		// file of its own day. The method is synchronized so that whole lines from different
		// threads do not interleave.
		Date now = new Date();
		File file = new File(logDir, new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log");
		try {
			logDir.mkdirs();
			FileWriter writer = new FileWriter(file, true);
			// The level picks its letter by index: Log.VERBOSE (2) gives V, and so on up to
			// Log.ERROR (6), which gives E.
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now) + " "
					+ "??VDIWE".charAt(level) + "/" + TAG + " " + text + "\n");
			writer.close();
		} catch (IOException e) {
			// A failed write goes straight to logcat rather than through log, which would try the
			// file again.
			Log.e(TAG, "DLog write file failed", e);
		}
	}
}
