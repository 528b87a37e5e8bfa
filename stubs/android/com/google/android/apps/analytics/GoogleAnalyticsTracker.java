/*
 * Stand-in for the Google Analytics v1 tracker (com.google.android.apps.analytics), which no
 * registry serves and whose service is retired. It sends nothing: it only keeps the tracker's
 * state (account, page views recorded since start).
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private String accountId;
	private final List<String> pageViews = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackPageView(String page) {
		if (accountId != null) {
			pageViews.add(page);
		}
	}

	public synchronized void stop() {
		accountId = null;
		pageViews.clear();
	}
}
