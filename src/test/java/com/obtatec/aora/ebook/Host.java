package com.obtatec.aora.ebook;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadListener;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.net.DetailsNet;
import com.zenvotra.base.net.HttpRequest;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import marketstub.MarketServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** The device's part that Robolectric leaves out: a connected network, and time passing on the main looper. */
public final class Host {
	private static MarketServer server;

	/** Starts the market server of stubs/ once on a free port, and points the app's HttpRequest at it. */
	public static String server() throws Exception {
		if (server == null) {
			server = new MarketServer(0);
			server.start();
		}
		String url = "http://127.0.0.1:" + server.getPort() + "/market";
		HttpRequest.init(RuntimeEnvironment.getApplication(), url);
		return url;
	}

	/** Connects Wi-Fi, or leaves no active network. */
	public static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = null;
		if (connected) {
			ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
					true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(ni, "mTypeName", "WIFI");
		}
		shadowOf(cm).setActiveNetworkInfo(ni);
	}

	/** Installs a book package as the book APKs of stubs/ declare it: an activity with the ebook action and category. */
	public static void installBook(String pkg, String label) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		ActivityInfo reader = new ActivityInfo();
		reader.name = "android.app.Activity";
		reader.packageName = pkg;
		reader.applicationInfo = pi.applicationInfo;
		IntentFilter filter = new IntentFilter("com.obtatec.aora.market.intent.action.ebook");
		filter.addCategory("com.obtatec.aora.market.intent.category.EBOOK");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(pi);
		pm.addOrUpdateActivity(reader);
		pm.addIntentFilterForActivity(new ComponentName(pkg, reader.name), filter);
	}

	/** The system tells the receivers of the manifest (SoftwareReceiver) that a package came or went. */
	public static void packageEvent(String action, String pkg) {
		Intent event = new Intent(action, Uri.parse("package:" + pkg));
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(event)) {
			r.onReceive(RuntimeEnvironment.getApplication(), event);
		}
	}

	/** Downloads a book of the server with the app's DownloadManager, as its download buttons do, until the app is told of its end. */
	public static DownloadInfo downloadBook(String pkg) {
		DownloadInfo info = DetailsNet.getDetailsByPackageName(pkg).toDownloadInfo();
		boolean[] ended = new boolean[1];
		DownloadListener l = new DownloadListener() {
			public void onStateChange(int state, DownloadInfo i) {
				ended[0] |= state >= 3 && i == info;
			}

			public void onProgress(int progress, DownloadInfo i) {
			}

			public void onTaskCountChanged(int count, DownloadInfo i) {
			}
		};
		DownloadManager.shareInstance().registerDownloadListener(l);
		DownloadManager.shareInstance().addDownload(info);
		idleUntil(() -> ended[0], 5000);
		DownloadManager.shareInstance().unregisterDownloadListener(l);
		return info;
	}

	/** Runs the main looper, letting real time pass for the background threads, until done holds. */
	public static boolean idleUntil(BooleanSupplier done, long millis) {
		for (long t = 0; t < millis; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}
}
