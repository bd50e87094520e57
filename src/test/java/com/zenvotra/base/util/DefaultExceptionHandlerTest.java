/*
 * Checks, under Robolectric, that an uncaught exception is written as text into a crash_ file
 * under ebook/logs in external storage, and that it is then passed to whatever default handler was
 * set before DefaultExceptionHandler was built. crashFiles gathers the file text that both tests
 * assert on.
 */
package com.zenvotra.base.util;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DefaultExceptionHandlerTest {
	private final File logs = new File(Environment.getExternalStorageDirectory(), "ebook/logs");

	private String crashFiles() throws Exception {
		StringBuilder text = new StringBuilder();
		// Joins every crash_ file, in no fixed order, as UTF-8. listFiles gives null when the
		// folder is missing, so the result is then an empty string.
		File[] files = logs.listFiles((dir, name) -> name.startsWith("crash_"));
		for (int i = 0; files != null && i < files.length; i++) {
			text.append(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
		}
		return text.toString();
	}

	@Test
	public void appWritesUncaughtExceptionToCrashFile() throws Exception {
		// EbookApplication installed the handler; a worker thread dies.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("shelf broke");
		}, "t1-worker");
		worker.start();
		// The handler runs on the dying worker thread, so the join makes the files complete before
		// they are read.
		worker.join();
		String text = crashFiles();
		assertTrue(text, text.contains("thread: t1-worker"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: shelf broke"));
		// The stack trace includes the lambda's frame in this class, so its name should show up in
		// the file.
		assertTrue(text, text.contains("DefaultExceptionHandlerTest"));
	}

	@Test
	public void handsExceptionOnToPreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] got = new Throwable[1];
		// This is set before the handler is constructed so that the handler takes it as the
		// previous handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> got[0] = ex);
		try {
			DefaultExceptionHandler handler = new DefaultExceptionHandler(RuntimeEnvironment.getApplication());
			RuntimeException ex = new RuntimeException("passed on");
			handler.uncaughtException(Thread.currentThread(), ex);
			assertSame(ex, got[0]);
			assertTrue(crashFiles().contains("passed on"));
		} finally {
			// Restoring the old handler keeps the capturing lambda from swallowing failures in
			// later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
