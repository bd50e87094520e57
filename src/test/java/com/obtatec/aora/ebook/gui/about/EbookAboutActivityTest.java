/*
 * Tests the About screen reached from the main tab: it shows the version, dials the support number
 * and checks for updates. check() taps the check button, waits for the dialog the check starts,
 * and builds that AboutUpdateDialogActivity from the started intent. The update path ends in
 * UpdateManagerTest.updateNowInstalls. The other paths show a failed check as no network, with a
 * button to the system settings, and report the app as already up to date once its version code is
 * 2.
 */
package com.obtatec.aora.ebook.gui.about;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.UpdateManagerTest;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.obtatec.aora.ebook.gui.update.AboutUpdateDialogActivity;
import com.zenvotra.base.net.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EbookAboutActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps "check for update" and opens the result dialog the check starts. */
	private AboutUpdateDialogActivity check(EbookAboutActivity about) {
		about.findViewById(R.id.about_checkuodate).performClick();
		Intent[] next = new Intent[1];
		// The check has up to 10 s to start its result dialog, and by then the
		// about_checkuodate_true view must be hidden.
		assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(View.GONE, about.findViewById(R.id.about_checkuodate_true).getVisibility());
		return Robolectric.buildActivity(AboutUpdateDialogActivity.class, next[0]).setup().get();
	}

	@Test
	public void aboutShowsVersionDialsAndUpdates() throws Exception {
		Host.network(true);
		Host.server();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Selects the first tab and lets the main looper run the switch before the views are
		// searched.
		main.findViewById(R.id.radio0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View aboutIcon = null;
		// Several touchable views can carry title_about. The loop keeps the last one that is shown
		// and stays null if none is, which then fails at the click.
		for (View v : main.getWindow().getDecorView().getTouchables()) {
			aboutIcon = v.getId() == R.id.title_about && v.isShown() ? v : aboutIcon;
		}
		aboutIcon.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		EbookAboutActivity about = Robolectric.buildActivity(EbookAboutActivity.class, open).setup().get();
		// The label is V followed by the version name 1.0.
		assertEquals("V1.0", text(about, R.id.about_version));

		about.findViewById(R.id.about_tel).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());

		// The server offers 1.1, so the dialog shows it and the update can run through to the
		// installer.
		AboutUpdateDialogActivity dialog = check(about);
		assertEquals("发现新版本：易书城 1.1", text(dialog, R.id.dialog_title));
		assertEquals("1.1 版：书架支持连载提示，下载更稳定。", text(dialog, R.id.message));
		UpdateManagerTest.updateNowInstalls(dialog);
	}

	@Test
	public void noNetworkAndAlreadyLatest() throws Exception {
		Host.network(true);
		EbookAboutActivity about = Robolectric.buildActivity(EbookAboutActivity.class).setup().get();
		// This is set after the About screen is built, so the check's request goes to the closed
		// port.
		HttpRequest.init(app, UpdateManagerTest.downUrl());
		AboutUpdateDialogActivity dialog = check(about);
		// The dialog is already built, so the working server comes back in time for the second
		// check.
		Host.server();
		// Although the network is on, the unreachable server is reported as no network, and OK
		// becomes the settings button.
		assertEquals("网络未连接，请检查网络设置", text(dialog, R.id.message));
		assertEquals("设置网络", text(dialog, R.id.btn_ok));
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());

		// the app is at the server's newest version
		PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		// Raising the installed version code to 2, the server's newest, makes the next check
		// answer up to date.
		self.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(self);
		dialog = check(about);
		assertEquals("已经是最新版本!!", text(dialog, R.id.message));
		// The up-to-date dialog hides OK and leaves only quit.
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_ok).getVisibility());
		dialog.findViewById(R.id.btn_quit).performClick();
		assertTrue(Host.idleUntil(dialog::isFinishing, 1000));
	}
}
