/*
 * Robolectric test of DLog's file output: nothing lands under ebook/logs before logging is
 * enabled, and after DLog.init with true, info and error lines land in one .log file.
 */
package com.zenvotra.base.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DLogTest {

	@Test
	public void linesLandInDayFileOnlyWhenLogIsOn() throws Exception {
		File logs = new File(Environment.getExternalStorageDirectory(), "ebook/logs");
		// As shipped (MARKET_LOG=false) the app writes no log file.
		DLog.i("T1", "quiet");
		// The directory may not exist at all, so exists() is checked before list().
		assertFalse(logs.exists() && logs.list().length > 0);
		// What EbookApplication does with MARKET_LOG=true.
		DLog.init("ebook/logs", true);
		try {
			DLog.i("T1", "shelf opened");
			DLog.e("T1", "download failed", new IOException("disk full"));
			File[] files = logs.listFiles((dir, name) -> name.endsWith(".log"));
			assertEquals(1, files.length);
			String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
			assertTrue(text, text.contains(" I/Ebook_Market T1: shelf opened\n"));
			assertTrue(text, text.contains(" E/Ebook_Market T1: download failed\njava.io.IOException: disk full"));
			assertFalse(text.contains("quiet"));
		} finally {
			// DLog.init is static, so logging is turned back off to keep later tests from writing
			// files.
			DLog.init("ebook/logs", false);
		}
	}
}
