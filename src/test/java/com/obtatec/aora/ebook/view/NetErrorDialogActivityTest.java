/*
 * Robolectric test of Util.checkNetworkValid and NetErrorDialogActivity. With the network on, the
 * check passes and starts nothing; with it off, the check fails and starts the dialog as a new
 * task. In the dialog, OK opens the wireless settings and finishes, while quit only finishes.
 */
package com.obtatec.aora.ebook.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetErrorDialogActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void offlineExplainsAndOffersSettings() {
		Host.network(true);
		assertTrue(Util.checkNetworkValid(app));
		assertNull(shadowOf(app).getNextStartedActivity());

		Host.network(false);
		assertFalse(Util.checkNetworkValid(app));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(NetErrorDialogActivity.class.getName(), intent.getComponent().getClassName());
		// NEW_TASK is needed because the start comes from the application context, not from an
		// activity.
		assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		Activity dialog = Robolectric.buildActivity(NetErrorDialogActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.network_error), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());
		assertTrue(dialog.isFinishing());

		// A second dialog from the same intent tests quit on its own, since the first one has
		// already finished.
		Activity again = Robolectric.buildActivity(NetErrorDialogActivity.class, intent).setup().get();
		again.findViewById(R.id.btn_quit).performClick();
		assertTrue(again.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
