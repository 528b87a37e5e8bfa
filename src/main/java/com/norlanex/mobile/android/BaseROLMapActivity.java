/*
 * Gives map screens the ROL session lifecycle plus a location handler. onCreate reads the session
 * extra, starts analytics and calls the subclass hook directly, so its exceptions are not caught
 * and the progress dialog is not hidden here. onResume builds one Handler per instance, and it
 * writes each available location into the session. onStart and onStop share the stored stop time
 * through ApplicationStateDAO to ask for the PIN after 30 minutes idle. Menus go through
 * ContextMenu and onDestroy stops the tracker.
 */
package com.norlanex.mobile.android;

import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.google.android.maps.MapActivity;

public abstract class BaseROLMapActivity extends MapActivity {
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
		
		// Unlike the non-map base classes, there is no try/catch here; any exception from the
		// subclass propagates out of onCreate.
		onCreate();
    }
    
    /**
     * Acts only on messages whose what equals LocationProvider.AVAILABLE and that carry a Location
     * in obj; anything else is ignored. The session must be non-null when such a message arrives.
     */
    public void handleLocationChangedMessage(Message msg) { 
		if (msg.what == LocationProvider.AVAILABLE && msg.obj != null) {		
			Location loc = (Location) msg.obj;
			// Only latitude and longitude are kept; the new UserLocation replaces whatever the
			// session held before.
			session.setUserLocation(new UserLocation(loc.getLatitude(), loc.getLongitude()));
		}
    }
       
	@Override
	protected void onResume() {
	    // The null check keeps one handler across repeated resumes, so code that fetched it
	    // through getLocationHandler keeps a valid reference; before the first onResume that
	    // getter returns null.
	    if (locationHandler == null) {
	    	locationHandler = new Handler() {			    	
	    		@Override
	            public void handleMessage(Message msg) {
	    			BaseROLMapActivity.this.handleLocationChangedMessage(msg);
	            }
	    	};	    	
	    }
	    
	    // Called after the handler exists, so code running in the superclass's onResume can
	    // already see it.
	    super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		ApplicationState appState = ApplicationStateDAO.get().find(this);
		
		long lastStopTime = appState.getLastOnStopTime();
		// Printed to standard output rather than Log; with a stored 0 this is the current epoch
		// millis.
		System.out.println("*** idle time: " + (System.currentTimeMillis() - lastStopTime));
		
		// ask for the PIN again after 30 minutes of idle time
		if (lastStopTime > 0 && (System.currentTimeMillis() - lastStopTime) >= 1800000L) {
        	// Built on the main thread; any message from the dialog moves to the ROL menu with the
        	// session.
        	DialogUtil.showPinDialog(this, session, new Handler() {
	        	@Override
	            public void handleMessage(Message msg) {
            		NavigationHelper.toRolMenu(BaseROLMapActivity.this, session);
	            }
	        });
		}

		// update last start time
		appState.setLastOnStopTime(System.currentTimeMillis());
		// Stored even after a prompt, so later idle time counts from this start.
		ApplicationStateDAO.get().update(this, appState);
	}

	@Override
	protected void onStop() {
	    super.onStop();

		// update last stop time
		ApplicationState appState = ApplicationStateDAO.get().find(this);
		// Read by the next onStart to measure idle time.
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
		// The application object must be a GHIApplicationContext, or this cast throws
		// ClassCastException.
		return (GHIApplicationContext) super.getApplicationContext();
	}
	
	public Session getSession() {
		return session;
	}	
	
	public Handler getLocationHandler() {
		return locationHandler;
	}
	
	/**
	 * Package-private hook; subclasses must live in this package.
	 */
	abstract void onCreate();
}
