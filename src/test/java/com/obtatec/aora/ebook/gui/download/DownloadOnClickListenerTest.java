/*
 * Downloads two books from the stub server, one from the first row's button in
 * RecommendListActivity and one from the button in DetailsActivity. For each, the test waits until
 * the DownloadManager task reaches state 3 and the button reads "安装". After the list click it also
 * expects a flying-icon view in the window manager. assertDownloaded checks where each file landed
 * and that its bytes match the served stub. text() reads the list button's label, since that
 * button is a ViewGroup whose first child is the TextView.
 */
package com.obtatec.aora.ebook.gui.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.details.DetailsActivity;
import com.obtatec.aora.ebook.gui.download.view.DownloadAnimationLayout;
import com.obtatec.aora.ebook.gui.recommendlist.RecommendListActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.*;

/** Downloading a book: from a list's download button, with the flying icon, and from its details. */
@RunWith(RobolectricTestRunner.class)
public class DownloadOnClickListenerTest {

	private static String text(View button) {
		return ((TextView) ((ViewGroup) button).getChildAt(0)).getText().toString();
	}

	/**
	 * The file must sit in ebook/downloadBook under external storage and match, byte for byte, the
	 * file of the same name in target/stub-files.
	 */
	private static void assertDownloaded(DownloadInfo task) throws Exception {
		File apk = new File(task.getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ebook/downloadBook"), apk.getParentFile());
		assertArrayEquals(Files.readAllBytes(new File("target/stub-files", apk.getName()).toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aBookDownloadsFromItsListButtonWithAFlyingIconAndFromItsDetails() throws Exception {
		Host.network(true);
		Host.server();
		RecommendListActivity list = Robolectric.buildActivity(RecommendListActivity.class,
				new Intent().putExtra("LIST_ID", 1).putExtra("LIST_NAME", "编辑推荐")).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.ebook_listview);
		assertTrue(Host.idleUntil(() -> rows.getChildCount() > 0, 5000));
		assertEquals("星河剑主", ((TextView) rows.getChildAt(0).findViewById(R.id.book_name)).getText().toString());
		View button = rows.getChildAt(0).findViewById(R.id.download_btn);
		assertEquals("下载", text(button));
		button.performClick();
		// The flying icon is added to the window manager, so the test extracts that service's
		// shadow and looks for a DownloadAnimationLayout among its views.
		ShadowWindowManagerImpl windows = Shadow.extract(list.getSystemService(Context.WINDOW_SERVICE));
		assertTrue(Host.idleUntil(() -> windows.getViews().stream().anyMatch(v -> v instanceof DownloadAnimationLayout), 1000));
		// The task is looked up by the package of the first listed book right after the click.
		DownloadInfo task = DownloadManager.shareInstance().queryDownload("com.ebookstub.book01");
		// State 3 matches the case where AppStateConstantsTest maps TYPE_DOWNLOAD value 3 to the
		// "安装" label, so both conditions are awaited together.
		assertTrue(Host.idleUntil(() -> task.getState() == 3 && "安装".equals(text(button)), 5000));
		assertDownloaded(task);

		// This screen is started directly with the BOOKID extra and not through a start method.
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("BOOKID", "1004"))
				.setup().get();
		Button download = (Button) details.findViewById(R.id.detail_download);
		TextView name = (TextView) details.findViewById(R.id.detail_name);
		assertTrue(Host.idleUntil(() -> "烟雨江南旧梦".equals(name.getText().toString()), 5000));
		assertEquals("下载", download.getText().toString());
		download.performClick();
		DownloadInfo second = DownloadManager.shareInstance().queryDownload("com.ebookstub.book04");
		assertTrue(Host.idleUntil(() -> second.getState() == 3 && "安装".equals(download.getText().toString()), 5000));
		assertDownloaded(second);
	}
}
