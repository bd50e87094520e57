/*
 * Handles taps on an ebook's download button, choosing an action from the ebook's download record
 * or, if there is none, from its install state. With no record, it starts a download, opens the
 * installed ebook, or queues an update. With a record, it stops a running download, resumes a
 * stopped or failed one, or opens or installs a finished one. Each new download or update logs an
 * analytics record with the action and optional vid. It then plays an icon animation, which only
 * runs after setAnimationViewInfo has set an icon URL and source view. Taps that
 * Util.isFastDoubleClick flags are ignored.
 */
package com.obtatec.aora.ebook.gui.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.control.EbookSoftManager;
import com.obtatec.aora.ebook.gui.bookshelf.BookshelfFragment;
import com.obtatec.aora.ebook.gui.download.view.DownloadAnimationLayout;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.obtatec.aora.ebook.util.Util;

import java.util.ArrayList;

public class DownloadOnClickListener implements View.OnClickListener
{
	private Context context;
	/**
	 * A null info means no download record is known, so onClick falls back to the install-state
	 * path driven by ebookInfo.
	 */
	private DownloadInfo info = null;
	private DownloadManager manager = null;
	private EbookInfo ebookInfo = null;
	private EbookSoftManager softwareManager = null;
	private View animationView = null;
	private String iconUrl;
	private OnAddDownloadClickListener onAddDownloadClickListener;
	/**
	 * action is the event name passed to DataCollectManager; vid stays -1 unless setVid is called,
	 * and then the record leaves out the vid pair.
	 */
	private String action = "";
	private int vid = -1;

	public interface OnAddDownloadClickListener
	{
		void onAddDownloadClick(EbookInfo ebookInfo);
	}

	/**
	 * Sets neither info nor ebookInfo, so one of the setDownloadListenerInfo overloads has to be
	 * called before the first click.
	 */
	public DownloadOnClickListener(Context context)
	{
		this.context = context; 
		manager = DownloadManager.shareInstance();
		softwareManager = EbookSoftManager.getInstance();
	}

	public DownloadOnClickListener(Context context, DownloadInfo info)
	{
		this.info = info;
		this.context = context;
		manager = DownloadManager.shareInstance();
		softwareManager = EbookSoftManager.getInstance();
	}

	public DownloadOnClickListener(Context context, EbookInfo ebookInfo)
	{
		this.context = context;
		manager = DownloadManager.shareInstance();
		softwareManager = EbookSoftManager.getInstance();
		// The record is looked up by package name; if none is returned, clicks go through
		// setOnClickWhenNoDownload.
		info = manager.queryDownload(ebookInfo.getPackageName());
		this.ebookInfo = ebookInfo;
	}

	/**
	 * Both values are needed: startDownloadAnimation does nothing unless the URL is non-empty and
	 * the view is set, and the view's window position is where the icon starts.
	 */
	public void setAnimationViewInfo(String iconUrl, ImageView animationView)
	{
		this.animationView = animationView;
		this.iconUrl = iconUrl;
	}

	public void setDownloadListenerInfo(DownloadInfo info)
	{
		this.info = info;
	}

	/**
	 * Re-queries the download record so a reused listener reflects the current state of the new
	 * ebook.
	 */
	public void setDownloadListenerInfo(EbookInfo ebookInfo, String action)
	{
		this.ebookInfo = ebookInfo;
		this.action = action;
		info = manager.queryDownload(ebookInfo.getPackageName());
	}

	public void setVid(int vid)
	{
		this.vid = vid;
	}

	/**
	 * Handles a tap when no download record exists, based on the state EbookSoftManager reports
	 * for the package; states other than the three handled are ignored.
	 */
	private void setOnClickWhenNoDownload(final EbookInfo ebookInfo)
	{		
		int state = softwareManager.getSoftwareCurStateByPackageName(ebookInfo.getPackageName());
		switch (state)
		{
		case EbookSoftManager.NO_INSTALL:
			// With no valid network nothing is queued or logged, but onAddDownloadClickListener is
			// still notified below.
			if (Util.checkNetworkValid(context))
			{
				manager.addDownload(ebookInfo.toDownloadInfo());
				DLog.i("tester", "DownloadOnclickListener,action----->>>" + action);
				// With vid 7 the record gets the extra pair "vid", "7"; with vid -1 only app_id
				// and setup_flag "0" are sent.
				if(vid != -1){
					DataCollectManager.addRecord(action, "app_id", ebookInfo.getId(), "setup_flag", "0","vid", vid+"");
					DLog.i("tester", "DownloadClickLinstener 1 ,acition---->>>"+action+"____vid---->>"+vid);
					DLog.i("tester", "DownloadClickLinstener 1 ,acition---->>>"+action+"ebookInfo.getvId()---->>"+ebookInfo.getvId());
				}else{
					DataCollectManager.addRecord(action, "app_id", ebookInfo.getId(), "setup_flag", "0");
					DLog.i("tester", "DownloadClickLinstener 1 ,acition---->>>"+action);
				}
				// The package names of serialised books are appended to the shared static list,
				// which is created on first use; a failing add is logged, not thrown.
				if (ebookInfo.isSerialize())
				{
					if(BookshelfFragment.seriaBooksList == null)
						BookshelfFragment.seriaBooksList = new ArrayList<String>();
					try{
						BookshelfFragment.seriaBooksList.add(ebookInfo.getPackageName());
					}catch(Exception e){
						DLog.e("DownloadOnClickListener", "BookshelfFragment.seriaBooksList add errer"+e);
					}
				}
				startDownloadAnimation();
			}
			if (onAddDownloadClickListener != null)
				onAddDownloadClickListener.onAddDownloadClick(ebookInfo);
			break;
		// An installed ebook is opened directly, with no analytics record, animation or callback.
		case EbookSoftManager.INSTALLED:
			softwareManager.openEbook(ebookInfo.getPackageName(), context);
			break;
		case EbookSoftManager.UPDATE:
			if (Util.checkNetworkValid(context))
			{
				// Updates queue the DownloadInfo held by the software manager rather than one
				// built from ebookInfo.
				manager.addDownload(softwareManager.getDownloadInfoByPackageName(ebookInfo.getPackageName()));
				if(vid != -1){
					DataCollectManager.addRecord(action, "app_id", ebookInfo.getId(), "setup_flag", "0","vid", vid+"");
					DLog.i("tester", "DownloadClickLinstener 2  ,acition---->>>"+action+"_____vid---->>"+vid);
				}else{
					DataCollectManager.addRecord(action, "app_id", ebookInfo.getId(), "setup_flag", "0");
					DLog.i("tester", "DownloadClickLinstener 2 ,acition---->>>"+action);
				}
				startDownloadAnimation();
			}
			if (onAddDownloadClickListener != null)
				onAddDownloadClickListener.onAddDownloadClick(ebookInfo);
			break;
		}
	}

