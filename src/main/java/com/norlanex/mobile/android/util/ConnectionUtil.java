package com.norlanex.mobile.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Checks that the device can reach the network before a server call.
 */
public class ConnectionUtil {

	/**
	 * Shows a warning when airplane mode is on or no network is connected; the warning's OK goes
	 * to listener (may be null).
	 *
	 * @return true if a network is connected
	 */
	public static boolean checkNetworkConnection(Activity act, DialogInterface.OnClickListener listener) {
		if (Settings.Global.getInt(act.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
			DialogUtil.showAirplaneModeMessage(act, listener);
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			DialogUtil.showNoNetworkMessage(act, listener);
			return false;
		}
		return true;
	}
}
