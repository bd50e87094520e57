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
	private int appState = 10;
	private final String Tag = "DownloadButton";
	
	public DownloadButton(Context context) {
		super(context);
		this.context = context;
		manager = DownloadManager.shareInstance();
		softwareManager = EbookSoftManager.getInstance();
		initLayout();
	}

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		manager = DownloadManager.shareInstance();
		softwareManager = EbookSoftManager.getInstance();
		// Attribute index 0 of the DownloadButton styleable is read as the orientation, defaulting
		// to VERTICAL. It is applied before initLayout adds the text view, and the array is
		// recycled only after that.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.DownloadButton);
		int orientation = a.getInt(0, LinearLayout.VERTICAL);
		setOrientation(orientation);
		initLayout();
		a.recycle();
	}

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
	 * Picks which source decides the state. With no download record, the installed-software state
	 * is used. A record in state 3 defers first to an install in progress, then to the software
	 * map when the package is listed there. Any other record state is used as is.
	 */
	protected int getAppState(String packageName) {
		int appState = 0;
		DownloadInfo info = manager.queryDownload(packageName);
		if (info != null) {
			if (info.getState() == 3) {
				if (softwareManager.isInstalling(packageName)) {
					appState = AppStateConstants.getAppState(1002, 0);
				} else {
					if (softwareManager.getSoftwaresMap().containsKey(
							packageName)) {
						appState = AppStateConstants.getAppState(
								1001,
								softwareManager
										.getSoftwareCurStateByPackageName(packageName));
					} else {
						appState = AppStateConstants.getAppState(
								1000, info.getState());
					}
				}
			} else {
				appState = AppStateConstants.getAppState(1000,
						info.getState());
			}
		} else {
			appState = AppStateConstants.getAppState(1001,
					softwareManager.getSoftwareCurStateByPackageName(packageName));
		}
		return appState;
	}

	public void setAppStateText(int appState) {
		downloadStateTextView.setText(AppStateConstants.getAppStateText(appState));
		// Values not listed fall to default and leave the background and clickability from the
		// previous state. This matters when the button is reused in a recycled list row.
		switch (appState) {
			case 0:
			case 1:
			case 2:
				this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.book_2));
				this.setClickable(false);
				break;
	
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
				// State 5 shares its group with the clickable states but gets its own drawable and
				// is not clickable.
				if (appState == 5) {
					this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.book_3_select));
					this.setClickable(false);
				} else {
					this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_install_btn_selector));
					this.setClickable(true);
				}
				break;
	
			case 4:
			case 7:
			case 10:
			case 11:
			case 12:
				this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_download_btn_selector));
				this.setClickable(true);
				break;

			default:
				break;
		}
	}
}
