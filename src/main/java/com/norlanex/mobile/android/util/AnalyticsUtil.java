package com.norlanex.mobile.android.util;

import android.app.Activity;

import com.norlanex.mobile.android.data.Session;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Starts the analytics tracker for a screen.
 */
public class AnalyticsUtil {

	/**
	 * The tree holds no analytics account; the tracker records under this one.
	 */
	private static final String ACCOUNT_ID = "UA-0000000-0";

	/**
	 * Starts the shared tracker and records the activity as a page view, under "/rol/" for a
	 * session with a ROL id and "/public/" otherwise (also for a null session).
	 */
	public static GoogleAnalyticsTracker startAnalytics(Activity act, Session session) {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start(ACCOUNT_ID, act);
		String user = (session != null && session.getRolId() != null) ? "rol" : "public";
		tracker.trackPageView("/" + user + "/" + act.getClass().getSimpleName());
		return tracker;
	}
}
