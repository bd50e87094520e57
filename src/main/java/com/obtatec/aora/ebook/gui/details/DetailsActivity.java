/*
 * Shows one ebook's details, a "maybe like" list and a single button that reflects the book's
 * download and install state. The book is identified by a serialized EbookInfo, a book id or a
 * package name, taken from the intent extras that the static start methods put there. init() shows
 * any passed EbookInfo at once and then requests fresh details. initData and refreshView handle
 * each request, keyed by LOAD_DETAILS_DATA or LOAD_MAYBELIKE_DATA in params[0], and a successful
 * detail load feeds setDetailInfo. Download-manager callbacks pass through the Handler, and
 * install/uninstall broadcasts reach InstallBroadCastReceive. Both re-run setDownloadInfo, and
 * onClick acts on the same state.
 */
package com.obtatec.aora.ebook.gui.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotra.base.util.DLog;
import com.zenvotra.base.util.StringUtil;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.control.EbookSoftManager;
import com.obtatec.aora.ebook.control.ImageLoaderManager;
import com.obtatec.aora.ebook.gui.download.AppStateConstants;
import com.obtatec.aora.ebook.gui.main.EbookBaseActivity;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.obtatec.aora.ebook.net.DetailsNet;
import com.obtatec.aora.ebook.net.MaybeLikeNet;
import com.obtatec.aora.ebook.util.Util;
import com.obtatec.aora.ebook.view.EbookHorizontalLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 详情页面
 */
