/*
 * Fetches splash data off the main thread and reports it to the caller's Handler. A non-null
 * result sends MSG_WHAT_SUCCESS_SPLASH with its url as the message obj; a null result sends
 * MSG_WHAT_FAILD_SPLASH. The caller can cancel the returned task to suppress the message.
 */
package com.obtatec.aora.ebook.control;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.obtatec.aora.ebook.module.LoginInfo;
import com.obtatec.aora.ebook.net.EbookLoginNet;

public class SplashManager {
	
	public static final int MSG_WHAT_SUCCESS_SPLASH = 0;
	public static final int MSG_WHAT_FAILD_SPLASH = 1;
	private Context mContext;
	private Handler mHandler;

	public SplashManager(Context context,Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * The platform requires AsyncTask.execute to run on the main thread, so call this from there.
	 */
	public AsyncTask<Void,Void,Void> getSplashUrl() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				LoginInfo loginInfo = EbookLoginNet.getSplash();
				if (loginInfo != null) {
					// Checked after the blocking fetch, so a task cancelled during the request
					// posts nothing to the handler.
					if (! isCancelled()) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_SUCCESS_SPLASH, loginInfo.url));	
					}
				} else {
					if (! isCancelled()) {
						mHandler.sendEmptyMessage(MSG_WHAT_FAILD_SPLASH);	
					}
				}
				return null;
			}
		};
		task.execute();
		return task;
	}

}
