package com.obtatec.aora.ebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvotra.base.net.HttpRequest;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import marketstub.MarketServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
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
