/*
 * Shows the shelf's books as grid cells and lets a long-pressed book be dragged onto a delete bar
 * to uninstall it or drop its download. A long press hides the cell, puts an enlarged floating
 * copy into its own window and slides the delete bar up from the bottom. onTouch then moves that
 * copy, and checkIsDelete flags choice mode once the finger reaches the bar. On release, choice
 * mode opens a confirm dialog and any other case slides the bar away. The shared fields for drag
 * position, animation state and choice mode are only valid between a long press and the release
 * that follows it.
 */
package com.obtatec.aora.ebook.gui.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.EbookSoftManager;
import com.obtatec.aora.ebook.gui.bookshelf.view.DownloadLayout;
import com.obtatec.aora.ebook.gui.download.AppStateConstants;
import com.obtatec.aora.ebook.gui.download.BucketListAdapter;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ShelfAdapter extends BucketListAdapter implements View.OnTouchListener {
	/**
	 * Caches the views of one cell. getItemViewHolder hands it out empty, and setItemInfo fills it
	 * the first time it sees a null icon.
	 */
	private static class DoubleViewHolder {
		public ImageView shadow;
		public ImageView icon;// 图书的icon
		public TextView appName;// 图书的名称
		public RelativeLayout mainLayout;// 整个item的布局
		public DownloadLayout downloadLayout;
	    public ImageView iconFlag;

		public void init(View baseView) {
			icon = (ImageView) baseView.findViewById(R.id.bookIconImageView);
			appName = (TextView) baseView.findViewById(R.id.bookName);
			mainLayout = (RelativeLayout) baseView.findViewById(R.id.itemLayout);
			downloadLayout = (DownloadLayout) baseView.findViewById(R.id.download_layout);
	        iconFlag = (ImageView) baseView.findViewById(R.id.soft_flag);
			shadow = (ImageView)baseView.findViewById(R.id.bookIconImageViewShadow);
		}
	}
	
	/**
	 * Called from getCount when the item count falls from a nonzero value to zero.
	 */
	public static interface OnCountChangeListener{
		void countToZero();
	}
		public static int animT = 150;// 拖动效果:图标放大、图标还原动画的执行时间

	/**
	 * After the first moves within the touch slop, pX and pY hold the finger's offset from the
	 * centre of the floating copy, so dragging keeps the same grip point.
	 */
	private int pY;// 手指touch时的Y偏移
	private int pX;// 手指touch时的X偏移

	private View dragView;// 拖动的整个view

	private Vibrator vibrator;// 手机震动器
	private WindowManager.LayoutParams windowParams;// 设置拖动view的参数
	private WindowManager windowManager;// windowManager用来控制被拖动的view
	private ImageView dragImageView;// 拖动view的imageView

	private boolean isPlayAnimation = true;// 开启图标放大/缩小动画,该参数用于辅助判断，只有isPlayAnimation为false后才会拖动启动
	private boolean isMove = false;// 判断图标拖动的初始移动

	private DisplayImageOptions ebookOptions;// 下载电子书的图片配置

	private DownloadManager downloadManager;

	private DoubleViewHolder holder;
	
	/**
	 * Filled by getLocationInWindow in startDrag and used to place the floating copy over the
	 * original cell.
	 */
	private int[] lastPosition;// 被拖动item在窗口中的位置
	private int[] dropFirstPosition;// 拖动view的初始位置

	private Button deleteButton;

	private int statusBarHeight;// 状态栏的高度
	private View deleteViewLayout;
	private Rect deleteRect;// 删除按钮区域
	private boolean isChoiceMode;// 处理删除模式
	private Animation pushInAnimation;// 动画
	private Animation pushOuTranslateAnimation;
	
	/**
	 * Count seen on the previous getCount call. It lets countToZero fire only on the step from
	 * nonzero to zero, not on every call that returns zero.
	 */
	private int lastCount;
	private OnCountChangeListener listener;

	public ShelfAdapter(Context ctx, ArrayList<EbookInfo> elements, ListView absListView) {
		super(ctx, elements, absListView);
		init();
	}
	// 获取元素个数
			@Override
			public int getCount() {
				int nowCount = super.getCount();
				if(elements != null && listener != null){
					// For example, counts of 3 then 0 fire the listener once, and a later 0 then 0
					// does not fire it again. If no listener is set, nothing fires, but lastCount
					// is still updated.
					if(lastCount != 0 && nowCount == 0){
						listener.countToZero();
					}
				}
				lastCount = nowCount;
				return nowCount;
			}
			
	/**
	 * The context must be an Activity, because the delete bar is added to it with addContentView.
	 * The bar is full-screen and stays GONE until a long press.
	 */
	public void init() {
		downloadManager = DownloadManager.shareInstance();// 获取下载管理对象

		ebookOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.bookshelf_defult)
				.showImageForEmptyUri(R.drawable.bookshelf_defult).showImageOnFail(R.drawable.bookshelf_defult)
				.cacheInMemory().cacheOnDisc().build();

		windowManager = (WindowManager) ctx.getSystemService(ctx.WINDOW_SERVICE);
		// 获取屏幕的显示参数
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);

		vibrator = (Vibrator) context.getSystemService(ctx.VIBRATOR_SERVICE);

		lastPosition = new int[2];
		dropFirstPosition = new int[2];
    	// Starts one own height below the bar's resting place and rises into view over 400 ms,
    	// slowing toward the end.
    	pushInAnimation = new TranslateAnimation(
    			Animation.RELATIVE_TO_SELF, 0,
    			Animation.RELATIVE_TO_SELF, 0,
    			Animation.RELATIVE_TO_SELF, 1,
    			Animation.RELATIVE_TO_SELF, 0
    			);
    	pushInAnimation.setInterpolator(new DecelerateInterpolator());
    	pushInAnimation.setDuration(400);
    	// Slides down by one own height over 1000 ms. cencelDeleteBook makes the layout GONE as
    	// it starts, so the bar no longer takes taps while it slides away.
    	pushOuTranslateAnimation = new TranslateAnimation(
    			Animation.RELATIVE_TO_SELF, 0,
    			Animation.RELATIVE_TO_SELF, 0,
    			Animation.RELATIVE_TO_SELF, 0,
    			Animation.RELATIVE_TO_SELF, 1
    			);
    	pushOuTranslateAnimation.setDuration(1000);
    	pushOuTranslateAnimation.setFillAfter(true);

    	deleteViewLayout = View.inflate(context,R.layout.delete_book_layout, null);
    	// The bar is added only once per adapter, so creating a second adapter on the same
    	// Activity adds a second bar.
    	Activity activity = (Activity) context;
    	activity.addContentView(deleteViewLayout, new WindowManager.LayoutParams(-1, -1));
    	deleteViewLayout.setVisibility(View.GONE);
    	deleteButton = (Button)deleteViewLayout.findViewById(R.id.deleteBookButton);
    	
    	// If the reflection lookup fails, statusBarHeight stays 0 and the floating copy is placed
    	// without the status bar offset.
    	getStateBarHeight();
	}

	@Override
	protected void setItemInfo(int position, EbookInfo ebookInfo, View baseView) {

		// holder is a shared field that each call overwrites, so it is only valid inside the
		// current call.
		holder = (DoubleViewHolder) baseView.getTag();

		if (holder.icon == null) {
			holder.init(baseView);
		}
		holder.shadow.setVisibility(View.GONE);
		holder.appName.setText(ebookInfo.getAppName());
		holder.appName.setVisibility(View.GONE);
		holder.icon.setLongClickable(true);
		// The last element is the add tile. Its click switches MainTabActivity to the recommend
		// tab, so ctx must be a MainTabActivity, and it cannot be long-pressed or dragged.
		if (position == getElements().size() - 1) {
			holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bookshelf_add));
			holder.downloadLayout.setVisibility(View.GONE);
			holder.iconFlag.setVisibility(View.GONE);
			holder.icon.setLongClickable(false);
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainTabActivity mainTabActivity = (MainTabActivity) ctx;
					mainTabActivity.recommendButton.setChecked(true);
				}
			});
		} else {
			DownloadInfo downloadInfo = ebookInfo.getDownloadInfo();
			// Progress is shown only for books that are not installed and have a download record.
			// Otherwise INVISIBLE keeps the space so cells stay the same size.
			if(!ebookInfo.isInstall()&&downloadInfo!=null){
				DLog.v("lung", "position ="+position+"---"+downloadInfo.getPercent());

				holder.downloadLayout.setVisibility(View.VISIBLE);
				holder.downloadLayout.setDownloadInfo(downloadInfo);
			} else {
				holder.downloadLayout.setVisibility(View.INVISIBLE);
			}
			// With no download record the icon comes from the manager's package-to-URL map. If the
			// map has no URL, the book name is shown as a text fallback under the stub image.
			if (downloadInfo == null) {
				String iconUrl = softwareManager.getSoftwaresIconUrlMap().get(ebookInfo.getPackageName());
				if (iconUrl == null) {
					holder.appName.setVisibility(View.VISIBLE);
				} else {
					holder.appName.setVisibility(View.GONE);
				}

				imageLoader.displayImage(softwareManager.getSoftwaresIconUrlMap().get(ebookInfo.getPackageName()), holder.icon,
						ebookOptions, imageLoadingListener);
			} else {
				imageLoader.displayImage(ebookInfo.getIconUrl(), holder.icon, ebookOptions, imageLoadingListener);
			}

			// Both the icon and the progress layout carry the EbookInfo as their tag, because the
			// click, long-click and delete handlers read the book from whichever view was touched.
			holder.icon.setTag(ebookInfo);
			holder.icon.setOnClickListener(onItemClickListener);
			holder.icon.setOnLongClickListener(onItemLongClickListener);
			holder.icon.setOnTouchListener(this);
			holder.downloadLayout.setTag(ebookInfo);
			holder.downloadLayout.setOnTouchListener(this);
			holder.downloadLayout.setOnLongClickListener(onItemLongClickListener);
	        // The series flag shows only when the book's package name is in
	        // BookshelfFragment.seriaBooksList, and it is hidden when that list is null.
	        if (BookshelfFragment.seriaBooksList != null
	                && BookshelfFragment.seriaBooksList.contains(ebookInfo.getPackageName())) {
	            holder.iconFlag.setVisibility(View.VISIBLE);
	        } else {
	            holder.iconFlag.setVisibility(View.GONE);
	        }
		}
	}

	@Override
	protected View getItemView() {
		return View.inflate(context, R.layout.bookshelf_item, null);
	}

	@Override
	protected Object getItemViewHolder() {
		// Returns an empty holder, and setItemInfo initialises it lazily once the cell view
		// exists.
		holder = new DoubleViewHolder();
		return holder;
	}

	@Override
	protected void setDownloadItemInfo(DownloadInfo info, View baseView) {
		// Updates only the progress display of one visible cell. If the cell has no holder yet, a
		// temporary one is built from its views.
		if(baseView != null){
			holder = (DoubleViewHolder) baseView.getTag();
			if(holder == null){
				holder = new DoubleViewHolder();
				holder.init(baseView);
			}
			holder.downloadLayout.setDownloadInfo(info);
		}
	}
	
	@Override
	protected void setViewInVisibility(View view) {
		super.setViewInVisibility(view);
	}
	/**
	 * 正常点击事件,启动电子书阅读器
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EbookInfo tag = (EbookInfo) v.getTag();
			// Opens only installed books, so a tap on a book that is still downloading does
			// nothing here.
			if (tag.isInstall()) {
				softwareManager.openEbook(tag.getPackageName(), context);
			}
		}
	};
	/**
	 * 拖动物品删除的事件
	 */
	private View.OnLongClickListener onItemLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			EbookInfo ebookInfo = (EbookInfo) v.getTag();

			// A finished download that is being installed cannot be dragged. The press is consumed
			// without showing the bar.
			if (ebookInfo.getDownloadInfo() != null) {
				if(ebookInfo.getDownloadInfo().getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH && EbookSoftManager.getInstance().isInstalling(ebookInfo.getPackageName()))
				return true;
			}
			
			// The hidden parent cell makes the book look lifted off the shelf, and onTouch makes
			// it visible again on release.
			showDeleteView();
			((View) v.getParent()).setVisibility(View.INVISIBLE);
			if (ebookInfo.getDownloadInfo() == null) {// 下载链接为空时,再从图标链接中去寻找
				startDrag(softwareManager.getSoftwaresIconUrlMap().get(ebookInfo.getPackageName()), (View) v.getParent());
			} else {
				startDrag(ebookInfo.getIconUrl(), (View) v.getParent());
			}
			// Stops the ListView from taking the gesture as a scroll, so the following move events
			// reach onTouch. onTouch allows interception again on up or cancel.
			listView.requestDisallowInterceptTouchEvent(true);
			// Consumed, so letting go over the same book does not also click it open.
			return true;
		}
	};

	/**
	 * 图标加载成功后显示阴影
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The shadow is a sibling of the icon, so it is found through the icon's parent and
			// shown only after a bitmap actually loads.
			if (loadedImage != null) {
				((View) view.getParent()).findViewById(R.id.bookIconImageViewShadow).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * 开启复制对象view的动画效果,放大动画
	 * 
	 * @param v
	 */
	protected void animateDragged(View v) {
		// Over animT ms the copy grows from 80% to full size around its centre and fades from 0.7
		// to 0.5 alpha. Fill-after keeps it at the end state.
		AnimationSet animSet = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(animT);
		AlphaAnimation alpha = new AlphaAnimation(0.7f, 0.5f);
		alpha.setDuration(animT);

		animSet.addAnimation(scale);
		animSet.addAnimation(alpha);
		animSet.setFillEnabled(true);// 使其可以控制填充效果
		animSet.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
		v.clearAnimation();
		v.startAnimation(animSet);
		animSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isPlayAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only after this point can onTouch move the copy, so a drag cannot start while
				// the copy is still growing.
				isPlayAnimation = false;
			}
		});
	}
	
	// 开始拖动,触发拖动事件
	private void startDrag(String imageSrc, View view) {

		// Removes any earlier floating copy first, so at most one drag window exists.
		releaseDrag();

		dragView = View.inflate(context, R.layout.drag_bookshelf_item, null);

		dragImageView = (ImageView) dragView.findViewById(R.id.ebookLayout);
		// The copy is 10% larger than the cell. For a 200×300 cell it is 220×330.
		dragImageView.setLayoutParams(new RelativeLayout.LayoutParams((int) (view.getWidth() * 1.1f), (int) (view.getHeight() * 1.1f)));
 
		imageLoader.displayImage(imageSrc, dragImageView, ebookOptions);

		view.getLocationInWindow(lastPosition);

		windowParams = new WindowManager.LayoutParams();
		windowParams.type = WindowManager.LayoutParams.TYPE_PHONE; 
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;

		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		 
		// Shifting left and up by 5% of the cell size centres the larger copy over the cell. For a
		// 200-pixel-wide cell at x=100, the copy goes to x=90. The y value also subtracts
		// statusBarHeight.
		windowParams.x = lastPosition[0]-(int) (view.getWidth() * 0.05f)  ;
		windowParams.y = lastPosition[1] - (int) (view.getHeight() * 0.05f)-statusBarHeight;
		// The starting spot is saved so onTouch can pin the copy there while the grow animation
		// runs and measure the grip offset from it.
		dropFirstPosition[0] = windowParams.x;
		dropFirstPosition[1] = windowParams.y;

		windowParams.alpha = 1.0f;

		windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		windowParams.format = PixelFormat.RGBA_8888; 

		windowManager.addView(dragView, windowParams);

		animateDragged(dragImageView);

		// Vibration failures are only logged, so the drag still starts.
		try {
			vibrator.vibrate(100);
		} catch (Exception e) {
			DLog.e("ShelfAdapter", "vibrator null error = " + e);
		}
	}

	/**
	 * Centres the copy on the raw finger position minus the grip offset. For example, with start
	 * x=90, width 220 and a first touch at rawX=240, pX is 240-90-110=40, and rawX=240 then gives
	 * x=240-40-110=90, so the copy does not jump.
	 */
	private void drag(int x, int y) {

		// 将复制的视图window事件参数更新,更新后进行用于绘制窗口显示拖动效果
		windowParams.x = x - pX - dragView.getWidth() / 2;
		windowParams.y = y - pY - dragView.getHeight() / 2;

		windowManager.updateViewLayout(dragView, windowParams);

		// Each move updates choice mode from the raw finger Y.
		checkIsDelete(y);
	}

	// 释放拖动,删除window view
	private void releaseDrag() {// 释放资源
		// The view is removed only when a window manager is present, and dragView is cleared so a
		// repeated release does nothing.
		if (dragView != null) {
			if (windowManager != null) {
				windowManager.removeView(dragView);
				dragView = null;
			}
		}
	}

	/**
	 * Movement threshold in pixels, compared with view-local coordinates from getX and getY.
	 */
	private int mTouchSlop = 3;
	int oldX = 0;
	int oldY = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Handles touches on both icons and progress layouts, but only acts while a floating copy
		// exists, that is after a long press.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			DLog.d("lung", "ACTION_DOWN");
			isMove = false;
			// A new press counts as animating until animateDragged reports the end, so no move is
			// handled before the copy appears.
			isPlayAnimation = true;
			oldX = (int) event.getX();
			oldY = (int) event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			if (dragView != null) {// 如果被拖动图层不为空
				// 判断动画是否播放完或则是否拖动超过滑动距离
				if (!isPlayAnimation) {
					// Once the finger has left the slop it keeps dragging until release, even if
					// it comes back within the slop.
					if (isMove) {
						drag((int) event.getRawX(), (int) event.getRawY());
					} else if (Math.abs(event.getX() - oldX) > mTouchSlop || Math.abs(event.getY() - oldY) > mTouchSlop) {
						isMove = true;
						drag((int) event.getRawX(), (int) event.getRawY());
					} else {
						// While the finger stays within the slop, the grip offset is recomputed
						// against the saved start position, so drag can later move the copy
						// without a jump.
						pX = (int) event.getRawX() - dropFirstPosition[0] - (dragView.getWidth() / 2);
						pY = (int) event.getRawY() - dropFirstPosition[1] - (dragView.getHeight() / 2);
					}
				} else {
					// During the grow animation the copy is held at its start position.
					windowParams.x = dropFirstPosition[0];
					windowParams.y = dropFirstPosition[1];
					windowManager.updateViewLayout(dragView, windowParams);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragView != null) {

				isMove = false;
				// isChoiceMode reflects the last move event, so a release outside the bar area
				// cancels the delete.
				if (isChoiceMode) {
					showDeleteDialog(v);
				} else {
					cencelDeleteBook();
				}
			
				((View) v.getParent()).setVisibility(View.VISIBLE);

				releaseDrag();
			}

			// Runs for every up or cancel, even when no drag was active.
			listView.requestDisallowInterceptTouchEvent(false);
			break;

		default:
			break;
		}
		// Returning false lets the view's own click and long-click handling still see each event.
		return false;
	}
	
	private void showDeleteView(){
		deleteViewLayout.setVisibility(View.VISIBLE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The bar area is the bottom 96 dp, rounded to pixels. On a 1920-pixel-tall screen with
		// density 3, its top is 1920-288=1632.
		int translateHeight = dm.heightPixels - (int) (96 * dm.density + 0.5f);
		// Only the top of this rectangle is read, in checkIsDelete.
		deleteRect = new Rect(0, translateHeight, -dm.widthPixels, dm.heightPixels);
		deleteViewLayout.startAnimation(pushInAnimation);
	}
	
	public void checkIsDelete(int raw_Y) {
		// Any raw Y at or below the bar's top counts, whatever the X. The button is shown pressed
		// as feedback while the finger is there.
		if (deleteRect != null && raw_Y >= deleteRect.top) {
			isChoiceMode = true;
			deleteButton.setPressed(true);
		} else {
			isChoiceMode = false;
			deleteButton.setPressed(false);
		}
	}

	public void showDeleteDialog(final View view) {
		// The bar is hidden at once without its slide animation, and the dialog takes over the
		// choice.
		deleteViewLayout.setVisibility(View.GONE);
		final View dialogView = View.inflate(context, R.layout.delete_dialog_layout, null);
		final Dialog dialog = new Dialog(context, R.style.deleteDialog);
		dialog.setCancelable(true);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		dialog.setContentView(dialogView, new WindowManager.LayoutParams(-1, -1));
		// The dialog fills the screen width, and a back press or outside tap goes through the
		// cancel listener below.
		dialog.getWindow().setLayout(dm.widthPixels, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				cencelDeleteBook();
				dialogInterface.dismiss();
			}
		});
		Button sureButton = (Button)dialogView.findViewById(R.id.sureButton);
		Button cencelButton = (Button)dialogView.findViewById(R.id.cancelButton);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// view is the icon or progress layout that received the release, so its tag is the
				// dragged book. With no tag, the handler only logs.
				EbookInfo ebookInfo = (EbookInfo) view.getTag();
				if (ebookInfo == null) {

					DLog.d("ShelfAdapter", "ebookInfo==null");

				} else {
					DownloadInfo downInfo = downloadManager.queryDownload(ebookInfo.getPackageName());
					// Installed books are uninstalled, but only if the package is still found on
					// the device.
					if(ebookInfo.isInstall()){
						DLog.d("ShelfAdapter", "卸载");
						if (softwareManager.getPackageInfoByPackageName(ebookInfo.getPackageName()) != null) {
							softwareManager.uninstallApk(ebookInfo.getPackageName());
						}
					}else if(downInfo != null && downInfo.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH && EbookSoftManager.getInstance().isInstalling(downInfo.getPackageName())){
						// A finished download that is being installed is left alone, and the
						// dialog still closes.
						DLog.e("ShelfAdapter", downInfo.toString() + "正在安装...不能删除");
					}else{
						DLog.d("ShelfAdapter", "删除下载任务");
						// Any other book has its download task stopped and then deleted. Each call
						// queries the record again by package name.
						downloadManager.stopDownload(downloadManager.queryDownload(ebookInfo.getPackageName()));
						downloadManager.deleteDownload(downloadManager.queryDownload(ebookInfo.getPackageName()));
					}
					// The refresh makes the shelf reflect the change, and clearing choice mode
					// makes the next drag start unflagged.
					dialog.dismiss();
					ShelfAdapter.this.notifyDataSetChanged();
					ShelfAdapter.this.isChoiceMode = false;
				}
			}
		});
		cencelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cencelDeleteBook();
				dialog.dismiss();
			}
		});
	}
	
	private void cencelDeleteBook(){
        deleteViewLayout.startAnimation(pushOuTranslateAnimation);
		deleteViewLayout.setVisibility(View.GONE);
        // Clearing choice mode here means a cancelled dialog or a release outside the bar never
        // carries a delete into the next drag.
        isChoiceMode = false;
	}
	
	//获取状态栏的高度
	private void getStateBarHeight(){
		try {
			// Reads the platform's internal status_bar_height resource id by reflection, then
			// resolves it to pixels for this device.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			// On failure statusBarHeight keeps its previous value, which is 0 when the adapter is
			// first created.
			DLog.e("ShelfAdapter", "get status bar height fail" + e);
			e.printStackTrace();
		}
	}
	
	public void setCountChangerListern(OnCountChangeListener mListener){
		// Only one listener is kept. A new one replaces the old, and null turns the callback off.
		this.listener = mListener;
	}
}
