/*
 * Shows the progress and state of one DownloadInfo and turns a tap into the matching download
 * action. setDownloadInfo uses the state to pick which of two progress bars, which text color and
 * which button image to show. onClick reads the same state to stop, resume or install. A tap does
 * not change the display itself; the view reflects a new state only when setDownloadInfo is called
 * again.
 */
package com.obtatec.aora.ebook.gui.bookshelf.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.base.util.NetUtil;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.EbookSoftManager;
import com.obtatec.aora.ebook.gui.download.AppStateConstants;
import com.obtatec.aora.ebook.view.NetErrorDialogActivity;

public class DownloadLayout extends RelativeLayout implements OnClickListener{

	private Button downloadButton;
	private TextView downloadPresentTextView;
	private ProgressBar goProgressBar;
	private ProgressBar stopProgressBar;
	
	private Drawable goProgressDrawable;
	private Drawable stopProgressDrawable;
	private DownloadManager downloadManager;
	private DownloadInfo downloadInfo;
	private TextView startInstall;
	
	private int goTextColor;
	private int stopTextColor;
	private Context mContext;
	
	private EbookSoftManager ebookSoftManager;

	public DownloadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
		mContext = context;
	}

	public DownloadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
		mContext = context;
	}

	public DownloadLayout(Context context) {
		super(context);
		initLayout(context);
		mContext = context;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every event sends all touches to this layout, so taps anywhere inside it,
		// including on the button, reach this layout's own click listener instead of the child
		// views.
		return true;
	}


	private void initLayout(Context context) {
		View view = View.inflate(context, R.layout.bookshelf_download_layout, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view,params);
		this.setOnClickListener(this);
		downloadManager = DownloadManager.shareInstance();
		ebookSoftManager = EbookSoftManager.getInstance();
		downloadButton = (Button) findViewById(R.id.downloadStateButton);
		downloadPresentTextView = (TextView) findViewById(R.id.downloadPresentText);
		goProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBarGo);
		stopProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBarStop);
		
		// The two bars use different drawables, always get the same progress, and each known state
		// shows exactly one of them.
		goProgressDrawable = getResources().getDrawable(R.drawable.progress_horizontal);
		stopProgressDrawable = getResources().getDrawable(R.drawable.progress_horizontal_stop);
		goProgressBar.setProgressDrawable(goProgressDrawable);
		stopProgressBar.setProgressDrawable(stopProgressDrawable);
		startInstall = (TextView) findViewById(R.id.startInstall);
		
		// Blue percentage text while downloading, orange in every other known state.
		goTextColor = Color.parseColor("#2496df");
		stopTextColor = Color.parseColor("#df5424");
	}
	
	public void setDownloadInfo(DownloadInfo dInfo) {
		// A null argument is ignored, and the previous info and display stay as they were.
		if (dInfo!=null) {
		    downloadInfo = dInfo;
		    downloadPresentTextView.setText(dInfo.getPercent()+"%");
	        goProgressBar.setProgress(dInfo.getPercent());
	        stopProgressBar.setProgress(dInfo.getPercent());
			// WAIT, STOP and ERROR show the stop bar and a button with a state image. DOWNLOADING
			// shows the go bar. FINISH hides the button and shows the install label instead. An
			// unknown state updates only the percentage and the progress.
			switch (dInfo.getState()) {
			case AppStateConstants.APP_DOWNLOAD_STATE_WAIT:
			    goProgressBar.setVisibility(View.GONE);
			    stopProgressBar.setVisibility(View.VISIBLE);
			    downloadPresentTextView.setTextColor(stopTextColor);
			    startInstall.setVisibility(View.GONE);
				downloadButton.setBackgroundResource(R.drawable.wait);
				downloadButton.setVisibility(View.VISIBLE);
				
				break;
			case AppStateConstants.APP_DOWNLOAD_STATE_DOWNLOADING:
			      goProgressBar.setVisibility(View.VISIBLE);
			      stopProgressBar.setVisibility(View.GONE);
			      downloadPresentTextView.setTextColor(goTextColor);
			      downloadButton.setBackgroundResource(R.drawable.book_stop);
			      startInstall.setVisibility(View.GONE);
                  downloadButton.setVisibility(View.VISIBLE);
                  
				break;
			case AppStateConstants.APP_DOWNLOAD_STATE_STOP:
			      goProgressBar.setVisibility(View.GONE);
			      stopProgressBar.setVisibility(View.VISIBLE);
			      downloadPresentTextView.setTextColor(stopTextColor);
                  startInstall.setVisibility(View.GONE);
                  downloadButton.setVisibility(View.VISIBLE);
                  downloadButton.setBackgroundResource(R.drawable.book_goon);
				break;
			case AppStateConstants.APP_DOWNLOAD_STATE_FINISH:
			      goProgressBar.setVisibility(View.GONE);
			      stopProgressBar.setVisibility(View.VISIBLE);
                  downloadPresentTextView.setTextColor(stopTextColor);
                  downloadButton.setVisibility(View.GONE);
                  
                  startInstall.setVisibility(View.VISIBLE);
				break;
			case AppStateConstants.APP_DOWNLOAD_STATE_ERROR:
			      goProgressBar.setVisibility(View.GONE);
			      stopProgressBar.setVisibility(View.VISIBLE);
                  downloadPresentTextView.setTextColor(stopTextColor);
                  startInstall.setVisibility(View.GONE);
                  downloadButton.setVisibility(View.VISIBLE);
                  downloadButton.setBackgroundResource(R.drawable.try_again_up);
				default:
					break;
			}
		}
    }

	@Override
	public void onClick(View v) {
		// There is nothing to act on until setDownloadInfo has supplied a record.
		if (downloadInfo == null) {
			return;
		}
		switch (downloadInfo.getState()) {
		case AppStateConstants.APP_DOWNLOAD_STATE_DOWNLOADING:
		    downloadManager.stopDownload(downloadInfo);
			break;
		case AppStateConstants.APP_DOWNLOAD_STATE_STOP:
		case AppStateConstants.APP_DOWNLOAD_STATE_ERROR:
		    // Resuming from STOP or ERROR needs the network; without it, an error dialog activity
		    // opens instead of queueing the download.
		    if (!NetUtil.isNetworkAvailable(mContext)) {
                Intent intent = new Intent();
                intent.setClass(mContext, NetErrorDialogActivity.class);
                // Needed because mContext may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }else{
            	downloadManager.addDownload(downloadInfo);
            }
			break;
		case AppStateConstants.APP_DOWNLOAD_STATE_FINISH:
			// Skips a second install request while one for the same package is still running.
			if(!ebookSoftManager.isInstalling(downloadInfo.getPackageName())){
				ebookSoftManager.installApp(downloadManager, downloadInfo);
			}
			break;
		// Taps in the WAIT state land here and do nothing.
		default:
			break;
		}
	}
	
}
