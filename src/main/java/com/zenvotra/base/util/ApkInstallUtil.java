/*
 * Installs APK files by running the pm command off the calling thread and posts a numeric result
 * to the caller's Handler. All tasks share one single-thread executor, so installs run one at a
 * time in the order they were added. Each message carries the result code in what and the package
 * name in its data bundle.
 */
package com.zenvotra.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 静默安装：在工作线程中执行 pm install，结果码通过Handler返回，data中带"packageName"
 */
public class ApkInstallUtil {
	private static final String TAG = "ApkInstallUtil";
	// 结果码，与 AppStateConstants.getAppState(TYPE_INSTALL, ...) 及 showToastWhenInstallFailed 一致
	private static final int INSTALL_PACKAGE_INVALID = 1;
	private static final int INSTALL_SUCCESS = 2;
	private static final int INSTALL_FAILED = 3;
	private static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;

	private static ApkInstallUtil instance;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Checks whether the calling process or this app has been granted INSTALL_PACKAGES.
	 */
	public static boolean checkInstallPackagesPermission(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.INSTALL_PACKAGES)
				== PackageManager.PERMISSION_GRANTED;
	}

	public static synchronized ApkInstallUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ApkInstallUtil();
		}
		return instance;
	}

	public void addInstallAPKTask(final String path, final Handler handler, final String packageName) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// obtainMessage(int) stores the result code in msg.what. The message is handled on
				// the Handler's own thread, not on the executor.
				Message msg = handler.obtainMessage(install(path));
				Bundle data = new Bundle();
				data.putString("packageName", packageName);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
	}

	private static int install(String path) {
		// A null path, or one that is not a regular file, fails at once without starting a
		// process.
		if (path == null || !new File(path).isFile()) {
			return INSTALL_PACKAGE_INVALID;
		}
		try {
			// -r replaces an installed package of the same name. Error output is merged into the
			// output read below, so failure text is seen there too.
			Process process = new ProcessBuilder("pm", "install", "-r", path)
					.redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder out = new StringBuilder();
			String line;
			// The output is read to its end before waitFor, so the process never blocks on a full
			// pipe.
			while ((line = reader.readLine()) != null) {
				out.append(line).append('\n');
			}
			reader.close();
			process.waitFor();
			String result = out.toString();
			DLog.i(TAG, "pm install " + path + " : " + result);
			// The checks run in order: Success wins, then the storage error, then parse or
			// invalid-APK errors. Any other output, and any exception, ends as INSTALL_FAILED.
			if (result.contains("Success")) {
				return INSTALL_SUCCESS;
			} else if (result.contains("INSUFFICIENT_STORAGE")) {
				return INSTALL_FAILED_INSUFFICIENT_STORAGE;
			} else if (result.contains("INVALID_APK") || result.contains("PARSE_FAILED")) {
				return INSTALL_PACKAGE_INVALID;
			}
		} catch (Exception e) {
			DLog.e(TAG, "install#", e);
		}
		return INSTALL_FAILED;
	}
}
