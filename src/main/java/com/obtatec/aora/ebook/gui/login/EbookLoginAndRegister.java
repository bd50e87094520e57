/*
 * Shows a splash image for 1700 ms and then opens MainTabActivity. onCreate stores the market flag
 * from the launching intent and shows the splash image whose address is saved in preferences, or a
 * bundled drawable if none is saved. It then asks SplashManager for a newer splash address. A
 * success reply comes back through the handler and downloads that image, and its address is saved
 * only when loading completes, so the new image appears on a later launch. The delayed hand-off
 * sets a fresh session id, adds a data-collection record, starts the main screen, counts launches
 * toward an update check and finishes this screen.
 */
package com.obtatec.aora.ebook.gui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.zenvotra.base.datacollect.DataCollectUtil;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.control.MarketPreferences;
import com.obtatec.aora.ebook.control.SplashManager;
import com.obtatec.aora.ebook.control.UpdateManager;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 首屏
 * 
 */
public class EbookLoginAndRegister extends Activity {
	private static final String TAG = "EbookLoginAndRegister";
	private MarketPreferences pref;
	private ImageView loginbg;
	/**
	 * Caching in memory and on disk lets loadSplash display from the cache the same address that
	 * downloadSplash fetched on an earlier launch.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
	private SplashManager splashManager;

	/**
	 * Created during construction on the main thread, so SplashManager replies and the delayed
	 * hand-off both run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 获取闪屏
			case SplashManager.MSG_WHAT_SUCCESS_SPLASH:// 获取闪屏成功，下载闪屏图片保存到本地
				DLog.i(TAG, "EbookLoginManager.splash.MSG_WHAT_SUCCESS_SPLASH");
				// The success message carries the splash address as a String in obj;
				// downloadSplash validates it.
				downloadSplash((String) msg.obj);
				break;
			case SplashManager.MSG_WHAT_FAILD_SPLASH:// 获取闪屏失败
				DLog.i(TAG, "EbookLoginManager.splash.MSG_WHAT_FAILD_SPLASH");
				break;
			default:
				break;
			}
		}

	};

	private void downloadSplash(String splashUrl) {
		DLog.i(TAG, "downloadSplash#splashUrl=" + splashUrl);
		if (URLUtil.isHttpUrl(splashUrl) == true) {

			ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

				public void onLoadingStarted(String imageUri, View view) {
				}

				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {

					// The address is stored only after the bitmap has loaded. A failed or
					// cancelled download leaves the previously saved address, so loadSplash never
					// points at an image that never arrived.
					pref.setSplashUrl(imageUri);

					DLog.i(TAG, "onLoadingComplete#imageUri=" + imageUri);

				}

				public void onLoadingCancelled(String imageUri, View view) {

				}
			};
			// loadImage has no target view, so nothing on screen changes now; the image only lands
			// in the caches set by options.
			ImageLoader.getInstance().loadImage(splashUrl, options,
					imageLoadingListener);
		} else {
			DLog.e(TAG, "downloadSplash#splashUrl  不合法");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent fromIntent = this.getIntent();
		boolean isFromMarket = false;
		if (fromIntent.hasExtra("IS_FROME_MARKET")) {
			isFromMarket = fromIntent.getBooleanExtra(
					"IS_FROME_MARKET", false);
		}
		DataCollectManager.isFromMarket = isFromMarket;
		// splashManager and pref must exist before loadSplash and login use them, and the content
		// view must be set before loadSplash looks up loginbg.
		splashManager = new SplashManager(this, handler);
		pref = MarketPreferences.getInstance(this);
		setContentView(R.layout.main_splash);
		loadSplash();
		login();
	}

	private void loadSplash() {
		loginbg = (ImageView) findViewById(R.id.loginbg);
		String url = pref.getSplashUrl();
		if (url == null) {
			DLog.i(TAG, "loadSplash#url=null");
			loginbg.setBackgroundResource(R.drawable.loading);
		} else {
			DLog.i(TAG, "loadSplash#url!=null");

			ImageLoader.getInstance().displayImage(url, loginbg, options);
		}
	}

	private void login() {
		splashManager.getSplashUrl();
		// The main screen opens after a fixed 1700 ms, whether or not the splash request has
		// answered, unless the user has left the splash screen by then.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				setSessionID();
				DataCollectManager
						.addRecord("1");
				handleLogin();
			}
		}, 1700);
	}

	private void handleLogin() {
		Intent it = new Intent(this, MainTabActivity.class);
		startActivity(it);
		// Launch counter example: a stored count of 0 becomes 1 and 1 becomes 2, with no update
		// check. Once the count reaches 2 it stays at 2, and checkUpdate runs on every later
		// hand-off, from the third one on.
		int update_times_max = 2;
		int nowTimes = pref.getIntoMarketTimes();
		if (nowTimes < update_times_max) {
			nowTimes++;
			pref.setIntoMarketTimes(nowTimes);
		} else {
			UpdateManager.getInstance().checkUpdate(this);
		}
		// Finishing removes the splash from the back stack, so Back in the main screen does not
		// return here.
		finish();
	}

	/**
	 * Creates a session id from this context, sets it in DataCollectUtil and saves the same value
	 * in MarketPreferences.
	 */
	public void setSessionID() {
		DataCollectUtil.setSession_id(DataCollectUtil.createSessionID(this));
		MarketPreferences.getInstance(this).setSession(
				DataCollectUtil.getSession_id());
	}
}
