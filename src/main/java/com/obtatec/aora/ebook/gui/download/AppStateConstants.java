/*
 * Maps raw state codes from three sources onto one shared range of app states, 0 to 12, and turns
 * those states into display text, colours, a progress-bar flag and toast messages. The three
 * sources are download tasks, the software manager and the auto-installer. init must run first
 * with a Context, because it loads the three string arrays that the text and colour getters index
 * by state. getAppState is the entry point, and its result is the index those getters expect.
 */
package com.obtatec.aora.ebook.gui.download;

import android.content.Context;
import android.widget.Toast;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.EbookSoftManager;

public class AppStateConstants {

	private static final String Tag  = "StateConstants";

	/**
	 * App states 0 to 4 equal the download task's raw codes, so the TYPE_DOWNLOAD branch maps each
	 * code to itself.
	 */
	public static final int APP_DOWNLOAD_STATE_WAIT = 0;

	public static final int APP_DOWNLOAD_STATE_DOWNLOADING = 1;

	public static final int APP_DOWNLOAD_STATE_STOP = 2;

	public static final int APP_DOWNLOAD_STATE_FINISH = 3;

	public static final int APP_DOWNLOAD_STATE_ERROR = 4;
	
	
	/**
	 * States 5 to 9 come from the TYPE_INSTALL branch and 10 to 12 from TYPE_SOFTMANAGER, so all
	 * 13 values can index appStrings and appStringsColors.
	 */
	public static final int APP_AUTO_INSTALL_BEING = 5;
	public static final int APP_AUTO_INSTALL_START_FAILED = 6;
	
	public static final int APP_AUTO_INSTALL_SUCCESS = 7;
	
	public static final int APP_AUTO_INSTALL_FAILED = 8;
	
	public static final int APP_AUTO_INSTALL_FAILED_INSUFFICIENT_STORAGE = 9;
	
	public static final int APP_NO_INSTALL = 10;

	public static final int APP_INSTALLED = 11;

	public static final int APP_UPDATE = 12;

	/**
	 * Selectors passed as getAppState's statetype; they are not states themselves.
	 */
	public final static int TYPE_DOWNLOAD = 1000;

	public final static int TYPE_SOFTMANAGER = 1001;
	
	public final static int TYPE_INSTALL = 1002;

	/**
	 * Filled by init from R.array.download_state and indexed by app state; null until init runs.
	 */
	public static String[] appStrings;

	public static String[] appStringsColors;
	
	public static String[] downloadStrings;

	
	/**
	 * Any statetype or code that matches nothing keeps APP_NO_INSTALL (10). Example: TYPE_INSTALL
	 * with -4 gives 9, and TYPE_DOWNLOAD with 7 gives 10.
	 */
	public static int getAppState(int statetype, int state) {
		int appstate = APP_NO_INSTALL;
		switch (statetype) {

		case TYPE_DOWNLOAD:
			if (state == 0) 
			 appstate = APP_DOWNLOAD_STATE_WAIT;
			else if (state == 1) 
			 appstate = APP_DOWNLOAD_STATE_DOWNLOADING;
			else if (state == 2) 
			 appstate = APP_DOWNLOAD_STATE_STOP;
			else if (state == 3) 
			 appstate = APP_DOWNLOAD_STATE_FINISH;
			else if (state == 4) 
			 appstate = APP_DOWNLOAD_STATE_ERROR;
			break;
		case TYPE_SOFTMANAGER:
			if (state == EbookSoftManager.NO_INSTALL)
				appstate = APP_NO_INSTALL;
			else if (state == EbookSoftManager.INSTALLED)
				appstate = APP_INSTALLED;
			else if (state == EbookSoftManager.UPDATE)
				appstate = APP_UPDATE;
			break;
		
		case TYPE_INSTALL:
			if (state == 0)
				appstate = APP_AUTO_INSTALL_BEING;
			else if(state == 1)
				appstate = APP_AUTO_INSTALL_START_FAILED;
			else if(state == 2 )
				appstate = APP_AUTO_INSTALL_SUCCESS;
			else if(state == -4 )
				appstate = APP_AUTO_INSTALL_FAILED_INSUFFICIENT_STORAGE;
			else if(state == 3 )
				appstate = APP_AUTO_INSTALL_FAILED;
		default:
			break;
		}
		return appstate;
	}

	/**
	 * There is no bounds check, so state must be a valid index into the array that init loaded;
	 * before init the array is null.
	 */
	public static String getAppStateText(int state) {
		return appStrings[state];
	}

	public static String getAppStateTextColor(int state) {
		return appStringsColors[state];
	}
	
	public static String getDownloadState(int downloadstate) {
		return downloadStrings[downloadstate];
	}
	
    /**
     * Returns true for waiting, downloading and finished, and false for stopped and error; any
     * other value, such as an install state, keeps the default true.
     */
    public static Boolean getProgressBarColor(int downloadState) {
		Boolean isdown = true;
		switch (downloadState) {
		case APP_DOWNLOAD_STATE_WAIT:
		case APP_DOWNLOAD_STATE_DOWNLOADING:
		case APP_DOWNLOAD_STATE_FINISH:	
			isdown = true;
			break;
		case APP_DOWNLOAD_STATE_STOP:
		case APP_DOWNLOAD_STATE_ERROR:
			isdown = false;
			break;
		default:
			break;
		}
		return isdown;
	}
    
    /**
     * Takes the raw install codes that getAppState's TYPE_INSTALL branch maps: -4 is out of
     * storage, 1 is an incomplete package and 3 is a general failure. Any other code shows
     * nothing.
     */
    public static void showToastWhenInstallFailed(Context context,int state) {
    	String showText = null;
		switch (state) {
		case -4:
			showText = "手机/sd卡空间不足，自动安装失败";
			break;
		case 1:
			showText = "软件包不完整，请重新下载！";
			break;

		case 3:
			showText = "自动安装失败";
			break;
		default:
			break;
		}
		if (showText != null) {
			DLog.d(Tag, "---showToastWhenInstallFailed---showText  =" + showText);
			Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
		}
	}
    

	public static void init(Context context) {
		appStrings = context.getResources().getStringArray(R.array.download_state);
		appStringsColors = context.getResources().getStringArray(R.array.app_state_colors);
		downloadStrings = context.getResources().getStringArray(R.array.downloadstate);
	}

}
