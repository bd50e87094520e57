/*
 * Saves an uncaught exception's thread name and stack trace to a timestamped file on external
 * storage. It then passes the exception to whichever handler was the default when this object was
 * built.
 */
package com.zenvotra.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常写入外部存储 ebook/logs 下的崩溃文件，再交给原来的处理者
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "DefaultExceptionHandler";
	private static final String LOG_DIR = "ebook/logs";
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public DefaultExceptionHandler(Context context) {
		// The handler is captured at construction, so this object must be created before it is set
		// as the default; otherwise it would pass exceptions on to itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
		// Names are precise to one second, so crashes in the same second share one file, which is
		// opened for appending.
		String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".log";
		try {
			dir.mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name), true));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			DLog.e(TAG, "uncaughtException#", e);
		}
		// Passing the exception on lets the previous handler finish the crash. A failed file write
		// does not skip this step.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
