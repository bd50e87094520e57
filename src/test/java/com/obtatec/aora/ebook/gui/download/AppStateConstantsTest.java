/*
 * Checks the static mapping in AppStateConstants from a state type and value to a numeric app
 * state, and from that state to a label and a colour.
 */
package com.obtatec.aora.ebook.gui.download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obtatec.aora.ebook.gui.download.AppStateConstants.*;
import static org.junit.Assert.assertEquals;

/** How download, installed and install-result states become the code, text and colour of a button. */
@RunWith(RobolectricTestRunner.class)
public class AppStateConstantsTest {

	@Test
	public void statesMapToCodesTextsAndColours() {
		// Each row is {type, value, expected code}. Values outside a type's range, such as
		// download 5 and install 4, and the unknown type 999 all yield 10. Install -4 yields 9.
		int[][] cases = { { TYPE_DOWNLOAD, 0, 0 }, { TYPE_DOWNLOAD, 1, 1 }, { TYPE_DOWNLOAD, 2, 2 },
				{ TYPE_DOWNLOAD, 3, 3 }, { TYPE_DOWNLOAD, 4, 4 }, { TYPE_DOWNLOAD, 5, 10 },
				{ TYPE_SOFTMANAGER, 1, 10 }, { TYPE_SOFTMANAGER, 2, 11 }, { TYPE_SOFTMANAGER, 3, 12 },
				{ TYPE_INSTALL, 0, 5 }, { TYPE_INSTALL, 1, 6 }, { TYPE_INSTALL, 2, 7 }, { TYPE_INSTALL, 3, 8 },
				{ TYPE_INSTALL, -4, 9 }, { TYPE_INSTALL, 4, 10 }, { 999, 1, 10 } };
		for (int[] c : cases) {
			// The message "type/value" names the row that failed.
			assertEquals(c[0] + "/" + c[1], c[2], getAppState(c[0], c[1]));
		}
		assertEquals("安装", getAppStateText(getAppState(TYPE_DOWNLOAD, 3)));
		assertEquals("安装中", getAppStateText(getAppState(TYPE_INSTALL, 0)));
		assertEquals("阅读", getAppStateText(getAppState(TYPE_SOFTMANAGER, 2)));
		assertEquals("更新", getAppStateText(APP_UPDATE));
		assertEquals("#6a1b9a", getAppStateTextColor(APP_UPDATE));
		assertEquals("下载失败", getDownloadState(APP_DOWNLOAD_STATE_ERROR));
	}
}
