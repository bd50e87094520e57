/*
 * Keeps book rows in step with download and install progress. It registers a DownloadListener with
 * the shared DownloadManager and a receiver for the install-or-uninstall broadcast; both only post
 * messages to a Handler built in the constructor. The handler either redraws the whole list, when
 * tasks or installed packages change which rows exist, or starts a thread that finds the visible
 * row for the package and posts refreshData back with that view. Subclasses supply refreshData and
 * may override the lookup, while getAppState merges download and install state into one
 * AppStateConstants value. unregisterListener undoes both registrations.
 */
package com.obtatec.aora.ebook.gui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.Constants;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.EbookSoftManager;
import com.obtatec.aora.ebook.control.ImageLoaderManager;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public abstract class DownloadBaseAdapter extends BaseAdapter {

	protected Context context;
	protected ArrayList<EbookInfo> ebookInfos;
	protected DownloadListener listener = null;
	protected DownloadManager manager = null;
	protected Handler handler = null;
	/**
	 * Message codes: refresh one row, or redraw the whole list.
	 */
	private final int HANDLER_REFRESH_VIEW = 0;
	private final int HANDLER_REFRESH_VIEW_DELETE = 1;
	private final int HANDLER_REFRESH_VIEW_ADD = 2;
	protected DisplayImageOptions options = null;
	protected ImageLoaderManager imageLoader = null;
	protected AutoInstallBroadCastReceive receiver = null;
	protected EbookSoftManager softwareManager = null;
	private final String Tag = "DownloadBaseAdapter";
	/**
	 * While false, progress callbacks are dropped and only state changes refresh rows.
	 */
	private boolean isUpdateProgress = false;
	/**
	 * While true, install broadcasts other than installed or uninstalled redraw the whole list
	 * instead of one row.
	 */
	private boolean isSort = false;
	protected ListView listView;

	public DownloadBaseAdapter(Context context, ArrayList<EbookInfo> ebookInfos,ListView listView) {
		this.context = context;
		this.listView = listView;
		this.ebookInfos = ebookInfos;
		// Order matters here: registerListener does nothing while listener or manager is null, so
		// both are set before it runs.
		initHandler();
		initListener();
		manager = DownloadManager.shareInstance();
		softwareManager = EbookSoftManager.getInstance();
		registerListener();
		imageLoader = ImageLoaderManager.getInstance();
		options = getImageLoaderOptions();
	}

	class AutoInstallBroadCastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(EbookSoftManager.AUTOINSTALL_OR_UNINSTALL_ACTION)) {

				DownloadInfo info = (DownloadInfo) intent.getSerializableExtra(EbookSoftManager.DOWNLOADINFO);
				// A missing state extra defaults to 3. Installed and uninstalled both take the
				// full-redraw path; any other state refreshes rows.
				int installState = intent.getIntExtra(EbookSoftManager.STATE, 3);
				if (installState == EbookSoftManager.UNINSTALLED) {
					sentMessage(info, HANDLER_REFRESH_VIEW_DELETE);
				} else if (installState == EbookSoftManager.INSTALLED) {
					sentMessage(info, HANDLER_REFRESH_VIEW_DELETE);
				} else {
					DLog.d(Tag, "---AutoInstallBroadCastReceive onReceive---info packageName =" + info.getPackageName() + "state = " + installState);
					if (isSort) {
						notifyDataSetChanged();
					} else {
						matchDownloadInfo(info);
					}
				}
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return ebookInfos == null ? 0 : ebookInfos.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isUpdateProgress() {
		return isUpdateProgress;
	}

	public void setUpdateProgress(boolean isUpdateProgress) {
		this.isUpdateProgress = isUpdateProgress;
	}

	public void setSort(boolean isSort) {
		this.isSort = isSort;
	}

	public void unregisterListener() {
		if (listener != null && manager != null) {
			manager.unregisterDownloadListener(listener);
		}
		// unregisterReceiver throws if the receiver is not registered; that exception is logged
		// and dropped.
		try {
			unregisterAutoInstallBroadCast();
		} catch (Exception e) {
			DLog.e(Tag, "broadcase not register");
		}
	}

	/**
	 * Each call creates and registers a new receiver and replaces the field.
	 */
	public void registerListener() {
		if (listener != null && manager != null) {
			manager.registerDownloadListener(listener);
			registerAutoInstallBroadCast(context);
		}
	}

	private void registerAutoInstallBroadCast(Context context) {
		receiver = new AutoInstallBroadCastReceive();
		IntentFilter intentFliter = new IntentFilter(EbookSoftManager.AUTOINSTALL_OR_UNINSTALL_ACTION);
		context.registerReceiver(receiver, intentFliter);
	}

	private void unregisterAutoInstallBroadCast() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	private void initListener() {
		listener = new DownloadListener() {

			@Override
			public void onTaskCountChanged(int count, DownloadInfo downloadInfo) {
				DLog.v(Tag, "----onTaskCountChanged--- name" + downloadInfo.getName() + " state =" + count);
				// A change in task count adds or removes rows, so it takes the full-redraw path.
				sentMessage(downloadInfo, HANDLER_REFRESH_VIEW_DELETE);
			}

			@Override
			public void onStateChange(int state, DownloadInfo info) {
				DLog.v(Tag, "----onStateChange---" + info.getPackageName() + "下载状态为  " + info.getState() + "   now state =" + state);

				// a finished download is refreshed here only when it will not be auto-installed
				if (state != AppStateConstants.APP_DOWNLOAD_STATE_FINISH) {
					sentMessage(info, HANDLER_REFRESH_VIEW);
				} else {
					if (!Constants.canAutoInstall) {
						sentMessage(info, HANDLER_REFRESH_VIEW);
					}
				}
			}

			@Override
			public void onProgress(int percent, DownloadInfo info) {
				DLog.v(Tag, "----onProgress---" + info.getPackageName() + "下载进度为  " + info.getPercent() + "  now percent =" + percent);
				if (isUpdateProgress) {
					sentMessage(info, HANDLER_REFRESH_VIEW);
				}
			}
		};
	}

	/**
	 * Every callback goes through here, so the work runs on the handler's thread rather than the
	 * caller's.
	 */
	private void sentMessage(DownloadInfo info, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = info;
		handler.sendMessage(msg);
	}



	private void initHandler() {
		// A Handler built with no arguments binds to the Looper of the thread running the
		// constructor, so handleMessage and posted refreshes run on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				DownloadInfo info = (DownloadInfo) msg.obj;
				if (msg.what == HANDLER_REFRESH_VIEW) {
					matchDownloadInfo(info);
				} else if (msg.what == HANDLER_REFRESH_VIEW_DELETE) {
					// A registered AddOrDeleteDownloadInfoListener replaces notifyDataSetChanged
					// for list changes.
					if (addOrDeleteDownloadInfoListener != null) {
						addOrDeleteDownloadInfoListener.addorDeleteDownloadInfo();
					} else {
						notifyDataSetChanged();
					}
				}
			}
		};
	}

	/**
	 * Shows the default book image while loading, for an empty URI and on failure, and caches
	 * images in memory and on disc.
	 */
	protected DisplayImageOptions getImageLoaderOptions() {
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.book_default)
				.showImageForEmptyUri(R.drawable.book_default) .showImageOnFail(R.drawable.book_default)
				.cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * A finished download whose package is installing gives TYPE_INSTALL code 0, which is
	 * APP_AUTO_INSTALL_BEING (5). A finished download the software manager knows gives that
	 * package's installed, update or not-installed state, and an unknown one stays at
	 * APP_DOWNLOAD_STATE_FINISH (3). An unfinished download gives its download state, and a
	 * package with no download record gives the software manager's state.
	 */
	protected int getAppState(String packageName) {
		DownloadInfo downloadInfo = manager.queryDownload(packageName);
		if (downloadInfo != null) {
			if (downloadInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH) {
				if (softwareManager.isInstalling(packageName)) {
					return AppStateConstants.getAppState(AppStateConstants.TYPE_INSTALL, 0);
				} else if (softwareManager.getSoftwaresMap().containsKey(packageName)) {
					int state = softwareManager.getSoftwareCurStateByPackageName(packageName);
					return AppStateConstants.getAppState(AppStateConstants.TYPE_SOFTMANAGER, state);
				} else {
					return AppStateConstants.getAppState(AppStateConstants.TYPE_DOWNLOAD, downloadInfo.getState());
				}
			} else {
				return AppStateConstants.getAppState(AppStateConstants.TYPE_DOWNLOAD, downloadInfo.getState());
			}

		} else {
			int state = softwareManager.getSoftwareCurStateByPackageName(packageName);
			return AppStateConstants.getAppState(AppStateConstants.TYPE_SOFTMANAGER, state);
		}
	}

	protected abstract void refreshData(final DownloadInfo downloadinfo, final View view);

	/**
	 * Scans positions first to last. Positions past the data clamp to the last item.
	 * Called off the main thread.
	 */
	protected View matchViewToRefreshData(DownloadInfo downloadInfo) {
		int firstPosition = listView.getFirstVisiblePosition();
		int lastPosition = listView.getLastVisiblePosition();
		View view = null;
		// This runs on a background thread, so it scans a shallow copy of ebookInfos.
		ArrayList<EbookInfo> nowArrayList = (ArrayList<EbookInfo>) ebookInfos.clone();
		for (int nowPostion = firstPosition; nowPostion <= lastPosition; nowPostion++) {
			// positions past the end of the data fall back to the last item
			int index;
			if (nowPostion < nowArrayList.size()) {
				index = nowPostion;
			} else {
				index = nowArrayList.size() - 1;
			}
			if (nowArrayList.get(index).getPackageName().equals(downloadInfo.getPackageName())) {
				DLog.d("dev", "刷新数据" + downloadInfo.getState());
				// Turns the data index back into a child index: the first visible position is
				// subtracted and the header count added.
				view = listView.getChildAt(index - firstPosition + listView.getHeaderViewsCount());
				break;
			}
		}
		return view;
	}

	public interface AddOrDeleteDownloadInfoListener {
		void addorDeleteDownloadInfo();
	}

	private AddOrDeleteDownloadInfoListener addOrDeleteDownloadInfoListener;

	public void setAddOrDeleteDownloadInfoListener(AddOrDeleteDownloadInfoListener addOrDeleteDownloadInfoListener) {
		this.addOrDeleteDownloadInfoListener = addOrDeleteDownloadInfoListener;
	}

	/**
	 * The search runs on a new thread, and refreshData is posted to the handler's thread only when
	 * a visible view is found; rows off screen are left alone.
	 */
	private void matchDownloadInfo(final DownloadInfo downloadInfo) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				final View view = matchViewToRefreshData(downloadInfo);
				if (view != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							refreshData(downloadInfo, view);
						}
					});
				}
			}
		}).start();

	}

}
