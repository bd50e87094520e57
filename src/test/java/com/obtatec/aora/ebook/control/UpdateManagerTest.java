/*
 * Tests UpdateManager and MarketUpdateNet against the market server. The cases are a check that
 * finds version 1.1 and opens the update dialog, a download that fails against a closed port and
 * completes once a server listens there, and the raw check answers for the newer, latest and
 * unreachable cases. downUrl() and updateNowInstalls() are public and static so
 * EbookAboutActivityTest reuses them. updateNowInstalls taps OK and follows the download through
 * notification 6794 to the installer, comparing the file size with target/stub-files.
 */
package com.obtatec.aora.ebook.control;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.update.UpdateDialogActivity;
import com.obtatec.aora.ebook.module.UpdateInfo;
import com.obtatec.aora.ebook.net.MarketUpdateNet;
import com.zenvotra.base.net.HttpRequest;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import marketstub.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The MAIN_URL of a server that is down: a local port nothing listens on. */
	public static String downUrl() throws Exception {
		// The socket is closed on return, so the port was free a moment ago and nothing listens on
		// it afterwards.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/market";
		}
	}

	/** Taps "update now": the new APK downloads with notifications, ends in "tap to install" and goes to the installer. */
	public static void updateNowInstalls(Activity dialog) {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's package manager gives the app a stock adaptive icon, not a bitmap
		dialog.findViewById(R.id.btn_ok).performClick();
		// A one-slot array holds the intent the polling lambda takes off the queue.
		Intent[] install = new Intent[1];
		// The first activity started within 10 s is the installer, opened when the download ends.
		assertTrue(Host.idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file has the same length as the server's APK, so the whole file arrived.
		assertEquals(new File("target/stub-files/com.obtatec.aora.ebook-2.apk").length(),
				new File(install[0].getData().getPath()).length());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(6794);
		assertEquals("下载完成,可点击安装", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		try {
			// This sends the tap on the finished notification; the checked exception becomes an
			// AssertionError because the helper declares none.
			n.contentIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The tap opens the installer a second time.
		assertTrue(Host.idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
	}

	@Test
	public void silentCheckOffersTheNewVersionAndUpdates() throws Exception {
		Host.network(true);
		Host.server();
		// When the server has a newer version, this one-argument check starts UpdateDialogActivity
		// by itself.
		UpdateManager.getInstance().checkUpdate(app);
		Intent[] next = new Intent[1];
		assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(UpdateDialogActivity.class.getName(), next[0].getComponent().getClassName());
		UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, next[0]).setup().get();
		assertEquals("发现新版本：易书城 1.1", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("1.1 版：书架支持连载提示，下载更稳定。", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		updateNowInstalls(dialog);
		// Tapping update also closes the dialog.
		assertTrue(dialog.isFinishing());
	}

	/** "Update now" again after a download that failed part way resumes it from the part kept. */
	@Test
	public void updatingAgainAfterAFailedDownloadResumesIt() throws Exception {
		Host.network(true);
		String down = downUrl();
		File apk = new File("target/stub-files/com.obtatec.aora.ebook-2.apk");
		// The offer is built by hand with the APK's real size but a URL on the closed port, so the
		// first download fails.
		Intent offer = new Intent(app, UpdateDialogActivity.class).putExtra(UpdateDialogActivity.KEY_APP_NAME, "易书城")
				.putExtra(UpdateDialogActivity.KEY_PACKAGE_NAME, app.getPackageName()).putExtra(UpdateDialogActivity.KEY_SIZE, apk.length())
				.putExtra("vn", "1.1").putExtra(UpdateDialogActivity.KEY_URL, down.replace("/market", "/files/" + apk.getName()));
		Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get().findViewById(R.id.btn_ok).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure shows up as the retry text on notification 6794.
		assertTrue(Host.idleUntil(() -> shadowOf(nm).getNotification(6794) != null && "下载失败,可点击重试".equals(
				shadowOf(nm).getNotification(6794).extras.getCharSequence(Notification.EXTRA_TEXT).toString()), 5000));
		// the part that had come before the failure
		Files.write(Paths.get(UpdateManager.getInstance().dm.queryDownload(app.getPackageName()).getPath()),
				Arrays.copyOf(Files.readAllBytes(apk.toPath()), 1000));
		// The server now listens on the same port the first attempt failed on, so the same URL
		// works.
		MarketServer back = new MarketServer(new URL(down).getPort());
		back.start();
		try {
			// A second dialog from the same offer. updateNowInstalls requires the final length to
			// equal the APK's, which would fail if the 1000 kept bytes sat in front of a full
			// second copy.
			updateNowInstalls(Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get());
		} finally {
			// The server is stopped in finally so the port is freed even when an assertion fails.
			back.stop();
		}
	}

	@Test
	public void answersOfTheUpdateCheckAndTheSilentBranches() throws Exception {
		Host.network(true);
		String url = Host.server();
		UpdateInfo query = UpdateInfo.getDefaultInstance(app);
		// Called directly, the check returns the parsed answer: version code 2, name 1.1, type 48,
		// and the URL and size of the server's APK, with no error text.
		UpdateInfo newer = MarketUpdateNet.checkUpdate(app, query, true);
		assertEquals(2, newer.versionCode);
		assertEquals("1.1", newer.versionName);
		assertEquals(48, newer.iType);
		assertEquals(url.replace("/market", "/files/com.obtatec.aora.ebook-2.apk"), newer.url);
		assertEquals(new File("target/stub-files/com.obtatec.aora.ebook-2.apk").length(), newer.size);
		assertNull(newer.erroInfo);

		// A query claiming version code 2 gets the latest-version error text and no URL.
		query.versionCode = 2;
		UpdateInfo latest = MarketUpdateNet.checkUpdate(app, query, true);
		assertEquals("已是最新版本", latest.erroInfo);
		assertNull(latest.url);
		// silently, "nothing newer" opens no screen
		UpdateManager.getInstance().checkUpdate(app, app.getPackageName(), "易书城", 2, true);
		assertTrue(Host.idleUntil(() -> UpdateManager.getInstance().task.getStatus() == AsyncTask.Status.FINISHED, 10000));
		assertNull(shadowOf(app).getNextStartedActivity());

		// This points requests at a closed port, so the direct check returns null.
		HttpRequest.init(app, downUrl());
		try {
			assertNull(MarketUpdateNet.checkUpdate(app, query, true));
			// silently, no answer opens no screen either
			UpdateManager.getInstance().checkUpdate(app);
			assertTrue(Host.idleUntil(() -> UpdateManager.getInstance().task.getStatus() == AsyncTask.Status.FINISHED, 10000));
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			// The working server is restored for later tests even if an assertion fails.
			Host.server();
		}
	}
}
