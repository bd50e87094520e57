/*
 * Turns system package broadcasts into app-internal ones. Any package add, or a replace of this
 * app's own package, is re-sent as EbookSoftManager.ACTION_INSTALLED_SOFTWARE with the data string
 * under "install_data". A package removal is re-sent as ACTION_UNINSTALLED_SOFTWARE under
 * "uninstall_data". Other actions are ignored.
 */
package com.obtatec.aora.ebook.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvotra.base.util.DLog;

public class SoftwareReceiver extends  BroadcastReceiver{
	private static final String TAG = "SoftwareReceiver";	
	public  static final String SOFTWARERECEIVER_PREFERENCES = "softwarereceiver_preferences";
 
	@Override
	public void onReceive(Context context, Intent intent) {
		DLog.i("SoftwareReceiver,onReceive() run!!");
		DLog.i(TAG,"SoftwareReceiver,onReceive - action:" + intent.getAction());
		// Package broadcast data strings take the form "package:<name>", so the own name gets the
		// same prefix to allow a plain string comparison.
		String selfPackageName = "package:"+context.getPackageName();
		// The && short-circuits, so the data string is compared only for replace actions; replaces
		// of other packages are dropped.
		if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || 
				(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) && intent.getDataString().equals(selfPackageName))) {  		
           String packageName = intent.getDataString();
			DLog.i(TAG, "接收到了安装软件广播    packageName--->"+packageName);
           Intent intentS = new Intent();
           // The whole data string, "package:" prefix included, is forwarded rather than the bare
           // name.
           intentS.putExtra("install_data", packageName);
		   intentS.setAction(EbookSoftManager.ACTION_INSTALLED_SOFTWARE);
		   context.sendBroadcast(intentS);
		}
		else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
		  	String packageName = intent.getDataString();
			DLog.i(TAG, "接收到了卸载软件广播    packageName--->"+packageName);
	       Intent intentS = new Intent();
	       intentS.putExtra("uninstall_data", packageName);
		   intentS.setAction(EbookSoftManager.ACTION_UNINSTALLED_SOFTWARE);
		   context.sendBroadcast(intentS);
		}
	}
	
	/**
	 * Keeps what follows the first colon, so "package:x.y" gives "x.y"; with no colon, indexOf
	 * gives -1 and the whole string is kept.
	 */
	private String getPackageName(String data){
		data = data.substring(data.indexOf(":") + 1,data.length());
		return data.trim();
	}

}
