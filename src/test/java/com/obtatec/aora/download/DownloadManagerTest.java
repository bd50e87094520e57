/*
 * Tests the app's DownloadManager against a local file server that sends part of each book file
 * and then holds the connection open. One book is stopped from its shelf item while the other is
 * left mid-transfer. A second manager on the same database must then report both as stopped with
 * their progress. Resuming both must fetch only the missing bytes with a Range request and produce
 * files equal to the sources.
 */
package com.obtatec.aora.download;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.gui.bookshelf.view.DownloadLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** DownloadManager's stop and resume (Range), also across a restart, against a file server here that stalls on demand. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private static final String A = "com.ebookstub.book05", B = "com.ebookstub.book06";
	/**
	 * Once opened, the gate releases every stalled response. tearDown opens it so that handler
	 * threads do not wait the full ten seconds.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * Each entry is the request path followed by its Range header, for example "/pkg.apk
	 * bytes=400-", or by "null" for a first request.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer files;

	/** Serves the stubs' APKs: "?N" sends the first N bytes (chunked), then stalls until the gate opens; a Range gets the rest. */
	private String serve() throws Exception {
		Host.server();
		// Port 0 lets the system pick a free port.
		files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", ex -> {
			byte[] apk = Files.readAllBytes(Paths.get("target/stub-files" + ex.getRequestURI().getPath()));
			String range = ex.getRequestHeaders().getFirst("Range");
			requests.add(ex.getRequestURI().getPath() + " " + range);
			// A Range of "bytes=400-" loses its non-digits and gives 400. A request with no Range
			// starts at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (from >= apk.length) {
				// Status 416 with length -1 sends no body when the start is at or past the end of
				// the file.
				ex.sendResponseHeaders(416, -1);
			} else {
				// Length 0 makes a first response chunked, while a 206 states the exact remaining
				// length.
				ex.sendResponseHeaders(range == null ? 200 : 206, range == null ? 0 : apk.length - from);
				ex.getResponseBody().write(apk, from, (range == null ? Integer.parseInt(ex.getRequestURI().getQuery()) : apk.length) - from);
				ex.getResponseBody().flush();
				try {
					// Holding the exchange open keeps the download in progress without ending it.
					// Once the gate is open, await returns at once.
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			ex.close();
		});
		// A cached pool lets stalled exchanges run side by side instead of queuing.
		files.setExecutor(Executors.newCachedThreadPool());
		files.start();
		return "http://127.0.0.1:" + files.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		gate.countDown();
		if (files != null) {
			files.stop(0);
		}
	}

	/** The app's downloader as it comes back after a restart (EbookApplication's database and folder). */
	private static DownloadManager restart() {
		DownloadManager m = new DownloadManager();
		// The same database name and folder let this manager read what the first one saved.
		m.init(RuntimeEnvironment.getApplication(), "ebook.db", "ebook/downloadBook");
		return m;
	}

	private static byte[] apk(String pkg) throws Exception {
		return Files.readAllBytes(Paths.get("target/stub-files", pkg + ".apk"));
	}

	private static DownloadInfo task(String pkg, String url) throws Exception {
		return new DownloadInfo(pkg, pkg, url, null, apk(pkg).length, "1", -1);
	}

	@Test
	public void stoppedAndInterruptedDownloadsResume() throws Exception {
		Host.network(true);
		String url = serve();
		DownloadManager manager = DownloadManager.shareInstance();
		// A is sent only its first 400 bytes. B is sent its whole file, but its connection still
		// stalls.
		DownloadInfo a = task(A, url + A + ".apk?400"), b = task(B, url + B + ".apk?" + apk(B).length);
		manager.addDownload(a);
		manager.addDownload(b);
		// This is an integer percent: a 1000-byte file, for example, gives 40.
		int half = 400 * 100 / apk(A).length;
		assertTrue(Host.idleUntil(() -> a.getPercent() == half && b.getPercent() == 100, 5000));
		// B stays in state 1 while its bytes are all in but its connection is still open.
		assertEquals(1, b.getState());
		// the user stops A on the bookshelf
		DownloadLayout shelfItem = new DownloadLayout(RuntimeEnvironment.getApplication());
		shelfItem.setDownloadInfo(a);
		shelfItem.performClick();
		assertEquals(2, a.getState());

		// the app dies with B still running: after a restart both are stopped, with their progress
		DownloadManager again = restart();
		// The second manager exists before the first is destroyed. Opening the gate then lets the
		// old stalled transfers end.
		manager.destory();
		gate.countDown();
		assertEquals(2, again.queryDownload(A).getState());
		assertEquals(half, again.queryDownload(A).getPercent());
		DownloadInfo b2 = again.queryDownload(B);
		assertEquals(2, b2.getState());
		assertEquals(100, b2.getPercent());

		// A second click on the same shelf item resumes A.
		shelfItem.performClick();
		again.addDownload(b2);
		assertTrue(Host.idleUntil(() -> a.getState() >= 3 && b2.getState() >= 3, 5000));
		// This shows that A went on from byte 400 rather than starting over.
		assertTrue(requests.contains("/" + A + ".apk bytes=400-"));
		assertArrayEquals(apk(A), Files.readAllBytes(new File(a.getPath()).toPath()));
		assertEquals(3, a.getState());
		assertArrayEquals(apk(B), Files.readAllBytes(new File(b2.getPath()).toPath()));
		assertEquals(3, b2.getState());
		// A fresh manager reads B's finished state back from the database.
		assertEquals(3, restart().queryDownload(B).getState());
	}
}
