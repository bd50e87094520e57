/*
 * Carries both an update query (this app's package name and version) and the server's answer. The
 * answer is either a newer version's name, URL, size, type and description, or erroInfo when none
 * exists. getDefaultInstance builds the query from the running app's package data.
 */
package com.obtatec.aora.ebook.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenvotra.base.util.DLog;

import java.io.Serializable;

/**
 * 版本更新的查询参数与结果
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 7309468016584132095L;

	public String appName;
	public String packageName;
	public int versionCode;
	public String versionName;
	public String url;
	public long size;
	public int iType;
	public String desc;
	// 服务器返回的提示（没有新版本时）
	public String erroInfo;

	/** 以本应用的包名和版本作查询参数 */
	public static UpdateInfo getDefaultInstance(Context context) {
		UpdateInfo info = new UpdateInfo();
		info.packageName = context.getPackageName();
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(info.packageName, 0);
			info.versionCode = pkgInfo.versionCode;
			info.versionName = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DLog.e("UpdateInfo", "getDefaultInstance#", e);
		}
		return info;
	}
}
