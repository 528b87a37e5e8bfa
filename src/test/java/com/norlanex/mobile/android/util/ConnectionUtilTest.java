/*
 * Tests that the network check passes silently when Robolectric's default connectivity is up, and
 * otherwise returns false and shows a warning dialog whose OK button reaches the caller's
 * listener, first for airplane mode and then for a missing active network.
 */
package com.norlanex.mobile.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConnectionUtilTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh activity and okClicks
	 * starts at zero.
	 */
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	private int okClicks;
	private final DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			okClicks++;
		}
	};

	private void assertWarnedAndOkGoesToListener(String start, int clicks) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(start));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The count is cumulative within a test, so the second warning expects 2.
		assertEquals(clicks, okClicks);
	}

	@Test
	public void connectedNetworkPassesWithoutWarning() {
		assertTrue(ConnectionUtil.checkNetworkConnection(act, onOk));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void airplaneModeOrNoNetworkWarns() {
		Settings.Global.putInt(act.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		assertFalse(ConnectionUtil.checkNetworkConnection(act, onOk));
		assertWarnedAndOkGoesToListener("Airplane mode is turned on", 1);

		// Airplane mode goes back off so that the next warning comes from the null active network
		// alone.
		Settings.Global.putInt(act.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(ConnectionUtil.checkNetworkConnection(act, onOk));
		assertWarnedAndOkGoesToListener("No Internet connection found", 2);
	}
}
