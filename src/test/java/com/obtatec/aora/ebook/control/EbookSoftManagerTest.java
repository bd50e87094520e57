/*
 * Drives EbookSoftManager through downloads and package events and checks what the user sees.
 * started() polls the shadow application's queue of started activities and drops each intent that
 * does not match, so a test can wait for the next wanted screen by action or class name. The tests
 * cover handing a downloaded APK to the installer and offering a new download when the file is
 * missing or broken. They also cover installing with no screen when INSTALL_PACKAGES is granted,
 * the toast and broadcast for each result code the handler gets, the details button following
 * package events, and the icon check.
 */
package com.obtatec.aora.ebook.control;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.Constants;
import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.details.DetailsActivity;
import com.obtatec.aora.ebook.gui.view.ReDownloadDialogActivity;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Installing a downloaded book and following package events. */
@RunWith(RobolectricTestRunner.class)
public class EbookSoftManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is a shared singleton, so its maps and lists carry state from one test to the next.
	 */
	private final EbookSoftManager soft = EbookSoftManager.getInstance();

	@Before
	public void setUp() throws Exception {
		Host.network(true);
		Host.server();
	}

	/** The started activity of that action or class, waiting a little for it. */
	private Intent started(String what) {
		// A one-slot array lets the lambda hand its match back.
		Intent[] found = new Intent[1];
		Host.idleUntil(() -> {
			// Each poll drains the queue, and intents that do not match are lost, so a later call
			// cannot find them. If nothing matches within 3000 ms the result is null.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				// Implicit intents have no component, hence the null check before reading the
				// class name.
				if (what.equals(i.getAction()) || what.equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, 3000);
		return found[0];
	}

	@Test
	public void downloadedBookGoesToInstallerAndAMissingOneIsDownloadedAgain() throws Exception {
		DownloadInfo book = Host.downloadBook("com.ebookstub.book07");
		File apk = new File(book.getPath());
		// The download alone already opens the installer, with the file's URI and the APK MIME
		// type.
		Intent install = started(Intent.ACTION_VIEW);
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// With the file gone, installApp must show the re-download dialog instead of the
		// installer.
		apk.delete();
		soft.installApp(DownloadManager.shareInstance(), book);
		ReDownloadDialogActivity dialog = Robolectric.buildActivity(ReDownloadDialogActivity.class,
				started(ReDownloadDialogActivity.class.getName())).setup().get();
		assertEquals("软件包[大漠孤烟录]不存在,请重新下载", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.isFinishing());
		// State 3 together with the full size marks the download as finished again.
		assertTrue(Host.idleUntil(() -> book.getState() == 3 && apk.length() == book.getSize(), 5000));
		// The downloaded file must match, byte for byte, the server's file under
		// target/stub-files.
		assertArrayEquals(Files.readAllBytes(new File("target/stub-files", apk.getName()).toPath()), Files.readAllBytes(apk.toPath()));

		// a file the server serves broken: the app offers to download it again
		DownloadManager.shareInstance().addDownload(new DownloadInfo("青衫剑客", "com.ebookstub.book10",
				Host.server().replace("market", "files/com.ebookstub.book10.png"), null, 0, "1010", -1));
		assertEquals("软件包[青衫剑客]可能不兼容或已损坏!", started(ReDownloadDialogActivity.class.getName()).getStringExtra("MESSAGE"));
	}

	@Test
	public void withInstallPermissionABookInstallsSilentlyAndTheResultIsShown() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.INSTALL_PACKAGES);
		Constants.init(app);
		List<String> told = new CopyOnWriteArrayList<String>();
		// The receiver listens for both install broadcasts and records each one as "STATE
		// package_name", giving -1 and "null" for missing extras.
		IntentFilter filter = new IntentFilter(EbookSoftManager.AUTOINSTALL_OR_UNINSTALL_ACTION);
		filter.addAction(EbookSoftManager.ACTION_SOFTWARE_AUTO_FAIL);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				told.add(i.getIntExtra(EbookSoftManager.STATE, -1) + " " + i.getStringExtra("package_name"));
			}
		}, filter);
		String pkg = "com.ebookstub.book08";
		Host.downloadBook(pkg);
		// A broadcast of state 0 with no package name, the manager no longer installing, and no
		// activity started together show the book was installed without the installer screen.
		assertTrue(Host.idleUntil(() -> told.contains("0 null") && !soft.isInstalling(pkg), 5000));
		assertNull(shadowOf(app).getNextStartedActivity());

		// the results ApkInstallUtil reports: failures show a toast and tell the lists, success tells the details screen
		told.clear();
		String[] toasts = { "手机/sd卡空间不足，自动安装失败", "软件包不完整，请重新下载！", "自动安装失败", "自动安装失败" };
		int[] codes = { -4, 1, 3, 2 };
		for (int k = 0; k < codes.length; k++) {
			// Each code goes to the manager's handler with the package name in the message data.
			Message msg = soft.handler.obtainMessage(codes[k]);
			msg.getData().putString("packageName", pkg);
			msg.sendToTarget();
			// This only lets the main looper run for 100 ms, since the predicate never holds.
			Host.idleUntil(() -> false, 100);
			// Toast texts pair by index with the codes: -4 gets the storage message, 1 the
			// incomplete-package one, and 3 and 2 the plain failure.
			assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
		}
		// Codes -4, 1 and 3 each broadcast their own code as STATE with no package name; code 2
		// broadcasts STATE -1 with the package name.
		assertEquals("[-4 null, 1 null, 3 null, -1 " + pkg + "]", told.toString());
	}

	@Test
	public void installedAndRemovedBooksFollowOnTheOpenScreen() throws Exception {
		String pkg = "com.ebookstub.book09";
		DownloadInfo book = Host.downloadBook(pkg);
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("PACKAGENAME", pkg))
				.setup().get();
		Button button = (Button) details.findViewById(R.id.detail_download);
		// For a downloaded but not yet installed book, the button reads install.
		assertTrue(Host.idleUntil(() -> "安装".equals(button.getText().toString()), 5000));

		Host.installBook(pkg, "万古神帝传");
		// The package-added event turns the label into read and adds the book to the manager's
		// installed map.
		Host.packageEvent(Intent.ACTION_PACKAGE_ADDED, pkg);
		assertTrue(Host.idleUntil(() -> "阅读".equals(button.getText().toString()), 3000));
		assertTrue(soft.getSoftwaresMap().containsKey(pkg));
		button.performClick();
		// Reading starts that action in the book's own package and appends the book to the end of
		// the last-read list.
		assertEquals(pkg, started("com.obtatec.aora.market.intent.action.ebook").getComponent().getPackageName());
		List<EbookInfo> lastRead = soft.getLastReadBookInfos();
		assertEquals(pkg, lastRead.get(lastRead.size() - 1).getPackageName());

		shadowOf(app.getPackageManager()).deletePackage(pkg);
		Host.packageEvent(Intent.ACTION_PACKAGE_REMOVED, pkg);
		// After removal the label goes back to download, and the book leaves the installed map,
		// the download records, the disk and the last-read list.
		assertTrue(Host.idleUntil(() -> "下载".equals(button.getText().toString()), 3000));
		assertFalse(soft.getSoftwaresMap().containsKey(pkg));
		assertNull(DownloadManager.shareInstance().queryDownload(pkg));
		assertFalse(new File(book.getPath()).exists());
		for (EbookInfo e : soft.getLastReadBookInfos()) {
			assertNotEquals(pkg, e.getPackageName());
		}
	}

	/** The icon check: a book gone from the system is passed over, and the stock adaptive icon is saved as a picture. */
	@Test
	public void iconCheckPassesOverAGoneBookAndSavesTheIconsOfTheOthers() throws Exception {
		Host.installBook("com.ebookstub.book01", "星河剑主");
		Host.installBook("com.ebookstub.book02", "烟雨江南旧梦");
		// Both books are loaded while both are installed, so the check below meets a book the
		// package manager no longer has.
		soft.initLocalEbook();
		shadowOf(app.getPackageManager()).deletePackage("com.ebookstub.book01");
		// The check must not fail on the deleted book01.
		soft.checkAllPackageIcon();
		// The icon is saved as the package name, an underscore and 0, under apkImageIcon in the
		// cache directory, and must not be empty.
		assertTrue(new File(app.getCacheDir(), "apkImageIcon/com.ebookstub.book02_0.png").length() > 0);
	}
}
