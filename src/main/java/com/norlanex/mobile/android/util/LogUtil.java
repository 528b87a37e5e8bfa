/*
 * Writes debug output to the Android log. Stream and HTTP response bodies are logged line by line,
 * tagged with the caller's simple class name. A static stack of start times supports nested
 * stopwatch timing. Each endStopWatch pops the latest startStopWatch time, so calls must pair in
 * last-in, first-out order.
 */
package com.norlanex.mobile.android.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

import org.apache.http.HttpResponse;

public class LogUtil {

	/**
	 * Start times in milliseconds, with the most recent on top, so an inner start/end pair
	 * measures only its own span.
	 */
	private static Stack<Long> startingPoints = new Stack<Long>();
	
    public static void printInputStream(InputStream input, String title, Object src) {
        try { 
            // The tag comes from the runtime class of src, so a subclass instance tags the lines
            // with the subclass name.
            Log.d(src.getClass().getSimpleName(), "*** " + title);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        	for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        		Log.d(src.getClass().getSimpleName(), line);
        	}
        } catch (Exception e) {
        	// Any failure, including one partway through reading, is printed and swallowed, so
        	// lines already logged remain and the caller sees no error.
        	e.printStackTrace();
        }
    }

    public static void printHttpResponse(HttpResponse response, Object src) {
        try { 
            Log.d(src.getClass().getSimpleName(), "*** " + response.getStatusLine());
	        InputStream input = response.getEntity().getContent();
        	// InputStreamReader without a charset decodes the body with the platform default
        	// encoding.
        	BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        	for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        		Log.d(src.getClass().getSimpleName(), line);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public static void startStopWatch() {
    	startingPoints.push(System.currentTimeMillis());
    }
    
    public static void endStopWatch(String logMsg) {
    	endStopWatch(logMsg, false);
    }
    
    public static void endStopWatch(String logMsg, boolean startAnother) {
    	// Stack.pop throws EmptyStackException when no start time was pushed.
    	Long start = startingPoints.pop();
		// Example: a start at 1000 ms and an end at 1250 ms logs "msg [250]".
		Log.d(LogUtil.class.getSimpleName(), logMsg + " [" + (System.currentTimeMillis() - start) + "]");
		// Pushing a fresh start right after logging lets consecutive laps be timed back to back.
		if (startAnother) {
			startStopWatch();
		}
    }
}
