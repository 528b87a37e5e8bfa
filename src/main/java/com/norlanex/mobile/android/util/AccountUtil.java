package com.norlanex.mobile.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Finds the account that identifies this device to the back-end.
 */
public class AccountUtil {

	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	/**
	 * @return the name (an e-mail address) of the device's first Google account, or null if it has
	 *         none
	 */
	public static String getDeviceId(Context ctx) {
		Account[] accounts = AccountManager.get(ctx).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
		if (accounts == null || accounts.length == 0) {
			return null;
		}
		return accounts[0].name;
	}
}
