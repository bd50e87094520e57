/*
 * Shows a download or install state label for one package and styles itself to match. setInfo asks
 * getAppState to merge the download record from DownloadManager with install state from
 * EbookSoftManager into one AppStateConstants code. setAppStateText then turns that code into
 * label text, a background drawable and clickability. Both managers are singletons fetched in the
 * constructors, so each setInfo call reads their state at that moment.
 */
package com.obtatec.aora.ebook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.EbookSoftManager;
import com.obtatec.aora.ebook.gui.download.AppStateConstants;

/**
 * custom list item download button
 */
public class DownloadButton extends LinearLayout {
	private TextView downloadStateTextView = null;
	private Context context = null;
	private DownloadManager manager = null;
	private EbookSoftManager softwareManager = null;
	private int appState = AppStateConstants.APP_NO_INSTALL;
	private final String Tag = "DownloadButton";
	
	public DownloadButton(Context context) {
		super(context);
		this.context = context;
		manager = DownloadManager.shareInstance();
		softwareManager = EbookSoftManager.getInstance();
		initLayout();
	}

	/**
	 * Reads the Oriental attribute to set orientation, defaulting to vertical, and recycles the
	 * TypedArray after initLayout has run.
	 */
	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		manager = DownloadManager.shareInstance();
		softwareManager = EbookSoftManager.getInstance();
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.DownloadButton);
		int orientation = a.getInt(R.styleable.DownloadButton_Oriental, LinearLayout.VERTICAL);
		setOrientation(orientation);
		initLayout();
		a.recycle();
	}

	/**
	 * Builds the single white, centered, 15sp label that setAppStateText fills in later; both
	 * constructors call this.
	 */
	private void initLayout() {
		setGravity(Gravity.CENTER);
		downloadStateTextView = new TextView(context);
		downloadStateTextView.setTextColor(Color.parseColor("#ffffff"));
		downloadStateTextView.setGravity(Gravity.CENTER);
		downloadStateTextView.setTextSize(15);
		addView(downloadStateTextView);
		isInEditMode();
	}
	
	public void setInfo(String packageName){
		int appState = getAppState(packageName);
		setAppStateText(appState);
	}

	/**
	 * A download record that is not finished wins outright. A finished download defers first to an
	 * install in progress, then to the software manager's own state if it knows the package, and
	 * only otherwise reports the finished download state. With no download record at all, the
	 * software manager's state is used. For example, a finished download whose package is being
	 * installed yields the TYPE_INSTALL code with argument 0.
	 */
	protected int getAppState(String packageName) {
		int appState = 0;
		DownloadInfo info = manager.queryDownload(packageName);
		if (info != null) {
			if (info.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH) {
				if (softwareManager.isInstalling(packageName)) {
					appState = AppStateConstants.getAppState(AppStateConstants.TYPE_INSTALL, 0);
				} else {
					if (softwareManager.getSoftwaresMap().containsKey(
							packageName)) {
						appState = AppStateConstants.getAppState(
								AppStateConstants.TYPE_SOFTMANAGER,
								softwareManager
										.getSoftwareCurStateByPackageName(packageName));
					} else {
						appState = AppStateConstants.getAppState(
								AppStateConstants.TYPE_DOWNLOAD, info.getState());
					}
				}
			} else {
				appState = AppStateConstants.getAppState(AppStateConstants.TYPE_DOWNLOAD,
						info.getState());
			}
		} else {
			appState = AppStateConstants.getAppState(AppStateConstants.TYPE_SOFTMANAGER,
					softwareManager.getSoftwareCurStateByPackageName(packageName));
		}
		return appState;
	}

	/**
	 * Codes not listed in the switch still get their label text but keep whatever background and
	 * clickability the button had before.
	 */
	public void setAppStateText(int appState) {
		downloadStateTextView.setText(AppStateConstants.getAppStateText(appState));
		switch (appState) {
			// In-progress download states make the button not clickable, so taps are ignored while
			// a download is waiting, running or stopped.
			case AppStateConstants.APP_DOWNLOAD_STATE_WAIT:
			case AppStateConstants.APP_DOWNLOAD_STATE_DOWNLOADING:
			case AppStateConstants.APP_DOWNLOAD_STATE_STOP:
				this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.book_2));
				this.setClickable(false);
				break;
	
			case AppStateConstants.APP_DOWNLOAD_STATE_FINISH:
			case AppStateConstants.APP_AUTO_INSTALL_BEING:
			case AppStateConstants.APP_AUTO_INSTALL_START_FAILED:
			case AppStateConstants.APP_AUTO_INSTALL_FAILED:
			case AppStateConstants.APP_AUTO_INSTALL_FAILED_INSUFFICIENT_STORAGE:
				// APP_AUTO_INSTALL_BEING shares its group with the clickable states but gets its own
				// drawable and is not clickable.
				if (appState == AppStateConstants.APP_AUTO_INSTALL_BEING) {
					this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.book_3_select));
					this.setClickable(false);
				} else {
					this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_install_btn_selector));
					this.setClickable(true);
				}
				break;
	
			// Error, success, not-installed, installed and update states all reuse the download
			// button style and accept taps.
			case AppStateConstants.APP_DOWNLOAD_STATE_ERROR:
			case AppStateConstants.APP_AUTO_INSTALL_SUCCESS:
			case AppStateConstants.APP_NO_INSTALL:
			case AppStateConstants.APP_INSTALLED:
			case AppStateConstants.APP_UPDATE:
				this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_download_btn_selector));
				this.setClickable(true);
				break;

			default:
				break;
		}
	}
}
