/*
 * Sets up activities that get their session from the launching intent's "session" extra. onCreate
 * stores the session, starts an analytics tracker for it, zeroes the stored stop time and then
 * runs the subclass's no-argument onCreate under an error guard. Menus are built and handled by
 * ContextMenu with the same session, and onDestroy stops the tracker.
 */
package com.norlanex.mobile.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.util.AnalyticsUtil;
import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public abstract class BaseActivity extends Activity {
	protected GoogleAnalyticsTracker tracker;
	protected Session session;
	protected Bundle savedInstanceState;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.savedInstanceState = savedInstanceState;
    	
    	// grab session associated with each activity
    	session = (Session) this.getIntent().getSerializableExtra("session");
    	
		// start analytics tracking
		tracker = AnalyticsUtil.startAnalytics(this, session);
		
		// reset last stop time
		ApplicationState appState = ApplicationStateDAO.get().find(this);
		// A stored time of 0 stops the idle checks in the ROL base classes from prompting, because
		// they only act when the value is greater than 0.
		appState.setLastOnStopTime(0L);
		ApplicationStateDAO.get().update(this, appState);
    	
    	try {
    		// Runs after session and tracker are assigned, so subclasses can use both; any
    		// exception it throws is logged and an error dialog is shown.
    		onCreate();
    	}
    	catch (Exception e) {
    		Log.e(getTag(), "Fatal error", e);
    		DialogUtil.showErrorDialog(this, "Fatal error - please restart the application", true);
    	}
    	finally {
    		// Kept in finally so the progress dialog is hidden whether the subclass setup succeeds
    		// or fails.
    		DialogUtil.hideProgressDialog();
    	}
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
	
	protected String getTag() {
		return this.getClass().getSimpleName();
	}
	
	public Session getSession() {
		return session;
	}	
	
	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void onCreate();
}
