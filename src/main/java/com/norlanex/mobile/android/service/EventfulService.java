/*
 * Runs a public event search off the main thread and reports the result through a Handler.
 * getEvents starts a thread that calls search, which builds the query URL, fetches and parses the
 * XML reply over HttpURLConnection, then rewrites each event's start and stop times into the
 * list's format. The single shared instance keeps no state between calls, so concurrent searches
 * do not share data.
 */
package com.norlanex.mobile.android.service;

import android.os.Handler;
import android.util.Log;

import com.norlanex.mobile.android.data.EventfulEvent;
import com.norlanex.mobile.android.data.EventfulEventResponse;
import com.norlanex.mobile.android.parser.EventfulEventParser;
import com.norlanex.mobile.android.util.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Searches the public events web service (Eventful's REST search, XML replies).
 */
public class EventfulService {

	private static final String TAG = "EventfulService";
	private static final EventfulService instance = new EventfulService();

	private EventfulService() {
	}

	public static EventfulService get() {
		return instance;
	}

	/**
	 * Searches future events on a worker thread; radius is in miles, 0 for the location itself.
	 * The handler receives one message whose obj is the EventfulEventResponse, or null when the
	 * search failed.
	 */
	public void getEvents(final String keywords, final String location, final int radius, final Handler callback) {
		Thread t = new Thread() {
			@Override
			public void run() {
				EventfulEventResponse response = null;
				try {
					response = search(keywords, location, radius);
				} catch (Exception e) {
					Log.e(TAG, "Error in getEvents", e);
				}
				// Sent in both outcomes, so the waiting screen hears back even when the search
				// threw.
				callback.sendMessage(callback.obtainMessage(0, response));
			}
		};
		t.start();
	}

	private EventfulEventResponse search(String keywords, String location, int radius) throws IOException, ParseException {
		// Keywords "cancer", location "Austin TX" and radius 25 give
		// "?keywords=cancer&location=Austin+TX&date=Future&sort_order=date&page_size=50&within=25&units=mi".
		String url = Config.getEventSearchUrl() + "?keywords=" + encode(keywords) + "&location=" + encode(location)
				+ "&date=Future&sort_order=date&page_size=50";
		// A radius of 0 or less sends no within or units parameter.
		if (radius > 0) {
			url += "&within=" + radius + "&units=mi";
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		EventfulEventResponse response;
		try {
			// Any status other than 200 becomes an IOException, which getEvents logs and turns
			// into a null response.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				response = new EventfulEventParser().parse(in);
			} finally {
				// The nested finally blocks close the stream and then release the connection, even
				// when the parser throws.
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		// The search sends times as yyyy-MM-dd HH:mm:ss; the event list reads MM/dd/yyyy.
		if (response.getEvents() != null) {
			for (EventfulEvent event : response.getEvents()) {
				event.setStartTime(toListTime(event.getStartTime()));
				event.setStopTime(toListTime(event.getStopTime()));
			}
		}
		return response;
	}

	/**
	 * A null or blank time passes through unchanged; other text that does not match the reply
	 * format throws ParseException, which fails the whole search.
	 */
	private static String toListTime(String time) throws ParseException {
		if (time == null || time.trim().length() == 0) {
			return time;
		}
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// A null value becomes an empty parameter instead of the text "null".
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