public class DetailsActivity extends EbookBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "DetailsActivity";
	/**
	 * Intent action set by all three start methods below, so the activity is launched by this
	 * action string rather than by class name.
	 */
	private static final String ACTION = "com.obtatec.aora.ebook.gui.details.DetailsActivity";
	private ScrollView partentView;

	private ImageView bookIcon;
	private ImageView bookIconbg;
	private ImageView serialIcon;
	private TextView bookName;
	private TextView bookAuthor;
	private TextView bookSize;
	private TextView bookTime;
	private Button bookDownload;

	// 更多简介
	private LinearLayout intromore;
	private TextView bookIntro;
	private TextView moreIntro;
	/**
	 * Toggles the intro between the collapsed 7-line view and a 100-line cap.
	 */
	private boolean isShowMore = false;

	// 猜你喜欢
	private EbookHorizontalLayout maybeLike;
	private TextView maybelikefail;

	/**
	 * Request codes carried in params[0] of initData and refreshView; they share values with the
	 * handler codes below but travel on a separate path.
	 */
	private static final int LOAD_DETAILS_DATA = 0;
	private static final int LOAD_MAYBELIKE_DATA = 1;

	private EbookSoftManager softwareManager;
	private ImageLoaderManager imageLoaderManager;
	private DownloadManager downloadManager;
	/**
	 * Starts as the EBOOKINFO extra and is replaced only by a successful detail fetch; the
	 * listener and receiver drop every event while it is null.
	 */
	private EbookInfo bookInfo;
	private InstallBroadCastReceive installreceive;
	private String bookId;
	/**
	 * Set from the PACKAGENAME extra or, if that is null, by the first setDownloadInfo call;
	 * onClick queries downloads by this field.
	 */
	private String packageName;

	private static final int HANDLER_REFRESH_SATAE = 0;
	private static final int HANDLER_REFRESH_PROGRESS = 1;
	private ProgressBar progressBar;
	private ProgressBar progressBarstop;
	private TextView progressBarpercent;

	/**
	 * Last download record seen; overwritten by every handler message, setDownloadInfo and
	 * onClick.
	 */
	private DownloadInfo downloadInfo;

	/**
	 * Keeps sentDataCollection to one record, although setDetailInfo can run twice: once for the
	 * extra, once after the server fetch.
	 */
	private boolean isDatacollect = false;
	private String action = "";
	/**
	 * Becomes true only after the list is shown; until then each setDetailInfo call with a package
	 * name starts another fetch.
	 */
	private boolean loadingLike = false;

	/**
	 * -1 means no vid; copied from bookInfo in sentDataCollection and added to the download record
	 * in onClick.
	 */
	private int vId = -1;

	private List<EbookInfo> maybelikeInfos;
	/**
	 * Fetch result passed from initData to refreshView, so bookInfo changes only when the fetch
	 * succeeds.
	 */
	private EbookInfo requestEbookInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Registers the listener and receiver, reads the extras, and then always requests details even
	 * if an EbookInfo was passed; tryAgain calls it again.
	 */
	private void init() {
		imageLoaderManager = ImageLoaderManager.getInstance();
		downloadManager = DownloadManager.shareInstance();
		softwareManager = EbookSoftManager.getInstance();
		downloadManager.registerDownloadListener(listener);
		installreceive = new InstallBroadCastReceive();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EbookSoftManager.ACTION_SOFTWARE_ADD);
		intentFilter.addAction(EbookSoftManager.ACTION_SOFTWARE_DELETE);
		intentFilter.addAction(EbookSoftManager.ACTION_SOFTWARE_AUTO_FAIL);
		registerReceiver(installreceive, intentFilter);
		// The extra keys must match those written by the start methods at the bottom.
		bookInfo = (EbookInfo) getIntent().getSerializableExtra(
				"EBOOKINFO");
		bookId = getIntent().getStringExtra("BOOKID");
		packageName = getIntent().getStringExtra("PACKAGENAME");

		// With a passed EbookInfo the page is filled before the network result, which later
		// overwrites it.
		if (bookInfo != null) {
			setDetailInfo();
		}

		doLoadData(LOAD_DETAILS_DATA);
	}

	@Override
	protected void onDestroy() {
		if (listener != null) {
			downloadManager.unregisterDownloadListener(listener);
		}
		if (installreceive != null) {
			unregisterReceiver(installreceive);
		}
		super.onDestroy();
	}

	@Override
	protected void initCenterView() {
		setCenterView(R.layout.details);
		titleBarView.setTitle(getResources().getString(R.string.detail_title));
		titleBarView.setTextGravityLeft();
		titleBarView.setBackViewVisibility();
		partentView = (ScrollView) findViewById(R.id.detailparentview);
		bookIcon = (ImageView) findViewById(R.id.detail_icon);
		bookIconbg = (ImageView) findViewById(R.id.detail_bg);
		serialIcon = (ImageView) findViewById(R.id.detail_book_serial);
		bookName = (TextView) findViewById(R.id.detail_name);
		bookAuthor = (TextView) findViewById(R.id.detail_author);
		bookSize = (TextView) findViewById(R.id.detail_size);
		bookTime = (TextView) findViewById(R.id.detail_time);
		bookDownload = (Button) findViewById(R.id.detail_download);

		progressBar = (ProgressBar) findViewById(R.id.detail__downloadPresent);
		progressBarstop = (ProgressBar) findViewById(R.id.detail_downloadPresent_stop);
		progressBarpercent = (TextView) findViewById(R.id.detail_downloadPresent_text);
		// 简介
		intromore = (LinearLayout) findViewById(R.id.detail_more);
		bookIntro = (TextView) findViewById(R.id.detail_intro);
		moreIntro = (TextView) findViewById(R.id.more_intro);

		maybeLike = (EbookHorizontalLayout) findViewById(R.id.maybelike);
		maybelikefail = (TextView) findViewById(R.id.maybelikefail);
		// Gives the horizontal list the scroll view that holds it, together with a fixed argument.
		maybeLike.setinitDate(partentView, "81");

		moreIntro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The 7 used for collapsing matches the limit setDetailInfo applies to long
				// intros.
				if (!isShowMore) {
					isShowMore = true;
					bookIntro.setMaxLines(100);
					bookIntro.invalidate();
					moreIntro.setText(getResources().getString(
							R.string.detail_pack_up));
				} else {
					isShowMore = false;
					bookIntro.setMaxLines(7);
					bookIntro.invalidate();
					moreIntro.setText(getResources().getString(
							R.string.look_more_txt));
				}

			}
		});

	}

	/**
	 * arg1 carries the percent for progress messages, and the state or task count for state
	 * messages. The handler only reads it for progress.
	 */
	private void sendMessage(DownloadInfo info, int what, int arg1) {
		Message message = new Message();
		message.what = what;
		message.obj = info;
		message.arg1 = arg1;
		handler.sendMessage(message);

	}

	/**
	 * Created during activity construction with no explicit Looper, so it binds to the main
	 * thread's looper, and the view updates below run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A progress message switches to the progress views, and setViewIsGone(true, ...)
			// hides the button.
			downloadInfo = (DownloadInfo) msg.obj;
			if (msg.what == HANDLER_REFRESH_PROGRESS) {

				progressBar.setProgress(msg.arg1);
				progressBarstop.setProgress(msg.arg1);
				progressBarpercent.setText(msg.arg1 + "%");
				setViewIsGone(true, 0, 0);

			} else if (msg.what == HANDLER_REFRESH_SATAE) {
				// A state message ignores arg1 and re-reads the full state by package name.
				setDownloadInfo(downloadInfo.getPackageName());
			}

		}
	};

	/**
	 * Passes on only events whose package name equals the current book's.
	 */
	private DownloadListener listener = new DownloadListener() {

		@Override
		public void onStateChange(int state, DownloadInfo info) {
			if (bookInfo != null
					&& info.getPackageName().equals(bookInfo.getPackageName())) {
				sendMessage(info, HANDLER_REFRESH_SATAE, state);
			}
		}

		@Override
		public void onProgress(int percent, DownloadInfo info) {
			if (bookInfo != null
					&& info.getPackageName().equals(bookInfo.getPackageName())) {
				sendMessage(info, HANDLER_REFRESH_PROGRESS, percent);
			}
		}

		@Override
		public void onTaskCountChanged(int count, DownloadInfo info) {

			if (bookInfo != null
					&& info.getPackageName().equals(bookInfo.getPackageName())) {
				// A change in the task count is handled as a state refresh; the count is sent but
				// not read.
				sendMessage(info, HANDLER_REFRESH_SATAE, count);
			}
		}
	};

	/**
	 * Chooses the detail lookup by id first and then by package name, taking both from bookInfo if
	 * present or else from the extras. For example, after startEbookDetailForPackageName("p"),
	 * bookInfo and bookId are null, so getDetailsByPackageName("p") is called. It returns false
	 * when there is nothing to look up or the fetch returns null.
	 */
	@Override
	protected boolean initData(Integer... params) {

		boolean isSeccess = true;
		if (params.length >= 0) {
			switch (params[0]) {
			case LOAD_DETAILS_DATA:
				if (bookInfo != null) {
					if (bookInfo.getId() != null && !bookInfo.getId().equals("")) {
						DLog.d(TAG, "bookInfo != null && getDetailsByBookId && "
								+ bookInfo.getId());
						requestEbookInfo = DetailsNet
								.getDetailsByBookId(bookInfo.getId());
					}else if (bookInfo.getPackageName() != null
							&& !bookInfo.getPackageName().equals("")) {
						DLog.d(TAG,
								"bookInfo != null && getDetailsByPackageName && "
										+ bookInfo.getPackageName());
						requestEbookInfo = DetailsNet
								.getDetailsByPackageName(bookInfo
										.getPackageName());
					} else {
						requestEbookInfo = null;
					}
				} else {
					if (bookId != null && !bookId.equals("")) {
						DLog.d(TAG,
								"bookInfo == null && getDetailsByBookId && "
										+ bookId);
						requestEbookInfo = DetailsNet.getDetailsByBookId(bookId);
					} else if (packageName != null
							&& !packageName.equals("")) {
						DLog.d(TAG,
								"bookInfo == null && getDetailsByPackageName && "
										+ packageName);
						requestEbookInfo = DetailsNet
								.getDetailsByPackageName(packageName);
					} else {
						requestEbookInfo = null;
					}
				}

				if (requestEbookInfo != null) {
					isSeccess = true;

				} else {
					isSeccess = false;
				}
				break;
			case LOAD_MAYBELIKE_DATA:
				// bookInfo is non-null here because setDetailInfo, the only place that starts this
				// load, reads it first; an empty list counts as failure.
				maybelikeInfos = MaybeLikeNet.getMaybelike(bookInfo
						.getPackageName());
				if (maybelikeInfos != null && maybelikeInfos.size() != 0)
					isSeccess = true;
				else
					isSeccess = false;

				break;
			default:
				break;
			}
		}
		return isSeccess;
	}

	/**
	 * On a failed detail load nothing changes here, so the page keeps whatever the extra showed.
	 */
	@Override
	protected void refreshView(boolean initSuccess, Integer... params) {
		if (params.length >= 0) {
			switch (params[0]) {
			case LOAD_DETAILS_DATA:
				if (initSuccess) {
					bookInfo = requestEbookInfo;
					setDetailInfo();

				}
				break;
			case LOAD_MAYBELIKE_DATA:
				if (initSuccess) {
					// Set only on success, so later setDetailInfo calls stop refetching.
					loadingLike = true;
					maybeLike.setHorizontalData(this, maybelikeInfos);
					maybelikefail.setVisibility(View.GONE);
				} else {
					// On failure the list's own spinner is hidden and a message is shown;
					// loadingLike stays false, so the next setDetailInfo retries.
					maybeLike.progressBar.setVisibility(View.GONE);
					maybelikefail.setVisibility(View.VISIBLE);
					maybelikefail.setText("网络不好，加载失败了 o>_<o");
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void tryAgain() {
		super.tryAgain();
		// init registers the listener and the receiver again, so the first ones are released here.
		downloadManager.unregisterDownloadListener(listener);
		unregisterReceiver(installreceive);
		init();
	}

	/**
	 * Records the collection event first, so action and vId are ready for a later download click.
	 * It then starts the "maybe like" load when a package name is known, and fills the icon,
	 * serial marker, button state and texts.
	 */
	private void setDetailInfo() {
		sentDataCollection();
		if (bookInfo.getPackageName() != null
				&& !bookInfo.getPackageName().equals("") && !loadingLike) {
			// The loading view is hidden only on this branch, when a package name is present.
			loadingView.setVisibility(View.GONE);
			doLoadData(LOAD_MAYBELIKE_DATA);
		}
		// The icon's background frame is hidden while loading and shown only when a bitmap
		// arrives; failure or cancel leaves it hidden.
		imageLoaderManager.displayImage(bookInfo.getIconUrl(), bookIcon,
				imageLoaderManager.getImageLoaderOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						bookIconbg.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							bookIconbg.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		if (bookInfo.isSerialize()) {
			serialIcon.setVisibility(View.VISIBLE);
		} else {
			serialIcon.setVisibility(View.GONE);
		}
		setDownloadInfo(bookInfo.getPackageName());
		bookName.setText(bookInfo.getName());
		bookAuthor.setText("作者：" + bookInfo.getAuthor());
		bookSize.setText("大小：" + StringUtil.getFormatSize(bookInfo.getSize()));
		bookTime.setText("发布时间：" + bookInfo.getPublishTime());
		bookIntro.setText(bookInfo.getIntro());
		DLog.d(TAG, "显示行数：" + bookIntro.getLineCount());
		// An intro under 8 lines is shown whole with the "more" control hidden. A 12-line intro is
		// cut to 7 lines and the control appears.
		if (bookIntro.getLineCount() < 8) {
			intromore.setVisibility(View.GONE);
		} else {
			intromore.setVisibility(View.VISIBLE);
			bookIntro.setMaxLines(7);
			bookIntro.invalidate();
		}
		bookDownload.setOnClickListener(this);
	}

	/**
	 * Uses the download manager's record when one exists and otherwise falls back to the installed
	 * state from EbookSoftManager.
	 */
	private void setDownloadInfo(String packageName) {
		if (this.packageName == null) {
			this.packageName = packageName;
		}
		downloadInfo = downloadManager.queryDownload(packageName);
		if (downloadInfo != null) {
			progressBar.setProgress(downloadInfo.getPercent());
			progressBarstop.setProgress(downloadInfo.getPercent());
			progressBarpercent.setText(downloadInfo.getPercent() + "%");
			// Branch order matters: "installing" is checked before the other FINISH cases.
			// Finished and in the softwares map shows read, plain finished shows install, and
			// error shows redownload. Downloading shows the running bar, and any other state shows
			// the stopped bar.
			if (downloadInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH
					&& softwareManager.isInstalling(packageName)) {
				setViewIsGone(false, R.string.installing,
						R.drawable.book_3_select);
				// Must follow setViewIsGone, which makes the button clickable.
				bookDownload.setClickable(false);
			} else if (downloadInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_WAIT) {
				setViewIsGone(false, R.string.waiting, R.drawable.book_2);
				bookDownload.setClickable(false);

			} else if (downloadInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH
					&& softwareManager.getSoftwaresMap().containsKey(packageName)) {
				setViewIsGone(false, R.string.read, R.drawable.download_btn_bg);
			} else if (downloadInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH) {
				setViewIsGone(false, R.string.install,
						R.drawable.list_item_install_btn_selector);
			} else if (downloadInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_ERROR) {
				setViewIsGone(false, R.string.redown,
						R.drawable.download_btn_bg);
			} else if (downloadInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_DOWNLOADING) {
				setViewIsGone(true, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				progressBarstop.setVisibility(View.GONE);
			} else {
				setViewIsGone(true, 0, 0);
				progressBar.setVisibility(View.GONE);
				progressBarstop.setVisibility(View.VISIBLE);
			}

		} else {
			// With no record, NO_INSTALL shows the download label and INSTALLED shows read; any
			// other state leaves the views unchanged.
			int state = softwareManager
					.getSoftwareCurStateByPackageName(packageName);
			switch (state) {
			case EbookSoftManager.NO_INSTALL:
				setViewIsGone(false, R.string.downing,
						R.drawable.download_btn_bg);
				break;

			case EbookSoftManager.INSTALLED:
				setViewIsGone(false, R.string.read, R.drawable.download_btn_bg);
				break;
			default:
				break;
			}

		}
	}

	// Shows the progress views (isGone) or the button with the given text and background
	private void setViewIsGone(boolean isGone, int text, int drawable) {
		if (isGone) {
			progressBarpercent.setVisibility(View.VISIBLE);
			bookDownload.setVisibility(View.GONE);
			bookDownload.setClickable(false);
		} else {
			progressBar.setVisibility(View.GONE);
			progressBarstop.setVisibility(View.GONE);
			progressBarpercent.setVisibility(View.GONE);
			bookDownload.setClickable(true);
			bookDownload.setVisibility(View.VISIBLE);
			bookDownload.setText(text);
			bookDownload.setBackgroundResource(drawable);
		}
	}

	/*
	 * 监听下载安装卸载
	 */
	class InstallBroadCastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts without a package_name extra or for another book, and refreshes
			// by re-querying state rather than reading the action.
			String packageStr = intent
					.getStringExtra("package_name");
			DLog.d("devtrace",
					packageStr + " : " + intent.getAction());
			if (packageStr != null && bookInfo != null
					&& packageStr.equals(bookInfo.getPackageName())) {
				setDownloadInfo(packageStr);
			}

		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.detail_download) {
			if (!Util.checkNetworkValid(this)) {
				return;
			}
			if (bookInfo == null || bookInfo.getPackageName() == null
					|| bookInfo.getPackageName().equals("")) {
				return;
			}

			downloadInfo = downloadManager.queryDownload(packageName);
			if (downloadInfo != null) {
				// Finished and installed opens the book, finished only installs it, and error
				// re-adds the same record. Waiting, downloading and other states do nothing.
				if (downloadInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH
						&& softwareManager.getSoftwaresMap().containsKey(
								packageName)) {
					softwareManager.openEbook(bookInfo.getPackageName(), this);
				} else if (downloadInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH) {
					softwareManager.installApp(DownloadManager.shareInstance(),
							downloadInfo);
				} else if (downloadInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_ERROR) {
					if (Util.checkNetworkValid(this)) {
						downloadManager.addDownload(downloadInfo);
					}

				}
			} else {

				int state = softwareManager
						.getSoftwareCurStateByPackageName(packageName);
				switch (state) {
				case EbookSoftManager.NO_INSTALL:
					if (Util.checkNetworkValid(this)) {
						// A new download is built from bookInfo and logged as the action suffixed
						// with -12, with vid added only when one was recorded.
						downloadManager.addDownload(bookInfo.toDownloadInfo());
						// 数据采集
						if (vId != -1) {
							DataCollectManager.addRecord(action + "-12",
									"app_id", bookInfo.getId(), "setup_flag",
									"0", "vid", vId + "");
						} else {
							DataCollectManager.addRecord(action + "-12",
									"app_id", bookInfo.getId(), "setup_flag",
									"0");
						}
					}
					break;

				case EbookSoftManager.INSTALLED:
					softwareManager.openEbook(bookInfo.getPackageName(), this);
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Gets the action from DataCollectManager and records it once per activity, with app_id when
	 * bookInfo exists and vid only when its vId is not -1.
	 */
	private void sentDataCollection() {
		if (!isDatacollect) {
			action = DataCollectManager.getAction(this, DataCollectManager.ACTION_INFOMATION);
			DLog.i("devtrace", "详情ACTION：" + action);
			if (bookInfo != null) {
				if (bookInfo.getvId() != -1) {
					vId = bookInfo.getvId();
					DataCollectManager.addRecord(action, "app_id",
							bookInfo.getId(), "vid", vId + "");
					DLog.i("devtrace", "详情vId：" + vId);
				} else {
					DataCollectManager.addRecord(action, "app_id",
							bookInfo.getId());
				}
			} else {
				DataCollectManager.addRecord(action);
			}
			isDatacollect = true;
		}
	}

	/**
	 * Each starter sets ACTION, one identifying extra and the collection action; init reads the
	 * identifying extras.
	 */
	public static void startEbookDetail(Context context, EbookInfo bookInfo,
			String action) {
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.putExtra("EBOOKINFO", bookInfo);
		intent.putExtra(DataCollectManager.DATACOLLECT_ACTION, action);
		context.startActivity(intent);
	}

	public static void startEbookDetailForPackageName(Context context,
			String packageName, String action) {
		Intent intent = new Intent();
		// Only this starter adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
		// activity from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(ACTION);
		intent.putExtra("PACKAGENAME", packageName);
		intent.putExtra(DataCollectManager.DATACOLLECT_ACTION, action);
		context.startActivity(intent);
	}

	public static void startEbookDetailForBookId(Context context,
			String bookId, String action) {
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.putExtra("BOOKID", bookId);
		intent.putExtra(DataCollectManager.DATACOLLECT_ACTION, action);
		context.startActivity(intent);
	}
}
