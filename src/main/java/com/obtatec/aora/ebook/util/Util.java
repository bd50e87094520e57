/*
 * Static UI helpers: a network check that opens the network error screen when offline, a shared
 * double-click guard, and the launcher for that error screen.
 */
package com.obtatec.aora.ebook.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvotra.base.util.NetUtil;
import com.obtatec.aora.ebook.view.NetErrorDialogActivity;

public class Util {
	private static final long DOUBLE_CLICK_TIME = 500;
	/**
	 * Shared by every caller, so a click on one control also blocks a quick click on any other.
	 */
	private static long lastClickTime;

	/** 没有网络时弹出提示并返回false */
	public static boolean checkNetworkValid(Context context) {
		if (NetUtil.isNetworkAvailable(context)) {
			return true;
		}
		showNetErrorDialog(context);
		return false;
	}

	/** 距上次点击不足500毫秒时返回true */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// Take clicks at 0, 300 and 600 ms. The second is fast (300 ms apart), and since
		// lastClickTime is not moved, the third measures 600 ms and passes. A clock set backwards
		// gives interval <= 0, which is treated as a normal click.
		if (interval > 0 && interval < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void showNetErrorDialog(Context context) {
		Intent intent = new Intent(context, NetErrorDialogActivity.class);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
