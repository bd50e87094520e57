/*
 * Holds app-wide settings filled once at startup: a properties table, a channel string, a device
 * model list from resources and a flag for whether installs can be launched automatically. init
 * must run before getProperty, getChannelId or checkInstallPermission, since these read static
 * fields that init sets. Properties and channel load only on the first init, while the model list
 * and the flag are refreshed on every call.
 */
package com.obtatec.aora.ebook;

import android.content.Context;
import android.os.Build;

import com.zenvotra.base.util.ApkInstallUtil;
import com.zenvotra.base.util.DLog;
import com.zenvotra.base.util.PropertiesUtil;
import com.obtatec.aora.ebook.gui.download.AppStateConstants;

import java.util.Properties;

/**
 * 
 * Constants 常量，已经引入项目的公共属性等
 *
 */
public class Constants {
	public static final String LOG_TAG = "Ebook_Market";
	/**
	 * 项目中存放的属性信息
	 */
	private static Properties properties;
	/**
	 * 存放渠道信息
	 */
	private static String channel = null;
	
	/**
	 * 部分機器不可自動拉起安裝界面，返回true：表示可以自動安裝，false：表示不可以自動安裝
	 */
	public static boolean canAutoInstall = false;
	
	/**
	 * 在進入的時候應該讓Constants保存一些常用的常量，防止在使用的時候多次初始化
	 */
	public static void init(Context context){
		// Loaded first because checkInstallPermission below loops over this array.
		Gionee_model = context.getResources().getStringArray(R.array.Gionee_model);
		if(properties == null){
			properties = PropertiesUtil.initProperties(context);
		}
		if(channel == null){
			channel = PropertiesUtil.initChannel(context);
		}
		// Recomputed on each init, so a change in install permission shows up on the next call.
		canAutoInstall = checkInstallPermission(context);
		AppStateConstants.init(context);
	}
	
	/**
	 * 不可自動拉起安裝界面的機型列表
	 */
	private static String[] Gionee_model;
	/**
	 * 判斷是否有安裝應用的權限，沒有權限則返回false
	 * 如果有這個權限並且當前機型在Gionee_model列表中，則不可以自己拉起安裝
	 */
	public static Boolean checkInstallPermission(Context context){
		if(ApkInstallUtil.checkInstallPackagesPermission(context)){
			String model = Build.MODEL;//當前機型
			DLog.w("Constants", " #checkInstallPermission# "+model);
			for (int i = 0; i < Gionee_model.length; i++) {
				// The match is exact and case-sensitive, so a listed model equal to Build.MODEL
				// gives false even when the permission is granted.
				if(model.equals(Gionee_model[i])){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * 获取配置属性，不存在时返回空字符串
	 */
	public static String getProperty(String key) {
		// A missing key yields "", which Boolean.parseBoolean in the application reads as false.
		return properties.getProperty(key, "");
	}
	
	public static String getChannelId(){
		return channel;
	}
	
	
	
}
