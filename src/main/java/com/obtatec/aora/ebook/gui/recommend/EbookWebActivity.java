/*
 * Loads the "skipUrl" extra into a JavaScript-enabled WebView and keeps every followed link inside
 * that same view. The visit is recorded with an action code and the "vId" extra. MyWebViewClient
 * tracks startLoadUrl, isLoadFinished and isTwiceLoadStared across page callbacks so that only the
 * first finished load of the page that started calls doLoadData and hides the loading view.
 * Downloads are handed to another app through ACTION_VIEW, and the back key walks the WebView's
 * history before closing the screen.
 */
package com.obtatec.aora.ebook.gui.recommend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.gui.main.EbookBaseActivity;

public class EbookWebActivity extends EbookBaseActivity {
	private WebView webView;
	private String action;
	/**
	 * Starts empty so the first onPageStarted skips the redirect check.
	 */
	private String skipUrl = "";
	private String startLoadUrl = "";
	private String redirectUrl = "";
	/**
	 * Set when a different URL starts before the previous load finished, as during a redirect;
	 * that blocks doLoadData.
	 */
	private boolean isTwiceLoadStared = false;
	private boolean isLoadFinished = false;
	private MyWebViewClient mWebViewClient;
	private MyWebChromeClient mWebChromeClient;

	@Override
	protected void initCenterView() {
		// "28-09" is the fallback passed to getAction, which returns the action code used for the
		// records below.
		action = DataCollectManager.getAction(EbookWebActivity.this, "28-09");
		skipUrl = getIntent().getStringExtra("skipUrl");
		int vId = getIntent().getIntExtra("vId", -1);
		DLog.i("dev1", "活动ACTION：" + action + " vid:" + vId);
		DataCollectManager.addRecord(action, "vid", vId + "");
		setCenterView(R.layout.ebook_web);
		webView = (WebView) findViewById(R.id.ebook_webactivity);
		webView.getSettings().setJavaScriptEnabled(true);
		mWebViewDownloadListener = new WebViewDownloadListener();
		mWebViewClient = new MyWebViewClient();
		mWebChromeClient = new MyWebChromeClient();
		webView.setDownloadListener(mWebViewDownloadListener);
		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(mWebChromeClient);
		// The same trimmed URL is reloaded by tryAgain.
		webView.loadUrl(skipUrl.trim());
		titleBarView.setTitle(getString(R.string.web_activity));
		titleBarView.setBackViewVisibility();
		titleBarView.setTextGravityLeft();
	}

	@Override
	protected void tryAgain() {
		super.tryAgain();
		webView.loadUrl(skipUrl.trim());
	}

	@Override
	protected boolean initData(Integer... loadStage) {
		// Always false. doLoadData is called only from onPageFinished.
		return false;
	}

	@Override
	protected void refreshView(boolean initSuccess, Integer... loadStage) {

	}

	private class WebViewDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// The WebView does not download anything itself; the URL is opened by whatever
			// activity handles ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private WebViewDownloadListener mWebViewDownloadListener;

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation in this WebView rather than
			// an external browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			DLog.i("dev1", "开始加载网页！url------>>>" + url);
			// 如果第一次加载页面开始，或者正在加载时被重定向了，已经屏蔽加载弹出的dialog
			// 如果网页已经加载，并又重新加载该网页时，他会弹出progressDialog，效果不是很好，屏蔽掉
			if (!"".equals(startLoadUrl)) {
				// For example, if page A is still loading when B starts, the flag is set. If A
				// starts again, or any start follows a finished load, both flags reset.
				if (!startLoadUrl.equals(url) && !isLoadFinished) {
					isTwiceLoadStared = true;
				} else {
					isTwiceLoadStared = false;
					isLoadFinished = false;
				}
			}

			startLoadUrl = url;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DLog.i("dev1", "加载网页完成！！ url----->>>" + url);

			redirectUrl = url;
			// Only the URL that started last can trigger doLoadData. Finishes of earlier URLs in a
			// redirect chain fall through.
			if (startLoadUrl.equals(redirectUrl)) {
				if (isTwiceLoadStared || isLoadFinished) {
					// 重定向中或已加载完成时，不再隐藏加载视图
				} else {
					DLog.i("dev2", "隐藏加载视图！！！");
					doLoadData();
				}

			}
			// Set after every finish, so a later finish of the same page cannot call doLoadData
			// again until a new start clears it.
			isLoadFinished = true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DLog.i("dev1", "加载出错！！！");
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeated back press while held is ignored here and goes to the default handling.
		if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
