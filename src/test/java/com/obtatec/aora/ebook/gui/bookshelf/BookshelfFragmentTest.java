/*
 * Tests the bookshelf tab of MainTabActivity. openShelf() sets up one installed book and two
 * downloaded ones, opens the tab, and waits until the list has the last-read header, the wanted
 * number of rows and a ready condition. item() then picks a cell of a row, counting rows from
 * after the header. The tests cover the order of cells, opening and long-pressing a book, and
 * dragging a download or an installed book onto the delete bar. They also cover retrying a failed
 * download from its cell and the adapter's rule of three books a row.
 */
package com.obtatec.aora.ebook.gui.bookshelf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.EbookSoftManager;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import marketstub.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The bookshelf tab: downloads and installed books three to a row, opening, the "add" slot. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFragmentTest {
	private static final String INSTALLED = "com.ebookstub.book01";
	private final EbookSoftManager soft = EbookSoftManager.getInstance();
	/**
	 * The controller is kept so a test can pause and resume the same activity.
	 */
	private ActivityController<MainTabActivity> controller;
	/**
	 * Set while waiting in openShelf, then read by item().
	 */
	private ListView shelf;

	/** Book01 installed, book02 and book04 downloaded, then the bookshelf tab. */
	private MainTabActivity openShelf() throws Exception {
		Host.network(true);
		Host.server();
		Host.installBook(INSTALLED, "星河剑主");
		soft.initLocalEbook();
		Host.downloadBook("com.ebookstub.book02");
		Host.downloadBook("com.ebookstub.book04");
		// The field is static, so a list left in it would carry over from earlier work; clearing
		// it starts the shelf with none.
		BookshelfFragment.seriaBooksList = null;
		// Three children: the header, the row of three books, and the row holding only the add
		// slot. Ready means the third cell's name is hidden and the first cell shows its
		// soft_flag.
		return openShelf(3, () -> item(0, 2, R.id.bookName).getVisibility() == View.GONE
				&& item(0, 0, R.id.soft_flag).getVisibility() == View.VISIBLE);
	}

	/** The bookshelf tab, once it shows the last-read header and rows - 1 rows of books. */
	private MainTabActivity openShelf(int rows, BooleanSupplier ready) {
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = controller.get();
		main.bookshelfButton.performClick();
		// The list is looked up again on each poll until it exists and has the wanted child count.
		assertTrue(Host.idleUntil(() -> (shelf = (ListView) main.findViewById(R.id.bookshelfListView)) != null
				&& shelf.getChildCount() == rows && ready.getAsBoolean(), 5000));
		return main;
	}

	/** A view of the book in column col of shelf row row (row 0 is the first after the last-read header). */
	private View item(int row, int col, int id) {
		// getChildAt counts the list's child views with the header first, hence row + 1; an id of
		// 0 returns the whole cell.
		View cell = ((ViewGroup) shelf.getChildAt(row + 1).findViewById(R.id.doubleHorizontalLayout)).getChildAt(col);
		return id == 0 ? cell : cell.findViewById(id);
	}

	@Test
	public void shelfListsBooksThreeToARowAndOpensAnInstalledOne() throws Exception {
		MainTabActivity main = openShelf();
		// row 0: the downloads, last first, then the installed book; row 1: the "add" slot
		assertEquals(View.VISIBLE, item(0, 0, R.id.download_layout).getVisibility());
		assertEquals(View.VISIBLE, item(0, 0, R.id.startInstall).getVisibility());
		assertEquals(View.VISIBLE, item(0, 0, R.id.soft_flag).getVisibility());
		assertEquals(View.GONE, item(0, 1, R.id.soft_flag).getVisibility());
		assertEquals(View.INVISIBLE, item(0, 2, R.id.download_layout).getVisibility());
		assertEquals(View.VISIBLE, item(0, 2, R.id.soft_flag).getVisibility());
		// The installed book's icon URL comes from the server's files path for that package.
		assertEquals(Host.server().replace("market", "files/" + INSTALLED + ".png"), soft.getSoftwaresIconUrlMap().get(INSTALLED));
		assertEquals(View.VISIBLE, item(1, 0, 0).getVisibility());

		// a long press let go on the same book opens nothing, and the delete bar goes away
		View icon = item(0, 2, R.id.bookIconImageView);
		// The loop body is empty because the condition itself pops each started intent.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the installer screens of the two downloads
		}
		// DOWN, then a second of looper time so the long press fires, then UP at the same point.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Host.idleUntil(() -> false, 1000);
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		Host.idleUntil(() -> false, 200);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.findViewById(R.id.deleteBookButton).isShown());

		// A plain click opens the installed book with the ebook action in its own package.
		icon.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("com.obtatec.aora.market.intent.action.ebook", open.getAction());
		assertEquals(INSTALLED, open.getComponent().getPackageName());
		// Pausing and resuming refreshes the header, which then shows the book just opened.
		controller.pause().resume();
		TextView lastRead = (TextView) shelf.getChildAt(0).findViewById(R.id.bookName);
		assertEquals("星河剑主", lastRead.getText().toString());

		// The add slot switches the main screen to the recommend tab.
		item(1, 0, R.id.bookIconImageView).performClick();
		assertTrue(main.recommendButton.isChecked());
	}

	/** Presses a book until it lifts, drags it down onto the delete bar and lets go; the dialog asks, and the user confirms. */
	private void dragToDeleteBar(View icon) {
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Host.idleUntil(() -> false, 1000);
		// Five pixels above the bottom of the screen, where the drag ends.
		int bottom = icon.getResources().getDisplayMetrics().heightPixels - 5;
		// Three moves, near the top, half way and at the bottom, carry the lifted book down to the
		// bar.
		for (int y : new int[] { 20, bottom / 2, bottom }) {
			icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, bottom, 0));
		// Confirms in the latest dialog, the one the drop opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.sureButton).performClick();
	}

	@Test
	public void draggingABookToTheDeleteBarDeletesTheDownloadOrUninstallsTheBook() throws Exception {
		MainTabActivity main = openShelf();
		String path = DownloadManager.shareInstance().queryDownload("com.ebookstub.book04").getPath();
		dragToDeleteBar(item(0, 0, R.id.bookIconImageView));
		assertNull(DownloadManager.shareInstance().queryDownload("com.ebookstub.book04"));
		assertFalse(new File(path).exists());
		// With book04 gone, book02, book01 and the add slot fit one row, so the list has two
		// children and the add slot fills column 2.
		assertTrue(Host.idleUntil(() -> shelf.getChildCount() == 2 && item(0, 2, 0).getVisibility() == View.VISIBLE, 3000));

		// Column 1 now holds the installed book01, and deleting it asks the system to uninstall it
		// by package URI.
		dragToDeleteBar(item(0, 1, R.id.bookIconImageView));
		Intent uninstall = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + INSTALLED, uninstall.getDataString());

		// once the package is gone the shelf keeps only book02 and the "add" slot
		shadowOf(main.getPackageManager()).deletePackage(INSTALLED);
		Host.packageEvent(Intent.ACTION_PACKAGE_REMOVED, INSTALLED);
		// Two items remain, so the third cell is hidden; column 1 now holds the add slot, which
		// has no download layout.
		assertTrue(Host.idleUntil(() -> item(0, 2, 0).getVisibility() == View.INVISIBLE, 3000));
		assertEquals(View.GONE, item(0, 1, R.id.download_layout).getVisibility());
	}

	@Test
	public void aFailedDownloadOnTheShelfRetriesFromItsDownloadLayout() throws Exception {
		Host.network(true);
		// The port comes from a socket that is closed at once, so the first download has no server
		// to reach.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		DownloadInfo task = new DownloadInfo("铁血山河", "com.ebookstub.book06", "http://127.0.0.1:" + port
				+ "/files/com.ebookstub.book06.apk", null, 0, "1006", -1);
		DownloadManager.shareInstance().addDownload(task);
		// State 4 is the state this failed download reaches.
		assertTrue(Host.idleUntil(() -> task.getState() == 4, 5000));
		// Two children: the header and one row of cells.
		openShelf(2, () -> true);
		View retry = item(0, 0, R.id.downloadStateButton);
		// The failed cell's state button shows the try-again drawable.
		assertEquals(R.drawable.try_again_up, shadowOf(retry.getBackground()).getCreatedFromResId());

		MarketServer back = new MarketServer(port);
		back.start();
		try {
			// Tapping the download layout restarts the download, now that a server listens on the
			// port.
			item(0, 0, R.id.download_layout).performClick();
			assertTrue(Host.idleUntil(() -> task.getState() == 3
					&& item(0, 0, R.id.startInstall).getVisibility() == View.VISIBLE, 5000));
		} finally {
			back.stop();
		}
		// Once the download finishes, the retry button is hidden.
		assertEquals(View.GONE, retry.getVisibility());
	}

	/** BucketListAdapter's rule, as ShelfAdapter fills it: three books a row, the last row's empty places hidden. */
	@Test
	public void rowsHoldThreeBooksAndAShortLastRowHidesItsEmptyPlaces() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ArrayList<EbookInfo> books = new ArrayList<EbookInfo>();
		ListView list = new ListView(main);
		ShelfAdapter adapter = new ShelfAdapter(main, books, list);
		// rows[n] is the row count for n books, n / 3 rounded up: 0 books give 0 rows, 1 to 3 give
		// 1, 4 to 6 give 2, and 7 give 3.
		int[] rows = { 0, 1, 1, 1, 2, 2, 2, 3 };
		for (int n = 0; n < rows.length; n++) {
			assertEquals(n + " books", rows[n], adapter.getCount());
			books.add(new EbookInfo());
			// Each book gets a distinct package name.
			books.get(n).setPackageName("com.ebookstub.book1" + n);
		}
		// After the loop there are eight books, so row 2 holds books 6 and 7: its second place
		// shows and its third is hidden.
		ViewGroup last = (ViewGroup) adapter.getView(2, null, list);
		assertEquals(View.VISIBLE, last.getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, last.getChildAt(2).getVisibility());
		// Reusing that view for the full row 0 must show its third place again.
		adapter.getView(0, last, list);
		assertEquals(View.VISIBLE, last.getChildAt(2).getVisibility());
	}
}
