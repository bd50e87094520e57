/*
 * Sends data-collection records through DataCollectManager and checks what the server wrote to
 * target/datacollect.jsonl, one JSON upload per line. Each test instance gets its own tag, used as
 * the record action. uploads() keeps only the lines that contain that tag, so uploads from other
 * tests are ignored. The tests cover three cases: a batch of five sent in one upload with its
 * BASE_DATA; a failed batch kept in order and sent together with a later record once the main
 * looper's timed work runs; and the mobile model and session id in BASE_DATA.
 */
package com.obtatec.aora.ebook.control;

import android.app.Application;

import com.obtatec.aora.ebook.Host;
import com.zenvotra.base.datacollect.DataCollectUtil;
import com.zenvotra.base.datacollect.MyQueue;
import com.zenvotra.base.net.HttpRequest;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataCollectManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh tag from the nanosecond
	 * clock and cannot match records that another test or an earlier run left in the file.
	 */
	private final String tag = "t5-" + System.nanoTime();

	/** The uploads the server kept that hold records of this test's action. */
	private List<JSONObject> uploads() throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// The path is relative to the working directory; a missing file yields an empty list
		// rather than an exception.
		File f = new File("target/datacollect.jsonl");
		for (String line : f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<String>()) {
			// The tag is matched on the raw text before parsing, so a line counts as soon as the
			// tag appears anywhere in it, even in a batch that also holds other tests' records.
			if (line.contains(tag)) {
				found.add(new JSONObject(line));
			}
		}
		return found;
	}

	/**
	 * This is a polling predicate: any read or parse failure reads as "not yet", so Host.idleUntil
	 * just tries again.
	 */
	private boolean uploaded() {
		try {
			return !uploads().isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	/** No upload thread is left, this test's or an earlier one's: those read the queues that init() has since replaced. */
	private static boolean noUploadRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// The class name plus '$' matches only nested or anonymous classes of
				// DataCollectManager, so any thread with such a frame anywhere on its stack counts
				// as running.
				if (frame.getClassName().startsWith(DataCollectManager.class.getName() + "$")) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void fiveRecordsGoToTheServerInOneUpload() throws Exception {
		Host.network(true);
		Host.server();
		for (int i = 1; i <= 5; i++) {
			// Each call adds one record whose action is the tag and whose field n holds the count
			// as text.
			DataCollectManager.addRecord(tag, "n", "" + i);
		}
		assertTrue(Host.idleUntil(this::uploaded, 5000));
		List<JSONObject> ups = uploads();
		// Exactly one line holding the tag means the five records went together, not one by one.
		assertEquals(1, ups.size());
		JSONArray records = ups.get(0).getJSONArray("ARRAY");
		assertEquals(5, records.length());
		for (int i = 0; i < 5; i++) {
			assertEquals(tag, records.getJSONObject(i).getString("action"));
			assertEquals("" + (i + 1), records.getJSONObject(i).getString("n"));
			// The value is lower-cased so that either case of the network type passes.
			assertEquals("wifi", records.getJSONObject(i).getString("nettype").toLowerCase());
		}
		JSONObject base = ups.get(0).getJSONObject("BASE_DATA");
		assertEquals("10001", base.getString("channel"));
		assertEquals("1", base.getString("softversion"));
		assertEquals("1.0", base.getString("softversion_name"));
	}

	@Test
	public void failedBatchIsKeptAndSentByTheTimer() throws Exception {
		Host.network(true);
		Host.server();
		// These private static queues are read through reflection so the test can wait for them to
		// drain.
		MyQueue<?> input = ReflectionHelpers.getStaticField(DataCollectManager.class, "inputBuffer");
		MyQueue<?> upload = ReflectionHelpers.getStaticField(DataCollectManager.class, "uploadBuffer");
		DataCollectManager.startUpload(); // what earlier tests left is sent first
		// Waiting until leftovers are gone means the failing connection below receives only this
		// test's five records.
		assertTrue(Host.idleUntil(() -> noUploadRunning() && input.isEmpty() && upload.isEmpty(), 5000));
		// Bound to a free port, this socket accepts the request and closes it without an answer,
		// so the upload fails. The 5000 ms timeout makes accept throw instead of hanging if no
		// request comes.
		try (ServerSocket down = new ServerSocket(0)) {
			down.setSoTimeout(5000);
			HttpRequest.init(app, "http://127.0.0.1:" + down.getLocalPort() + "/market");
			for (int i = 1; i <= 5; i++) {
				DataCollectManager.addRecord(tag, "n", "" + i);
			}
			down.accept().close(); // the batch reaches a server that fails it
		}
		// Taking the queue's lock blocks until the upload thread releases it.
		synchronized (upload.oprateLocker) {
			// the upload thread has let go of the failed batch
		}
		Host.server();
		DataCollectManager.addRecord(tag, "n", "6");
		// Within 300 ms nothing is sent, so the sixth record on its own starts no upload.
		assertFalse(Host.idleUntil(this::uploaded, 300));
		// Running the main looper 30 seconds ahead fires the timed upload.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(Host.idleUntil(this::uploaded, 5000));
		JSONArray records = uploads().get(0).getJSONArray("ARRAY");
		StringBuilder ours = new StringBuilder();
		for (int i = 0; i < records.length(); i++) {
			if (tag.equals(records.getJSONObject(i).getString("action"))) {
				ours.append(records.getJSONObject(i).getString("n"));
			}
		}
		// The expected string is the five kept records "12345" followed by the new "6", all in
		// order and in the first saved upload.
		assertEquals("123456", ours.toString());
	}

	@Test
	public void sessionIsCutToItsSeventhFieldWithTheModelTakenOut() throws Exception {
		Host.network(true);
		Host.server();
		// The model contains an underscore, which checks that mobiletype keeps it whole.
		ShadowBuild.setModel("GT_I9000");
		DataCollectUtil.init(app, "17", "10001");
		String session = DataCollectUtil.createSessionID(app);
		DataCollectUtil.setSession_id(session);
		DataCollectManager.addRecord(tag);
		DataCollectManager.startUpload();
		assertTrue(Host.idleUntil(this::uploaded, 5000));
		JSONObject base = uploads().get(0).getJSONObject("BASE_DATA");
		assertEquals("GT_I9000", base.getString("mobiletype"));
		// The expected session id is taken from the created id: everything after its last
		// underscore.
		assertEquals(session.substring(session.lastIndexOf('_') + 1), base.getString("sessionid"));
	}
}
