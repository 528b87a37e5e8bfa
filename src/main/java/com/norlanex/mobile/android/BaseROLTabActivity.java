/*
 * Gives tab hosts the ROL session lifecycle plus a location handler. onCreate reads the session
 * extra, starts analytics and calls the subclass hook without an error guard. onResume creates one
 * Handler per instance, and it stores available locations in the session; subclasses and helpers
 * reach it through getLocationHandler. onStop saves the current time through ApplicationStateDAO
 * and onStart uses it to show the PIN dialog after 30 idle minutes. Menus are delegated to
 * ContextMenu, and onDestroy stops the tracker.
 */
package com.norlanex.mobile.android;

import android.app.TabActivity;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.data.UserLocation;
import com.norlanex.mobile.android.util.AnalyticsUtil;
import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public abstract class BaseROLTabActivity extends TabActivity {
	protected GoogleAnalyticsTracker tracker;
	protected Session session;
	protected Handler locationHandler;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
		// grab session associated with each activity
    	session = (Session) this.getIntent().getSerializableExtra("session");
    	  	
		// start analytics tracking
		tracker = AnalyticsUtil.startAnalytics(this, session);
		
		// Not wrapped in try/catch here, so exceptions from the subclass escape onCreate and the
		// progress dialog is left as it was.
		onCreate();
    }
    
    /**
     * Updates the session only for LocationProvider.AVAILABLE messages with a non-null obj, which
     * must be a Location; the session itself must be set by then.
     */
    public void handleLocationChangedMessage(Message msg) { 
		if (msg.what == LocationProvider.AVAILABLE && msg.obj != null) {		
			Location loc = (Location) msg.obj;
			// Stores just latitude and longitude, replacing any earlier UserLocation in the
			// session.
			session.setUserLocation(new UserLocation(loc.getLatitude(), loc.getLongitude()));
		}
    }
    
	@Override
	protected void onResume() {		
	    // Created once and reused on later resumes; getLocationHandler returns null until the
	    // first onResume.
	    if (locationHandler == null) {
	    	locationHandler = new Handler() {			    	
	    		@Override
	            public void handleMessage(Message msg) {
	    			BaseROLTabActivity.this.handleLocationChangedMessage(msg);
	            }
	    	};
	    }
	    // The handler is assigned before the superclass resume runs, so it is available during
	    // that call.
	    super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		ApplicationState appState = ApplicationStateDAO.get().find(this);
		
		long lastStopTime = appState.getLastOnStopTime();
        // Same tag as getTag(); when the stored time is 0 the value logged is the current epoch
        // millis.
        Log.d(this.getClass().getSimpleName(), "*** idle time: " + (System.currentTimeMillis() - lastStopTime));

		// ask for the PIN again after 30 minutes of idle time
		if (lastStopTime > 0 && (System.currentTimeMillis() - lastStopTime) >= 1800000L) {
        	// Handler made on the main thread; any reply from the dialog takes the user to the ROL
        	// menu with the current session.
        	DialogUtil.showPinDialog(this, session, new Handler() {
	        	@Override
	            public void handleMessage(Message msg) {
            		NavigationHelper.toRolMenu(BaseROLTabActivity.this, session);
	            }
	        });
		}

		// update last start time
		appState.setLastOnStopTime(System.currentTimeMillis());
		// Refreshed even after the prompt, so the next idle period starts counting from here.
		ApplicationStateDAO.get().update(this, appState);
	}

	@Override
	protected void onStop() {
	    super.onStop();

		// update last stop time
		ApplicationState appState = ApplicationStateDAO.get().find(this);
		// The value the next onStart subtracts from the clock.
		appState.setLastOnStopTime(System.currentTimeMillis());
		ApplicationStateDAO.get().update(this, appState);
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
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

	@Override
	public GHIApplicationContext getApplicationContext() {
		// Needs the application to be a GHIApplicationContext, otherwise ClassCastException.
		return (GHIApplicationContext) super.getApplicationContext();
	}
	
	protected String getTag() {
		return this.getClass().getSimpleName();
	}	
	
	public Session getSession() {
		return session;
	}	
	
	public Handler getLocationHandler() {
		return locationHandler;
	}
	
	/**
	 * Package-private, so only same-package subclasses can implement it; runs after session and
	 * tracker are set.
	 */
	abstract void onCreate();
}
