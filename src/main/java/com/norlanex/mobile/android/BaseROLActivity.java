/*
 * Sets up session-bound activities that ask for the PIN again after a long idle period. onCreate
 * reads the session from the intent, starts analytics and runs the subclass hook under an error
 * guard. onStop saves the current time through ApplicationStateDAO. onStart reads that time back,
 * shows the PIN dialog when at least 30 minutes have passed, and then overwrites the time with
 * now. Menus go through ContextMenu with the session, and onDestroy stops the tracker.
 */
package com.norlanex.mobile.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.util.AnalyticsUtil;
import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public abstract class BaseROLActivity extends Activity {
	protected GoogleAnalyticsTracker tracker;
	protected Session session;
	protected Bundle savedInstanceState;
	protected Handler locationHandler;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.savedInstanceState = savedInstanceState;
    	
    	// grab session associated with each activity
    	session = (Session) this.getIntent().getSerializableExtra("session");
    	  	
		// start analytics tracking
		tracker = AnalyticsUtil.startAnalytics(this, session);
		
    	try {
    		// Runs after session and tracker are set; exceptions are logged and shown in an error
    		// dialog instead of propagating.
    		onCreate();
    	}
    	catch (Exception e) {
    		Log.e(getTag(), "Fatal error", e);
    		DialogUtil.showErrorDialog(this, "Fatal error - please restart the application", true);
    	}
		finally {
    		// In finally so the progress dialog is hidden on success and on failure.
    		DialogUtil.hideProgressDialog();
    	}
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		ApplicationState appState = ApplicationStateDAO.get().find(this);
		
		long lastStopTime = appState.getLastOnStopTime();
	    // With a stored 0 the logged value is simply the current epoch milliseconds.
	    Log.d(getTag(), "*** idle time: " + (System.currentTimeMillis() - lastStopTime));

		// ask for the PIN again after 30 minutes of idle time
		if (lastStopTime > 0 && (System.currentTimeMillis() - lastStopTime) >= 1800000L) {
    		// The no-argument Handler binds to the main thread's looper; any message from the
    		// dialog sends the user to the ROL menu with the same session, and the message
    		// contents are ignored.
    		DialogUtil.showPinDialog(this, session, new Handler() {
    			@Override
                public void handleMessage(Message msg) {
            		NavigationHelper.toRolMenu(BaseROLActivity.this, session);
                }
    		});
		}
		
		// update last start time
		appState.setLastOnStopTime(System.currentTimeMillis());
		// Written even when the prompt is shown, so the next gap is measured from this start as
		// well as from onStop.
		ApplicationStateDAO.get().update(this, appState);
	}

	@Override
	protected void onStop() {
	    super.onStop();

		// update last stop time
		ApplicationState appState = ApplicationStateDAO.get().find(this);
		// This is the value the next onStart compares against the clock.
		appState.setLastOnStopTime(System.currentTimeMillis());
		ApplicationStateDAO.get().update(this, appState);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return ContextMenu.onCreateOptionsMenu(this, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ContextMenu.onOptionsItemSelected(this, item, session);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (tracker != null) {
			tracker.stop();
		}
	}
	
	@Override
	public GHIApplicationContext getApplicationContext() {
		// Requires the application object to be a GHIApplicationContext; any other type makes this
		// cast throw ClassCastException.
		return (GHIApplicationContext) super.getApplicationContext();
	}
	
	protected String getTag() {
		return this.getClass().getSimpleName();
	}
	
	public Session getSession() {
		return session;
	}

	public Handler getLocationHandler() {
		// Null until a subclass assigns the field.
		return locationHandler;
	}
	
	abstract void onCreate();
}
