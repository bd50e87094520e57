/*
 * Starts the app process by setting up shared services in a fixed order. The crash handler goes
 * first so that failures during setup are caught. Constants.init comes next, because the logging,
 * data collection and HTTP setup read its properties and channel. The download database, book
 * manager and update manager are set up last.
 */
package com.obtatec.aora.ebook;

import android.app.Application;

import com.zenvotra.base.datacollect.DataCollectUtil;
import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.zenvotra.base.util.DefaultExceptionHandler;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.control.EbookSoftManager;
import com.obtatec.aora.ebook.control.ImageLoaderManager;
import com.obtatec.aora.ebook.control.MarketPreferences;
import com.obtatec.aora.ebook.control.UpdateManager;

public class EbookApplication extends Application {

	public final static String PROJECT_ITEM_ID = "17";

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
		Constants.init(this);
		
		// parseBoolean is true only for "true" in any case, so a missing MARKET_LOG property turns
		// logging off.
		final boolean logSwitch = Boolean.parseBoolean(Constants.getProperty("MARKET_LOG"));
		DLog.init("ebook/logs", logSwitch);
		DLog.setTAG(Constants.LOG_TAG);
		
		DataCollectUtil.init(this, PROJECT_ITEM_ID, Constants.getChannelId());
		// Runs after DataCollectUtil.init so the stored session goes to the collector that was
		// just set up.
		DataCollectUtil.setSession_id(MarketPreferences.getInstance(getApplicationContext()).getSession());
		//配置项目的主域名地址
		HttpRequest.init(getApplicationContext(), Constants.getProperty("MAIN_URL"));
		
		
		DataCollectManager.init(getApplicationContext());
		
		ImageLoaderManager.getInstance().init(getApplicationContext());
		
		DownloadManager.shareInstance().init(getApplicationContext(), "ebook.db", "ebook/downloadBook");
		
		EbookSoftManager.getInstance().init(getApplicationContext());
		
		UpdateManager.getInstance().init(getApplicationContext());
	}
	
	
	
	
}