	public void setOnAddDownloadClickListener(OnAddDownloadClickListener l)
	{
		this.onAddDownloadClickListener = l;
	}

	@Override
	public void onClick(View v)
	{
		if (!Util.isFastDoubleClick())
		{
			if (info == null)
			{
				setOnClickWhenNoDownload(this.ebookInfo);
				return;
			} else
			{
				// Only the four states below are acted on; any other state makes the tap a no-op.
				switch (info.getState())
				{
				case AppStateConstants.APP_DOWNLOAD_STATE_DOWNLOADING:
					manager.stopDownload(info);
					break;
				case AppStateConstants.APP_DOWNLOAD_STATE_STOP:
					if (Util.checkNetworkValid(context))
					{
						manager.addDownload(info);
					}
					break;
				case AppStateConstants.APP_DOWNLOAD_STATE_FINISH:
					// Downloaded: open it if already installed, otherwise install it
					int state = softwareManager.getSoftwareCurStateByPackageName(info.getPackageName());
					// The isInstalling check stops a repeated tap from starting a second install
					// of the same package.
					if (state == EbookSoftManager.INSTALLED)
					{
						softwareManager.openEbook(info.getPackageName(), context);
					} else if (!softwareManager.isInstalling(info.getPackageName()))
					{
						DLog.v("button install 下載按鈕用户点击安装" + info.getPackageName() + "---" + info.getName());
						softwareManager.installApp(DownloadManager.shareInstance(), info);
					}

					break;
				case AppStateConstants.APP_DOWNLOAD_STATE_ERROR:
					if (Util.checkNetworkValid(context))
					{
						manager.addDownload(info);
					}
					break;
				}
			}
		}
	}

	private void startDownloadAnimation()
	{
		// context is cast to Activity here, so the animation path requires an Activity context.
		if (iconUrl != null && !iconUrl.equals("") && animationView != null)
		{
			Activity activity = (Activity) context;
			WindowManager mWm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
			mParams.format = PixelFormat.RGBA_8888;
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			View rootViewGroup = activity.getWindow().getDecorView();
			// Looks for an existing overlay by the id that is set on a newly built one; the new
			// point is passed to either layout, so a reused one starts from this button.
			DownloadAnimationLayout downloadAnimation = (DownloadAnimationLayout) rootViewGroup.findViewById(99999);
			if (downloadAnimation == null)
			{
				int[] location = new int[2];
				animationView.getLocationInWindow(location);
				Point point = new Point(location[0], location[1]);
				downloadAnimation = new DownloadAnimationLayout(activity, point, iconUrl);
				downloadAnimation.setId(99999);
				AnimationRunnable runnable = new AnimationRunnable(iconUrl, point ,downloadAnimation, mWm, mParams);
				// The overlay is added 250 ms after the tap, on the source view's message queue.
				animationView.postDelayed(runnable, 250);
			} else
			{
				int[] location = new int[2];
				animationView.getLocationInWindow(location);
				Point point = new Point(location[0], location[1]);
				AnimationRunnable runnable = new AnimationRunnable(iconUrl, point, downloadAnimation, mWm, mParams);
				animationView.postDelayed(runnable, 250);
			}
		}
	}
	/**
	 * Adds the overlay to the window and starts the fly-away animation. It removes the overlay
	 * 1200 ms later, after the 850 ms animation has finished.
	 */
	private class AnimationRunnable implements Runnable{
		
		public AnimationRunnable(String iconUrl,Point point,DownloadAnimationLayout downloadAnimation,WindowManager mWm,WindowManager.LayoutParams mParams){
			this.iconUrl = iconUrl;
			this.downloadAnimation = downloadAnimation;
			this.mWm = mWm;
			this.mParams = mParams;
			this.point = point;
		}
		
		public String iconUrl;
		public DownloadAnimationLayout downloadAnimation;
		public Point point;
		public WindowManager mWm;
		public WindowManager.LayoutParams mParams;
		
		@Override
		public void run()
		{
			mWm.addView(downloadAnimation, mParams);
			downloadAnimation.startAnimation(context, iconUrl,point);
			downloadAnimation.postDelayed(new Runnable()
			{
				public void run()
				{
					try{
						// The overlay may already be detached, for example if the window went away
						// first; the catch logs any removal failure instead of crashing.
						if (!downloadAnimation.isDetached())
						{
							mWm.removeView(downloadAnimation);
						}
					}catch(Exception e){
						DLog.e("DownloadOnClickListener", "downloadAnimation is detached");
					}
				}
			}, 1200);
		}
	}
}
