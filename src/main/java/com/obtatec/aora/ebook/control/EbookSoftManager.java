/*
 * Keeps a singleton registry of ebook apps on the device, keyed by package name, and drives their
 * install, uninstall, launch and icon caching. init must run before other methods that use the
 * context or the maps; it fills the registry from installed activities, registers the download
 * listener and registers a receiver for install and uninstall broadcasts. When a download
 * finishes, the APK is either queued for automatic install, with the result coming back through
 * handler, or opened in the system installer. Install and uninstall broadcasts update softwaresMap
 * and are rebroadcast as add and delete actions. Opening an ebook records it in a persisted list
 * of at most four recently read apps.
 */
package com.obtatec.aora.ebook.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvotra.base.datacollect.DataCollectUtil;
import com.zenvotra.base.util.ApkInstallUtil;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.Constants;
import com.obtatec.aora.ebook.gui.download.AppStateConstants;
import com.obtatec.aora.ebook.gui.view.ReDownloadDialogActivity;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EbookSoftManager{
	private final String TAG = "EbookSoftManager";
	
	private Context mContext ;
	/**
	 * Package name to EbookInfo. initLocalEbook and install broadcasts fill it; any entry present
	 * counts as INSTALLED.
	 */
	private HashMap<String, EbookInfo> softwaresMap ;
	/**
	 * Package names handed to the auto-installer. An entry is added when a finished download is
	 * queued and removed when handler receives the result.
	 */
	private List<String> installIngList ;
	protected DownloadManager manager = null;
	private BootReceiver receiver;
	/**
	 * Recently opened ebooks, newest at the end. After init it is never null, and it is saved to
	 * the cache under LAST_READ_BOOK after every change.
	 */
	private List<EbookInfo> lastReadBookInfos;
	private static EbookSoftManager ebookSoftManager = null;
	/**
	 * State codes put in the STATE extra of the AUTOINSTALL_OR_UNINSTALL_ACTION broadcast.
	 */
	public static final int NO_INSTALL = 1;
	public static final int INSTALLED = 2;
	public static final int UPDATE = 3;
	public static final int UNINSTALLED = 4;
	public static final String DOWNLOADINFO = "DOWNLOADINFO";
	public static final String STATE = "STATE";
	public static final String AUTOINSTALL_OR_UNINSTALL_ACTION = "com.obtatec.aora.ebook.AutoInstallReceiver";
	public static final String ACTION_INSTALLED_SOFTWARE = "com.obtatec.aora.ebook.action.ACTION_INSTALLED_SOFTWARE";
	public static final String ACTION_UNINSTALLED_SOFTWARE = "com.obtatec.aora.ebook.action.ACTION_UNINSTALL_SOFTWARE";
	
	public static final String ACTION_SOFTWARE_DELETE = "com.obtatec.aora.ebook.action.ACTION_SOFTWARE_DELETE";
	public static final String ACTION_SOFTWARE_ADD = "com.obtatec.aora.ebook.action.ACTION_SOFTWARE_ADD";
	public static final String ACTION_SOFTWARE_UPDATE = "com.obtatec.aora.ebook.action.ACTION_SOFTWARE_UPDATE";
	public static final String ACTION_SOFTWARE_AUTO_FAIL = "com.obtatec.aora.ebook.action.ACTION_SOFTWARE_AUTO_FAIL";
	public ApkInstallUtil autoInstallUtil = null;
	private DownloadListener downloadListener = null;
	private final String LAST_READ_BOOK = "lastRead";
	public static final String ICON_URL_CACHE = "icon_url_cache"; // 应用图标url缓存
	private HashMap<String, String> softwaresIconUrlMap = null;
	private String cachePath; // File存放地址

	/**
	 * Reloads the map from the cache file on every call and replaces the field. If nothing is
	 * cached, it returns a new empty map.
	 */
	public HashMap<String, String> getSoftwaresIconUrlMap() {
		softwaresIconUrlMap = (HashMap<String, String>) CacheDataManager
				.getInstance().getCacheDataToFile(mContext, ICON_URL_CACHE);
		if (softwaresIconUrlMap == null) {
			softwaresIconUrlMap = new HashMap<String, String>();
		}
		return softwaresIconUrlMap;
	}

	/**
	 * Stores the map and writes it straight to the cache file, so the next getter call reads it
	 * back.
	 */
	public void setSoftwaresIconUrlMap(
			HashMap<String, String> softwaresIconUrlMap) {
		this.softwaresIconUrlMap = softwaresIconUrlMap;
		CacheDataManager.getInstance().saveCachDataToFile(mContext,
				ICON_URL_CACHE, softwaresIconUrlMap);
	}

	/**
	 * Lazily created singleton with no context yet. Callers must call init before any method that
	 * touches mContext, softwaresMap or lastReadBookInfos.
	 */
	public static EbookSoftManager getInstance() {
		if (ebookSoftManager == null) {
			ebookSoftManager = new EbookSoftManager();
		}
		return ebookSoftManager;
	}
	
	public List<EbookInfo> getLastReadBookInfos() {
		return lastReadBookInfos;
	}

	public void init(Context context) {
		// The application context is kept because the receiver and activity launches outlive any
		// single caller.
		this.mContext = context.getApplicationContext();
		softwaresMap = new HashMap<String, EbookInfo>();
		installIngList = new ArrayList<String>();
		autoInstallUtil = ApkInstallUtil.getInstance(context);
		// The listener must exist before it is passed to registerDownloadListener just below.
		initListener();
		manager = DownloadManager.shareInstance();
		manager.registerDownloadListener(downloadListener);
		// Needs mContext and softwaresMap, which were set above.
		initLocalEbook();
		lastReadBookInfos = (List<EbookInfo>) CacheDataManager.getInstance()
				.getCacheDataToFile(mContext, LAST_READ_BOOK);
		if(lastReadBookInfos == null){
			lastReadBookInfos = new ArrayList<EbookInfo>();
		}
		receiver = new BootReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_INSTALLED_SOFTWARE);
		filter.addAction(ACTION_UNINSTALLED_SOFTWARE);
		mContext.registerReceiver(receiver, filter);
		// Used by checkAllPackageIcon to build icon URLs, so that method depends on init.
		cachePath = context.getCacheDir().getPath();

	}
	private void initListener() {
		// 初始化注册下载监听
		downloadListener = new DownloadListener() {
			@Override
			public void onStateChange(int state, DownloadInfo kdlInfo) {
				// 3: 下载完成
				if(state == AppStateConstants.APP_DOWNLOAD_STATE_FINISH){
					DLog.d("lung", "下载完成 l"+kdlInfo.getName());
					// With auto-install on, the package is marked as installing, state 0 is
					// broadcast and a background install is queued. Otherwise UPDATE is broadcast
					// and the installer UI is opened.
					if(Constants.canAutoInstall){
						DLog.d("lung", "begin auto Install"+state);
						installIngList.add(kdlInfo.getPackageName());
						sentBroadCast(0,kdlInfo);
						autoInstallTask(kdlInfo);
					}else{
						sentBroadCast(UPDATE,kdlInfo);
						installApp(DownloadManager.shareInstance(),kdlInfo);
					}
					// Records setup_flag 2 for the finished download, whichever install path was
					// taken.
					DataCollectManager.addRecord("",
							"setup_flag",
							"2", "app_id",
							kdlInfo.getSoftId() + "");
				}
			}
			@Override
			public void onProgress(int progress, DownloadInfo downloadInfo) {
			}
			@Override
			public void onTaskCountChanged(int taskCount, DownloadInfo info) {

			}
		};
	}
	
	public boolean isInstalling(String packageName){
		return installIngList.contains(packageName);
	}
	
	public void autoInstallTask(DownloadInfo kdlInfo){
		// The installer reports back through handler with a Bundle key "packageName" and a result
		// code in msg.what.
		autoInstallUtil.addInstallAPKTask(kdlInfo.getPath(), handler, kdlInfo.getPackageName());
	}
	
	/**
	 * kdlInfo may be null, as in the uninstall path with no download record.
	 */
	private void sentBroadCast(int state,DownloadInfo kdlInfo){
    	DLog.d("lung", "Installed state is" + state);
		Intent i = new Intent();
		i.setAction(AUTOINSTALL_OR_UNINSTALL_ACTION);
		i.putExtra(DOWNLOADINFO, kdlInfo);
		i.putExtra(STATE, state);
		mContext.sendBroadcast(i);
	}
	

	/**
	 * Receives results from ApkInstallUtil. A message without a packageName, or for a package with
	 * no download record, is ignored, and installIngList keeps that package.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String packageName = data.getString("packageName");
			if (packageName != null) {
				DownloadInfo kdlInfo = DownloadManager.shareInstance()
						.queryDownload(packageName);
				if (kdlInfo != null) {
	            	int cmd = msg.what;
	            	DLog.d("lung", "Installed state is" + cmd);
					// Code 2 is rebroadcast as ACTION_SOFTWARE_AUTO_FAIL. Any other code shows the
					// install-failed toast and is forwarded as the STATE of the broadcast. Both
					// branches then clear the installing mark.
					if (cmd != 2) {
						AppStateConstants.showToastWhenInstallFailed(mContext, msg.what);
						sentBroadCast(cmd, kdlInfo);
	                }else{
	                	Intent i = new Intent();
	        			i.setAction(EbookSoftManager.ACTION_SOFTWARE_AUTO_FAIL);
	        			i.putExtra("package_name", packageName);
	        			mContext.sendBroadcast(i);
						DLog.i(TAG, "二次转播自动安装失败的广播！！！");
	                }
					installIngList.remove(kdlInfo.getPackageName());
				}
			}
		}
	};
	
	
	/**
	 * Handles the two actions registered in init, for install and uninstall.
	 */
	private class BootReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DLog.i(TAG, "BootReceiver,onReceive - action:" + intent.getAction());
			if (intent.getAction().equals(ACTION_INSTALLED_SOFTWARE)) {
				DLog.i(TAG, "安装软件广播！！");
				String packageName = intent.getStringExtra("install_data");
				// Strips everything up to the first colon. For example, "package:com.a.b" becomes
				// "com.a.b".
				packageName = getPackageName(packageName);

				DownloadInfo kdownLoadInfo = DownloadManager.shareInstance().queryDownload(packageName);
				// Only packages that have a download record are added, so apps installed by other
				// means are ignored here.
				if (kdownLoadInfo != null) {
					if ((packageName == null) || ("".equals(packageName.trim()))) {
						return;
					}
					// The entry carries only the package name; unlike initLocalEbook, it sets no
					// app name or install flag.
					EbookInfo newSoftwareInfo = new EbookInfo();
					newSoftwareInfo
							.setPackageName(packageName);
					softwaresMap.put(packageName, newSoftwareInfo);
					DLog.i(TAG, "添加软件信息成功！");
					
					PackageInfo packageInfo = getPackageInfoByPackageName(packageName);
					// Stays 0 when the package info cannot be read, and that 0 is what gets
					// recorded as cpversion.
					int versionCode = 0;
					if (packageInfo != null)
						versionCode = packageInfo.versionCode;
					DataCollectManager.addRecord("", "setup_flag",
							"1",
							"app_id", kdownLoadInfo.getSoftId(),
							"cpversion", String.valueOf(versionCode));
					
					Intent i = new Intent();
					i.setAction(ACTION_SOFTWARE_ADD);
					i.putExtra("package_name", packageName);
					context.sendBroadcast(i);
					DLog.i(TAG, "二次转播有软件安装成功的广播！！！");
					// Queries the download again, so the INSTALLED broadcast carries the current
					// record.
					sentBroadCast(EbookSoftManager.INSTALLED,DownloadManager.shareInstance().queryDownload(packageName));
				}
				
			} else if (intent.getAction().equals(
					ACTION_UNINSTALLED_SOFTWARE)) {
				DLog.i(TAG, "卸载软件广播！！");
				String packageName = intent
						.getStringExtra("uninstall_data");
				packageName = getPackageName(packageName);
				// The entry is removed even if it was never in the map. If a download record
				// exists it is deleted; otherwise UNINSTALLED is broadcast with null info.
				softwaresMap.remove(packageName);
				DownloadInfo downloadInfo = DownloadManager.shareInstance()
						.queryDownload(packageName);
				if (downloadInfo != null) {
					DownloadManager.shareInstance().deleteDownload(downloadInfo);
				} else {
					sentBroadCast(EbookSoftManager.UNINSTALLED,null);
				}
				Intent i = new Intent();
				i.setAction(ACTION_SOFTWARE_DELETE);
				i.putExtra("package_name", packageName);
				context.sendBroadcast(i);
				// Finds the last matching index and removes only that entry. The list is saved
				// even when nothing was removed.
				int m = -1;
				for (int k = 0; k < lastReadBookInfos.size(); k++) {
					if(lastReadBookInfos.get(k).getPackageName().equals(packageName)){
						m = k;
					}
				}
				if(m != -1){
					lastReadBookInfos.remove(m);
				}
				CacheDataManager.getInstance().saveCachDataToFile(mContext, LAST_READ_BOOK,lastReadBookInfos);
			}
		}
	}

	/**
	 * Lists activities that answer the custom ebook action and category, and keys each one by its
	 * app's package name. An app with several such activities ends up as a single entry, because
	 * later puts overwrite earlier ones.
	 */
	public void initLocalEbook() {
		Intent mainIntent = new Intent("com.obtatec.aora.market.intent.action.ebook");// 得到所有的软件
		mainIntent.addCategory("com.obtatec.aora.market.intent.category.EBOOK");
		PackageManager packageManager = mContext.getPackageManager();
		List<ResolveInfo> resolveInfoList = packageManager
				.queryIntentActivities(mainIntent, 0);
		if (resolveInfoList == null) {
			return;
		}
		for (int i = 0; i < resolveInfoList.size(); i++) {// 将所有软件信息放入map
			ResolveInfo resolveInfo = resolveInfoList.get(i);
			EbookInfo ebookInfo = new EbookInfo();
			ebookInfo.setPackageName(resolveInfo.activityInfo.applicationInfo.packageName);
			ebookInfo.setAppName(resolveInfo.activityInfo.applicationInfo
					.loadLabel(packageManager).toString());
			ebookInfo.setInstall(true);
			softwaresMap.put(ebookInfo.getPackageName(),
					ebookInfo);
		}
	}
	
	public HashMap<String, EbookInfo> getSoftwaresMap() {
		return softwaresMap;
	}

	// 已安装返回2，否则返回1
	public int getSoftwareCurStateByPackageName(String packageName) {
		if (softwaresMap != null && softwaresMap.get(packageName) != null) {
			return INSTALLED;
		} else {
			return NO_INSTALL;
		}
	}

	private String getPackageName(String repackageName) {
		// If there is no colon, indexOf gives -1, so the substring starts at 0 and the whole
		// trimmed string is kept.
		return repackageName.substring(repackageName.indexOf(":") + 1,
				repackageName.length()).trim();
	}

	/**
	 * Returns null for packages not in the map; otherwise it converts the stored EbookInfo.
	 */
	public DownloadInfo getDownloadInfoByPackageName(String packageName) {
		DownloadInfo downLoadInfo = null;
		EbookInfo softwareInfo = softwaresMap
				.get(packageName);
		if (softwareInfo != null) {
			downLoadInfo = softwareInfo.toDownloadInfo();
		}
		return downLoadInfo;
	}

	/**
	 * A missing file leads to the re-download dialog, but only if the download record still exists
	 * and is finished; otherwise it is just logged. An existing file goes on to validation and
	 * install.
	 */
	public void installApp(DownloadManager manager, DownloadInfo kdlInfo) {
		String path = kdlInfo.getPath();
		final File file = new File(path);
		if(!file.exists()){
			DLog.e(TAG, "path ="+path);
				DownloadInfo task = manager.queryDownload(kdlInfo
						.getPackageName());
				if (task != null
						&& task.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH) {
					showReDownload(kdlInfo, "软件包[" + task.getName()
							+ "]不存在,请重新下载");
				} else {
					DLog.e(TAG, "安装时任务被del when installing"
							+ kdlInfo.getName() + "---"
							+ kdlInfo.getPackageName() + "---" + path);
				}
		} else {
			installLocalApk(path,kdlInfo);
		}
	}
	
	private void installLocalApk(String path,DownloadInfo kdlInfo){
		DownloadManager manager = DownloadManager.shareInstance();

		final File file = new File(path);
		// An archive the package manager cannot parse leads to the same re-download dialog, with a
		// message saying the package may be incompatible or damaged.
		if (!validateApkFile(mContext,path)) {
			DownloadInfo task = manager.queryDownload(kdlInfo.getPackageName());
			if (task != null
					&& task.getState() == AppStateConstants.APP_DOWNLOAD_STATE_FINISH) {
				showReDownload(kdlInfo, "软件包[" + task.getName()
						+ "]可能不兼容或已损坏!");
			} else {
				DLog.e(TAG, "安装时任务 不兼容del when installing "
						+ kdlInfo.getName() + "---"
						+ kdlInfo.getPackageName() + "---" + path);
			}
		} else { 
			
          // For the four listed model codes, the package installer activity is targeted explicitly
          // and failures are only logged. Every other device uses a plain ACTION_VIEW and lets the
          // system pick a handler.
          String MobleTypeString = DataCollectUtil.getValue("m");
        	  DLog.v("lung", "MobleTypeString = "+MobleTypeString);
        	  if(MobleTypeString.equals("GN205")||MobleTypeString.equals("GN105")||MobleTypeString.equals("GN109")||MobleTypeString.equals("GN210")){
        		  try { 
        			  DLog.v(TAG, "jump to install view2---"+kdlInfo.getName()+"---"+kdlInfo.getPackageName()+"---" + path);
        			  Intent intent = new Intent(); 
        			  intent.setAction(Intent.ACTION_VIEW); 
        			  // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
        			  // the application context, not from an activity.
        			  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        			  intent.setClassName("com.android.packageinstaller",  
        					  "com.android.packageinstaller.PackageInstallerActivity"); //此处设置安装程序的路径
        			  intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
        			  mContext.startActivity(intent);
        			  } 
        		  catch (Exception e) { 
        			  DLog.e(TAG, e);
        			  }
        		 }else { 
        			 DLog.v(TAG, "jump to install view1---"+kdlInfo.getName()+"---"+kdlInfo.getPackageName()+"---" + path); 
        			 Intent i = new Intent(Intent.ACTION_VIEW);
        			 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        			 i.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        			 mContext.startActivity(i); 
        			 }
		}
	}
	
	private boolean validateApkFile(Context context, String fileName) {
		PackageManager pm = context.getPackageManager();
		// Parses the file as an APK without installing it; null means it could not be parsed.
		PackageInfo pkg = pm.getPackageArchiveInfo(fileName,
				PackageManager.GET_ACTIVITIES);
		return pkg != null;
	}

	public void showReDownload(DownloadInfo info, String errInfo) {
		// NEW_TASK is needed because mContext is the application context. The dialog gets the
		// download info and the message to show.
		Intent i = new Intent(mContext, ReDownloadDialogActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(DOWNLOADINFO, info);
		i.putExtra("MESSAGE", errInfo);
		mContext.startActivity(i);
	}

	public void checkAllPackageIcon() {
		PackageManager packageManager = mContext.getPackageManager();
		// The loop iterates a shallow clone so that receiver updates to softwaresMap cannot
		// disturb it. The EbookInfo objects are shared, though, so the version and icon URL set
		// below land in the live map.
		HashMap<String, EbookInfo> nowHashMap = (HashMap<String, EbookInfo>) getSoftwaresMap().clone();
		Iterator<Map.Entry<String, EbookInfo>> itrator = nowHashMap.entrySet().iterator();
 		while(itrator.hasNext()){
	 		Map.Entry<String, EbookInfo> entry = itrator.next();
	 		EbookInfo kdlsoft = entry.getValue();
			PackageInfo packageInfo = null;
			try {
				packageInfo = packageManager.getPackageInfo(kdlsoft.getPackageName(), PackageManager.GET_SIGNATURES);
			} catch (Exception e) {
				DLog.e(TAG, "checkAllPackageIcon()#exception", e);
				continue;
			}
			kdlsoft.setCurVersionCode(packageInfo.versionCode);
			String url = "file://" + cachePath + "/apkImageIcon/" + kdlsoft.getPackageName() + "_" + packageInfo.versionCode + ".png";
			kdlsoft.setIconUrl(url);
			checkPackageIcon(mContext, kdlsoft.getPackageName(), packageInfo.versionCode);
		}
		// Clears only the clone; softwaresMap is untouched.
		nowHashMap.clear();
	}

	private void checkPackageIcon(Context context, String packageName,
			int versionCode) {

		String cachePath = context.getCacheDir().getPath();
		File file = new File(cachePath + "/apkImageIcon/");
		File imageFile = new File(file, packageName + "_" + versionCode
				+ ".png");
		// mkdir creates only the last folder, which is enough because the cache dir already
		// exists.
		if (!file.exists()) {
			file.mkdir();
		}
		// The version code is part of the file name, so an updated app gets a new icon file while
		// an existing file is reused as is.
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
				ApplicationInfo applicationInfo = context
						.getPackageManager().getApplicationInfo(packageName,
								0);

				Drawable drawable = context.getPackageManager()
						.getApplicationIcon(applicationInfo);
				saveIconToCache(drawable, imageFile);
			} catch (Exception e) {
				DLog.e(TAG, "checkLocalIcon()#Exception=", e);
			}
		}
	}

	// 将应用图标保存为本地PNG图片
	private void saveIconToCache(Drawable icon, File imageFile)
			throws IOException {
		FileOutputStream fos = null;
		try {
			Bitmap bitmap = null;
			try {
				bitmap = toBitmap(icon);
				fos = new FileOutputStream(imageFile);
				// PNG is lossless, so the quality value 90 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			} catch (Exception e) {
				DLog.e(TAG, "saveIconToCache()#保存本地安装应用图标时出现异常=", e);
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					DLog.e(TAG, "saveIconToCache()#Exception=", e);
				}
			}
		}
	}
	
	/**
	 * An icon that is not a BitmapDrawable, such as an adaptive icon, is drawn into a bitmap of its
	 * own size.
	 */
	static Bitmap toBitmap(Drawable icon) {
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		// Intrinsic sizes are -1 for drawables with no size, and createBitmap rejects sizes below
		// 1, so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
				Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		return bitmap;
	}

	public void openEbook(String packageName,Context context){
		// An empty or null package name does nothing.
		if(TextUtils.isEmpty(packageName)){
			return;
		}
		try {
			Intent mainIntent = new Intent("com.obtatec.aora.market.intent.action.ebook");// 得到所有的软件
			mainIntent.addCategory("com.obtatec.aora.market.intent.category.EBOOK");
			PackageManager packageManager = context.getPackageManager();
			// Re-queries the ebook activities instead of using softwaresMap, so an app launches
			// only if it still answers the ebook intent.
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
			if (resolveInfoList == null) {
				return;
			}
			for (int i = 0; i < resolveInfoList.size(); i++) {// 查找包名匹配的软件并打开
				ResolveInfo resolveInfo = resolveInfoList.get(i);
				if (resolveInfo.activityInfo.applicationInfo.packageName.equals(packageName)) {
					// Launches the first matching activity and records it as last read only after
					// startActivity succeeds. Any exception is logged.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mainIntent.setClassName(packageName, resolveInfo.activityInfo.name);
					context.startActivity(mainIntent);
					saveToLastReadCache(packageName);
					break;
				}
			}
		} catch (Exception e) {
			DLog.e(TAG, "openSoft##error" + e);
		}
	}
	
	//存一份最近阅读的电子书信息
	private void saveToLastReadCache(String packageName){
		// An ebook already in the list is moved to the end. A new one evicts index 0 once the list
		// holds four or more entries. For example, opening E with [A,B,C,D] gives [B,C,D,E], and
		// opening B gives [A,C,D,B].
		int m = -1;
		for (int k = 0; k < lastReadBookInfos.size(); k++) {
			if(lastReadBookInfos.get(k).getPackageName().equals(packageName)){
				m = k;
			}
		}
		if(m == -1){
			if(lastReadBookInfos.size() >= 4){
				lastReadBookInfos.remove(0);
			}
		}else{
			lastReadBookInfos.remove(m);
		}
		// Adds the map's entry for the package, which is null if the package is not in
		// softwaresMap.
		lastReadBookInfos.add(softwaresMap.get(packageName));
		CacheDataManager.getInstance().saveCachDataToFile(mContext, LAST_READ_BOOK,lastReadBookInfos);
	}
	
	/**
	 * 实现卸载软件的方法
	 */
	public void uninstallApk(String packageName) {
		// Opens the system uninstall screen. softwaresMap is not changed here; the receiver
		// removes the entry when ACTION_UNINSTALLED_SOFTWARE arrives.
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(uninstallIntent);
	}
	
	/**
	 * 获取PackageInfo
	 */
	public PackageInfo getPackageInfoByPackageName(String packageName){
		// Returns null after logging if the package is not installed; flags 0 ask for basic info
		// only.
		PackageManager pm = mContext.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName,0);
		} catch (PackageManager.NameNotFoundException e) {
			DLog.e(TAG, "getPackageInfoByPackageName()#Exception=", e);
		}
		return packageInfo;
	}
}
