/*
 * Gives ActivityGroup screens the same session, analytics and PIN-after-idle lifecycle as the
 * other ROL base classes, without the saved-state field or idle logging. onCreate reads the
 * session extra, starts the tracker and runs the subclass hook under an error guard that always
 * hides the progress dialog. onStop records the current time through ApplicationStateDAO and
 * onStart compares it with the clock to decide whether to show the PIN dialog. Menus are delegated
 * to ContextMenu with the session, and onDestroy stops the tracker.
 */
package com.norlanex.mobile.android;

import android.app.ActivityGroup;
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

public abstract class BaseROLActivityGroup extends ActivityGroup {
    protected Session session;
    protected GoogleAnalyticsTracker tracker;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// grab session associated with each activity
    	session = (Session) this.getIntent().getSerializableExtra("session");
    	  	
		// start analytics tracking
		tracker = AnalyticsUtil.startAnalytics(this, session);
		
    	try {
    		// Session and tracker are already set here; a failure is logged and reported in an
    		// error dialog.
    		onCreate();
    	}
    	catch (Exception e) {
    		Log.e(getTag(), "Fatal error", e);
    		DialogUtil.showErrorDialog(this, "Fatal error - please restart the application", true);
    	}
		finally {
    		// Runs whether or not the subclass hook throws.
    		DialogUtil.hideProgressDialog();
    	}
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		
		ApplicationState appState = ApplicationStateDAO.get().find(this);
		
		long lastStopTime = appState.getLastOnStopTime();
		// ask for the PIN again after 30 minutes of idle time
		if (lastStopTime > 0 && (System.currentTimeMillis() - lastStopTime) >= 1800000L) {
        	// Created on the main thread; whatever message the dialog sends, the group moves to
        	// the ROL menu with its session.
        	DialogUtil.showPinDialog(this, session, new Handler() {
	        	@Override
	            public void handleMessage(Message msg) {
            		NavigationHelper.toRolMenu(BaseROLActivityGroup.this, session);
                }
	        });
		}

		// update last start time
		appState.setLastOnStopTime(System.currentTimeMillis());
		// Overwritten even after a prompt, so the stored time always reflects the latest start or
		// stop.
		ApplicationStateDAO.get().update(this, appState);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();

	    ApplicationState appState = ApplicationStateDAO.get().find(this);
	    appState.setLastOnStopTime(System.currentTimeMillis());
	    // Gives the next onStart the moment this group left the screen.
	    ApplicationStateDAO.get().update(this, appState);
	}
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Saving and restoring only delegate to ActivityGroup.
    	super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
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
	 * Package-private hook run from onCreate after the session and tracker are ready.
	 */
	abstract void onCreate();
}
