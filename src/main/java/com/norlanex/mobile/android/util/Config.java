package com.norlanex.mobile.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Application settings. The server addresses default to this machine and can be pointed
 * elsewhere.
 */
public class Config {

	private static final String TAG = Config.class.getSimpleName();

	/** Base URL of the back-end, without a trailing slash. */
	private static String serverUrl = "http://localhost:8780/webi";

	/** URL of the public events search. */
	private static String eventSearchUrl = "http://localhost:8780/events/search";

	/** Keywords of the public events search. */
	private static String eventKeywords = "cancer";

	/** Customer service phone number. */
	private static String customerServicePhone = "18005550100";

	public static String getServerUrl() {
		return serverUrl;
	}

	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	public static String getEventSearchUrl() {
		return eventSearchUrl;
	}

	public static void setEventSearchUrl(String url) {
		eventSearchUrl = url;
	}

	public static String getEventKeywords() {
		return eventKeywords;
	}

	public static String getCustomerServicePhone() {
		return customerServicePhone;
	}

	/** The manifest's versionName, or null if the package can't be read. */
	public static String getVersionNumber(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info != null ? info.versionName : null;
	}

	/** The manifest's versionCode, or 0 if the package can't be read. */
	public static int getVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info != null ? info.versionCode : 0;
	}

	/** Shared documents directory, relative to external storage. */
	public static String getSharedDocsDir() {
		return "norlanex/docs/";
	}

	/** Audio memo directory, relative to external storage. */
	public static String getAudioNoteDir() {
		return "norlanex/audio/";
	}

	public static boolean isIntentAvailable(Context ctx, Intent intent) {
		return !ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Package not found", e);
			return null;
		}
	}
}
