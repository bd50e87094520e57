/*
 * Tests EbookLoginAndRegister, the launch screen, through its timed hand-off to MainTabActivity.
 * The tests also cover caching a splash image URL from the server and an entry counter in
 * MarketPreferences that gates an update check. Two more cover an unreachable server and leaving
 * with back. Time is advanced by idling the main looper. app and pref persist across tests, so
 * each test first sets the network, server, counter and splash URL it relies on.
 */
package com.obtatec.aora.ebook.gui.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.MarketPreferences;
import com.obtatec.aora.ebook.control.UpdateManager;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.obtatec.aora.ebook.gui.update.UpdateDialogActivity;
import com.zenvotra.base.net.HttpRequest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EbookLoginAndRegisterTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MarketPreferences pref = MarketPreferences.getInstance(app);

	/** Launches the app from its icon and lets the splash pass; returns the screen it starts. */
	private Intent launch() {
		Activity splash = Robolectric.buildActivity(EbookLoginAndRegister.class).setup().get();
		// 1700 ms is just past the hand-off, which the first test pins between 1600 and 1700 ms.
		ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void splashCachesImageThenOpensTabsAfterDelay() throws Exception {
		Host.network(true);
		String url = Host.server();
		pref.setIntoMarketTimes(0);
		pref.setSplashUrl(null);
		Activity splash = Robolectric.buildActivity(EbookLoginAndRegister.class).setup().get();
		assertNotNull(splash.findViewById(R.id.loginbg).getBackground());
		// At 1600 ms no screen has started yet, and 100 ms more must start MainTabActivity. The
		// splash delay therefore falls in (1600, 1700] ms.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Host.idleUntil(() -> pref.getSplashUrl() != null, 3000));
		// The expected URL is the server URL with "/market" replaced by "/files/" plus the SPLASH
		// name from the data file.
		assertEquals(url.replace("/market", "/files/" + data().getString("SPLASH")), pref.getSplashUrl());
		// This launch raises the counter from 0 to 1.
		assertEquals(1, pref.getIntoMarketTimes());
		// The next launch shows the cached splash image instead of the bundled one.
		ImageView next = Robolectric.buildActivity(EbookLoginAndRegister.class).setup().get().findViewById(R.id.loginbg);
		assertTrue(Host.idleUntil(() -> next.getDrawable() != null, 3000));
		// The next launch shows the cached image as the drawable and no background, the reverse of
		// the first launch.
		assertNull(next.getBackground());
	}

	@Test
	public void silentUpdateCheckFromThirdEntry() throws Exception {
		Host.network(true);
		Host.server();
		// Starting from 1, the first launch raises the counter to 2 and starts no update task. The
		// second launch leaves it at 2 and opens UpdateDialogActivity.
		pref.setIntoMarketTimes(1);
		// UpdateManager is a shared instance, so its task is cleared to keep other tests from
		// affecting this check.
		UpdateManager.getInstance().task = null;
		assertEquals(MainTabActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(2, pref.getIntoMarketTimes());
		assertNull(UpdateManager.getInstance().task);
		launch();
		assertEquals(2, pref.getIntoMarketTimes());
		Intent[] dialog = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, since a lambda can only
		// capture effectively final locals.
		assertTrue(Host.idleUntil(() -> (dialog[0] = shadowOf(app).getNextStartedActivity()) != null
				&& dialog[0].getComponent().getClassName().equals(UpdateDialogActivity.class.getName()), 3000));
		assertEquals(data().getJSONObject("UPDATE").getString("VERSION_NAME"), dialog[0].getStringExtra("vn"));
	}

	@Test
	public void serverDownStillOpensTabsAndKeepsSplash() {
		Host.network(false);
		// The market URL points at a local port the test does not serve, so every request fails.
		HttpRequest.init(app, "http://127.0.0.1:1/market");
		pref.setSplashUrl("http://127.0.0.1:1/files/old.png");
		assertEquals(MainTabActivity.class.getName(), launch().getComponent().getClassName());
		// The condition is never true, so this idles the full 500 ms and lets the failed request
		// finish before the URL check.
		Host.idleUntil(() -> false, 500);
		assertEquals("http://127.0.0.1:1/files/old.png", pref.getSplashUrl());
	}

	@Test
	public void backOnTheSplashLeavesTheApp() {
		Host.network(false);
		HttpRequest.init(app, "http://127.0.0.1:1/market");
		Activity splash = Robolectric.buildActivity(EbookLoginAndRegister.class).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// Back is pressed at 500 ms, before the 1600 ms hand-off. Idling past the delay afterwards
		// must start no screen.
		splash.onBackPressed();
		ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Reads and parses the stub data file as UTF-8 on every call.
	 */
	static JSONObject data() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/market-data.json")), "UTF-8"));
	}
}
