/*
 * Checks a market service for a newer build of an app, shows a dialog chosen from the answer, and
 * downloads and installs the update while keeping one status notification current. init must run
 * first, because it sets the context, the DownloadManager, the notification manager and the
 * broadcast receiver that the other methods use. checkUpdate stores the package and app name in
 * shared fields and runs CheckTask to query MarketUpdateNet off the main thread; doResult then
 * picks the dialog. startDownload adds or resumes a DownloadManager task. Its listener turns each
 * state change into the notification, and tapping the error or finish notification sends a tokened
 * broadcast back to the receiver, which retries or installs.
 */
package com.obtatec.aora.ebook.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;

import com.zenvotra.base.datacollect.DataCollectUtil;
import com.zenvotra.base.net.HttpRequest;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.download.AppStateConstants;
import com.obtatec.aora.ebook.gui.update.AboutUpdateDialogActivity;
import com.obtatec.aora.ebook.gui.update.UpdateDialogActivity;
import com.obtatec.aora.ebook.module.UpdateInfo;
import com.obtatec.aora.ebook.net.MarketUpdateNet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class UpdateManager{

	/**
	 * Both names are overwritten by init and by every checkUpdate call; CheckTask and doResult
	 * read them when the result arrives, so a second check started before the first ends changes
	 * the names stamped on the first result.
	 */
	private String appName = ""; //应用名  
	private String pkgName = ""; //包名  
	
	String TAG = "UpdateManager";
	
	private static UpdateManager instance;
	public static final String ACTION_BROACAST = "com.obtatec.aora.ebook.control.UpdateManager.broadcast";
	private static final String EXTRA_TOKEN = "token";
	/**
	 * Made once per instance, so once per process for the singleton; the receiver drops any
	 * broadcast without this value, including taps on notifications built by an earlier process.
	 */
	private final String broadcastToken = UUID.randomUUID().toString();
	
	/**
	 * Holds only the latest CheckTask; a new check replaces the reference without cancelling the
	 * previous task.
	 */
	public CheckTask task;
	
	Context context;
	DownloadManager dm;
	HttpRequest http;
	
	
	private UpdateManager(){
		
	}
	
	/**
	 * Each call builds a new DownloadManager over the "update.db" store and registers another
	 * receiver on c, so it belongs before any check or download.
	 */
	public void init(Context c){
		context = c;
		dm = new DownloadManager();
		dm.init(c, "update.db", "ebook/downloadBook");
		dm.registerDownloadListener(upDownListener);
		notifyManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		regBroadcastReceiver();
		try {
            PackageManager manager = c.getPackageManager();
			pkgName = context.getPackageName();
            PackageInfo pkgInfo = manager.getPackageInfo(c.getPackageName(), 0);
            appName = (String) manager.getApplicationLabel(pkgInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(TAG, "UpdateManager(Context context)", e);
        }
		
	}
	
	/**
	 * Lazy creation with no locking; the first caller creates the shared instance.
	 */
	public static UpdateManager getInstance(){
		if(instance == null){
			instance = new UpdateManager();
		}
		return instance;
	}
	
	public void checkUpdate(Context c) {
		// Checks silently: hideChecking is true, so only an iType 48 result opens a dialog.
		checkUpdate(c, c.getPackageName(), c.getString(R.string.app_name), DataCollectUtil.getVersionCode(), true);
	}

	/**
	 * 发起更新请求
	 * @param context       应用上下文    
	 * @param pkgName       应用包名
	 * @param appName		应用名
	 * @param nowVerCode	应用版本号
	 * @param hideChecking	是否提示网络请求等待
	 */
	public void checkUpdate(Context context, String pkgName, String appName, int nowVerCode, boolean hideChecking) {
		this.pkgName = pkgName;
		this.appName = appName;
		// Starts from the default query and overrides only name, package and the version being
		// compared.
		UpdateInfo queryParam = UpdateInfo.getDefaultInstance(context);
		queryParam.appName = appName;
		queryParam.packageName = pkgName;
		queryParam.versionCode = nowVerCode;
		task = new CheckTask(context, hideChecking);
		task.execute(queryParam);
	}

	/**
	 * Same as the five-argument overload, but the handler gets the loading message before the
	 * request (only when not hidden) and the finish message after every run, hidden or not.
	 */
	public void checkUpdate(Context context, String pkgName, String appName,
			int nowVerCode, boolean hideChecking,final Handler handler,int loading,int finish) {
		this.pkgName = pkgName;
		this.appName = appName;
		UpdateInfo queryParam = UpdateInfo.getDefaultInstance(context);
		queryParam.appName = appName;
		queryParam.packageName = pkgName;
		queryParam.versionCode = nowVerCode;
		task = new CheckTask(context, hideChecking,handler,loading,finish);
		task.execute(queryParam);
	}

	
	
    /**
     * 启动下载任务
     * @param appName     应用名
     * @param packageName 应用包名
     * @param url 应用下载地址
     * @param size 应用大小
     * @param itype 更新类型
     */
    public void startDownload(String appName, String packageName, String url, long size, int itype){
	
		try {
			// This is the version of the installed package, not the new one. It keys the icon
			// cache file and the data record. If packageName is not installed, the exception is
			// caught below and nothing is downloaded.
			int vercode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
	
			String cachePath = context.getCacheDir().getPath();
			// Kept in the field as well; saveIconToCache writes the same path, e.g. package
			// com.a.b at version 12 gives cache/apkImageIcon/com.a.b_12.png.
			iconFile = new File(cachePath + "/apkImageIcon/" + packageName +"_"+ vercode + ".png");
			if(!iconFile.exists()){
				ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
				Drawable d = context.getPackageManager().getApplicationIcon(applicationInfo);
				saveIconToCache(context, d, packageName, vercode);
			}
			// Stored as a file URI in any new DownloadInfo, so the icon is read from the cache
			// rather than the package.
			String iconPath = "file://" + iconFile.getPath();
			DownloadInfo info = dm.queryDownload(packageName);
	
			// If a record exists but its file is gone, the download is restarted. If it finished
			// (state 3), it installs at once and returns without a data record. A stopped or failed
			// one resumes.
			if(info != null){
				if(! new File(info.getPath()).exists()){
					dm.reDownloadLostedFinishedTask(info);
				}else{
					if(info.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH){
						//检查到已经下载完,则立即进行安装
						EbookSoftManager.getInstance().installApp(dm, info);
						return;
					}
					dm.addDownload(info);
				}
			}else{
				DownloadInfo downloadInfo = new DownloadInfo(appName, packageName, url,iconPath, size, "", 0);
				dm.addDownload(downloadInfo);
			}
			// Type 48 is logged as "60-1" and any other type as "60-2", each with the installed
			// version code.
			if(itype == 48)
				DataCollectManager.addRecord("60-1","setup_flag", "0", "cpversion", vercode+"");
			else
				DataCollectManager.addRecord("60-2","setup_flag", "0", "cpversion", vercode+"");
		} catch (Exception e) {
			 // An exception before addDownload, such as a failed icon write, leaves no task
			 // queued.
			 DLog.e(TAG, "UpdateManager()#Exception=", e);
		}
	}

    File iconFile;
    /**
     * Any exception propagates to the catch in startDownload. An icon that is not a
     * BitmapDrawable is drawn into a bitmap.
     */
    private void saveIconToCache(Context context, Drawable iconDrawable, String packageName, int curVersionCode) throws IOException{
		FileOutputStream os = null;
		try {
			Bitmap bitmap = EbookSoftManager.toBitmap(iconDrawable);

			String cachePath = context.getCacheDir().getPath();

			File cacheDirFile = new File(cachePath + "/apkImageIcon/");
			File iconFile = new File(cacheDirFile, packageName +"_"+ curVersionCode+".png");

			if(!cacheDirFile.exists()){
				// mkdir creates only the last directory; its parent comes from getCacheDir.
				cacheDirFile.mkdir();
			}

			if(!iconFile.exists()){
				iconFile.createNewFile();
			}

			os = new FileOutputStream(iconFile);
			// PNG is lossless, so the quality argument of 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
			os.flush();
		}finally{
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
				    DLog.e(TAG, "saveIconToCache()#Exception=", e);
				}
			}
		}
	}

    /**
     * Free external space in bytes, keeping four blocks back: 4096-byte blocks with 1000 available
     * give 4096 × 996 = 4,079,616. With fewer than four blocks free the result is negative.
     */
    private long getRemaindSpace() {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		File file = new File(sdcard);
		StatFs statFs = new StatFs(file.getPath());
		long availableSpare = statFs.getBlockSize()
				* (statFs.getAvailableBlocks() - 4L);

		return availableSpare;
	}

    
    /**
     * The constructor chosen fixes whether a handler is told about start and finish; loading and
     * finish are message codes the caller defines.
     */
    public class CheckTask extends AsyncTask<UpdateInfo,Integer,UpdateInfo>{
		  boolean isHide = false;
		  Handler handler = null;
		  Context context;
		  int loading = 0;
		  int finish =0;
		public CheckTask(Context c,boolean isHide){
			context = c;
			this.isHide = isHide;
		}

		public CheckTask(Context c, boolean isHide,final Handler handler,int loading,int finish) {
			context = c;
			this.isHide = isHide;
			this.handler = handler;
			this.loading = loading;
			this.finish = finish;
		}

		@Override
		protected void onPreExecute() {
			if(!isHide &&handler!=null)
			handler.sendEmptyMessage(loading);
			// Clears the outer flag at the start of every check.
			isShortup = false;
			super.onPreExecute();
		}

		@Override
		protected UpdateInfo doInBackground(UpdateInfo... info) {
			
			// A missing query falls back to the default instance.
			if(info == null || info[0] == null){
				info = new UpdateInfo[1];
				info[0] = UpdateInfo.getDefaultInstance(context);
			}
			UpdateInfo newInfo = MarketUpdateNet.checkUpdate(context, info[0],isHide);
			if(newInfo != null){
				// The reply's name and package are replaced with the shared fields, so dialogs
				// show the latest checkUpdate arguments.
				newInfo.appName = appName;
				newInfo.packageName = pkgName;
			}
			
			return newInfo;
		}

		@Override
		protected void onPostExecute(UpdateInfo result) {
			super.onPostExecute(result);
			// The finish message goes out before the result is handled, so the caller can close
			// its waiting state first.
			if(handler!=null)handler.sendEmptyMessage(finish);
			if(!isCancelled())
			{
				doResult(result,isHide);
			}
			
		}

		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	  }
    
    public boolean isShortup=false;
    
    /**
     * Null means a network error; a non-empty erroInfo means no update; otherwise an update
     * exists. A visible check shows the state in AboutUpdateDialogActivity, while a hidden one
     * acts only on type 48 and otherwise just logs.
     */
    private void doResult(UpdateInfo result, final boolean isHide){
		if(result == null){
			if(!isHide){
				// FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be an
				// Activity.
				Intent intent =new Intent(context, AboutUpdateDialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(AboutUpdateDialogActivity.KEY_UPDATE_STATE, AboutUpdateDialogActivity.UPDATE_STATE_NET_ERRO);
				context.startActivity(intent);
			}
		}else{
			String erro = result.erroInfo;
			if(erro!=null && !erro.equals("")){
				if(!isHide){
					Intent intent =new Intent(context, AboutUpdateDialogActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(AboutUpdateDialogActivity.KEY_UPDATE_STATE, AboutUpdateDialogActivity.UPDATE_STATE_NO);
					context.startActivity(intent);
				}
			}
			else{
				
				if(!isHide){
					Intent i = new Intent(context, AboutUpdateDialogActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra(AboutUpdateDialogActivity.KEY_UPDATE_STATE, AboutUpdateDialogActivity.UPDATE_STATE_YES);
					i.putExtra(AboutUpdateDialogActivity.KEY_UPDATE_RESULT, result);
					context.startActivity(i);
				}
				else{
					// Only in a hidden check does type 48 open UpdateDialogActivity directly, with
					// the fields startDownload needs.
					if(result.iType == 48){
						Intent i = new Intent(context, UpdateDialogActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra(UpdateDialogActivity.KEY_APP_NAME, appName);
						i.putExtra(UpdateDialogActivity.KEY_PACKAGE_NAME, pkgName);
						i.putExtra(UpdateDialogActivity.KEY_URL, result.url);
						i.putExtra(UpdateDialogActivity.KEY_SIZE, result.size);
						i.putExtra(UpdateDialogActivity.KEY_TYPE, result.iType);
						// Description and version go under plain string keys rather than class
						// constants.
						i.putExtra("desc", result.desc);
						i.putExtra("vc", result.versionCode);
						i.putExtra("vn", result.versionName);
						context.startActivity(i);
					}
					else{
						DataCollectManager.addRecord("60-2");
					}
				}
				
			}
		}
		
	}
	
	private void regBroadcastReceiver(){
		IntentFilter filter = new IntentFilter(ACTION_BROACAST);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts without this instance's token are ignored, so only this instance's
				// own notifications act here.
				if(!broadcastToken.equals(intent.getStringExtra(EXTRA_TOKEN))){
					return;
				}
				// A missing state reads as 0 and matches neither case.
				int state = intent.getIntExtra("state", 0);
				switch(state){
				 // Tapping the failure notification queues the same task again.
				 case AppStateConstants.APP_DOWNLOAD_STATE_ERROR:{   //重试下载
					 DownloadInfo info = (DownloadInfo)intent.getSerializableExtra("info");
					dm.addDownload(info);
					 break;
				 }
				 // Installs only if the downloaded file is still on disk; otherwise it queues the
				 // task again.
				 case AppStateConstants.APP_DOWNLOAD_STATE_FINISH:{   //安装
							DownloadInfo info = (DownloadInfo)intent.getSerializableExtra("info");
							File f = new File(info.getPath());
					 if(f.exists()){
								EbookSoftManager.getInstance().installApp(dm, info);
					 }
					 else{
						 dm.addDownload(info);
					 }
					 break;
				 }
				}
			}
			
		};
		
		context.registerReceiver(receiver, filter);
	}
	
	/**
	 * One id for every notification, so each new state or progress step replaces the previous one.
	 */
	private final int NOTIFY_ID = 6794;
	/**
	 * All PendingIntents share this code with FLAG_UPDATE_CURRENT, so an error intent's extras are
	 * replaced by a later finish intent's; the action-less intents are a separate match.
	 */
	public static final int NOTIFY_REQUEST_CODE = 6980;
	private NotificationManager notifyManager;
	Notification notify;

	DownloadListener upDownListener = new DownloadListener() {
		
		@Override
		public void onTaskCountChanged(int taskCount, DownloadInfo info) {
			
		}
		
		@Override
		public void onStateChange(int state, DownloadInfo info) {
			// Downloading shows an indeterminate bar; the empty intent carries no action, so
			// tapping it reaches no receiver here.
			if(state == AppStateConstants.APP_DOWNLOAD_STATE_DOWNLOADING){
				Intent i = new Intent();
				PendingIntent pi = PendingIntent.getBroadcast(context, NOTIFY_REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = getNotifyBuilder(context);
				builder.setContentText("正在更新");
				builder.setContentTitle("易书城");
				 builder.setTicker("开始下载");
				 builder.setContentInfo("0%");
				 builder.setContentIntent(pi);
				 builder.setProgress(100, 0, true);
				 notify = builder.build();
				 notifyManager.notify(NOTIFY_ID, notify);
			}else if(state == AppStateConstants.APP_DOWNLOAD_STATE_ERROR){
				Intent i = new Intent(ACTION_BROACAST);
				// Limits the broadcast to this app's package.
				i.setPackage(context.getPackageName());
				i.putExtra("info", info);
				i.putExtra("state", state);
				i.putExtra(EXTRA_TOKEN, broadcastToken);
				PendingIntent pi = PendingIntent.getBroadcast(context, NOTIFY_REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = getNotifyBuilder(context);
				 builder.setContentText("下载失败,可点击重试");
				 builder.setContentTitle("易书城");
				 builder.setProgress(100, 0, true);
				 builder.setContentIntent(pi);
				 builder.setTicker("下载失败");
				 notify = builder.build();
				 notifyManager.notify(NOTIFY_ID, notify);
			}else if(state == AppStateConstants.APP_DOWNLOAD_STATE_FINISH){
				Intent i = new Intent(ACTION_BROACAST);
				i.setPackage(context.getPackageName());
				i.putExtra("info", info);
				i.putExtra("state", state);
				i.putExtra(EXTRA_TOKEN, broadcastToken);
				PendingIntent pi = PendingIntent.getBroadcast(context, NOTIFY_REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = getNotifyBuilder(context);
				builder.setContentText("下载完成,可点击安装");
				builder.setContentTitle("易书城");
				builder.setContentInfo("100%");
				 builder.setTicker("下载完成");
				 builder.setContentIntent(pi);
				 notify = builder.build();
				 notifyManager.notify(NOTIFY_ID, notify);
				 
				 // Installs at once as well; the notification stays so a later tap can install
				 // again.
				 File f = new File(info.getPath());
				 if(f.exists()){
					 EbookSoftManager.getInstance().installApp(dm, info);
				 }
			}else if(state == AppStateConstants.APP_DOWNLOAD_STATE_WAIT){
				Intent i = new Intent();
				PendingIntent pi = PendingIntent.getBroadcast(context, NOTIFY_REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = getNotifyBuilder(context);
				 builder.setContentText("下载等待中,请稍候");
				 builder.setContentTitle("易书城");
				 builder.setProgress(100, 0, true);
				 builder.setContentIntent(pi);
				 builder.setTicker("等待中");
				 notify = builder.build();
				 notifyManager.notify(NOTIFY_ID, notify);
			}else if(state == AppStateConstants.APP_DOWNLOAD_STATE_STOP){
				Intent i = new Intent();
				PendingIntent pi = PendingIntent.getBroadcast(context, NOTIFY_REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = getNotifyBuilder(context);
				 builder.setContentText("下载已停止");
				 builder.setContentTitle("易书城");
				 builder.setContentIntent(pi);
				 builder.setTicker("下载已停止");
				 notify = builder.build();
				 notifyManager.notify(NOTIFY_ID, notify);
			}
		}
		
		@Override
		public void onProgress(int progress, DownloadInfo info) {
			// Progress is posted as the message code, e.g. 37 for 37%, and the notification is
			// rebuilt on progressHandler's thread.
			progressHandler.sendEmptyMessage(progress);
		}
	};
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds UpdateManager, so that
	 * thread runs these updates.
	 */
	Handler progressHandler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 Intent i = new Intent();
				PendingIntent pi = PendingIntent.getBroadcast(context, NOTIFY_REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = getNotifyBuilder(context);
				 builder.setContentText("已下载:"+msg.what+"%");
				 builder.setContentTitle("易书城");
				 builder.setContentInfo(msg.what+"%");
				 // A determinate bar: what 37 fills 37 of 100, with "37%" as the content info.
				 builder.setProgress(100, msg.what, false);
				 builder.setContentIntent(pi);
				 notify = builder.build();
				 notifyManager.notify(NOTIFY_ID, notify);
				 super.handleMessage(msg);
		};
	};
	private NotificationCompat.Builder getNotifyBuilder(Context context) {
		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
		b.setSmallIcon(R.drawable.icon_notification);	//用一个id来设置icon
		// No default sound, vibration or light, so frequent progress updates stay silent.
		b.setDefaults( 0x00000000);
		return b;
	}
    
}
