/*
 * Keeps one process-wide manager that registers a coarse and a fine location listener and forwards
 * fixes to an optional Handler. start sets the handler and requests updates from the best enabled
 * coarse and fine providers. Each listener sends every fix as message 2. Once a fix is accurate
 * enough, the listener removes itself and also sends that fix as message 1. stop unregisters both
 * listeners and drops the handler, so nothing is sent until start or setCallback supplies a new
 * one.
 */
package com.norlanex.mobile.android.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * A convenient class for retrieving current GEO-location
 *
 */
public class LocationListenerManager {

	private static LocationListenerManager instance;
	
	private LocationManager locationManager;
	private LocationListener listenerCoarse;
	private LocationListener listenerFine;
	private Context ctx;
	private Handler callback;

	/**
	 * Retrieve the location manager (singleton)
	 * 
	 * @param ctx
	 * @return the shared LocationListenerManager
	 */
	public static LocationListenerManager get(Context ctx) {
		// The context of the first call is kept for the life of the instance; contexts passed
		// later are ignored.
		synchronized(LocationListenerManager.class) {
			if (instance == null) {
				synchronized(LocationListenerManager.class) {
					instance = new LocationListenerManager(ctx);
				}
			}
		}
		
		return instance;
	}
	
	private LocationListenerManager(Context ctx) {
		this.ctx = ctx;
		
		// Get location service
		this.locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        
		createLocationListeners();
        
		Location lastKnownLocation = getLastKnownLocation();
		reportLocation(lastKnownLocation);
	}

	private void createLocationListeners() {
		// Define a listener that responds to location updates
		this.listenerCoarse = new LocationListener() {
		    public void onLocationChanged(Location location) {
				
	    	  	reportLocation(location);
	    	  
		    	// The coarse listener stops at the first fix under 1000 m. hasAccuracy matters
		    	// because getAccuracy returns 0 when no accuracy is known, and 0 would pass the
		    	// test.
		    	if (location.getAccuracy() < 1000 && location.hasAccuracy()) {
			    	locationManager.removeUpdates(this);
			    	
			    	if (callback != null) {
			    		callback.sendMessage(callback.obtainMessage(1, location));
			    	}			    	
				}
		    }

			public void onStatusChanged(String provider, int status, Bundle extras) {}

			public void onProviderEnabled(String provider) {}

			public void onProviderDisabled(String provider) {}
		  };
		  
		  this.listenerFine = new LocationListener() {
			    public void onLocationChanged(Location location) {
			    	reportLocation(location);
			    	
			    	// The fine listener keeps running until a fix better than 100 m arrives.
			    	if (location.getAccuracy() < 100 && location.hasAccuracy()) {
			    		locationManager.removeUpdates(this);
			    	
			    		if (callback != null) {
			    			callback.sendMessage(callback.obtainMessage(1, location));
			    		}
			    	}
		    	}

				public void onStatusChanged(String provider, int status, Bundle extras) {}

				public void onProviderEnabled(String provider) {}

				public void onProviderDisabled(String provider) {}
			  };
	}
	
	/**
	 * True when getBestProvider finds an enabled provider for fine-accuracy criteria.
	 */
	public boolean isGpsAvailable() {
		Criteria criteriaFine = new Criteria();
		criteriaFine.setAccuracy(Criteria.ACCURACY_FINE);	        
		String bestProviderFine = locationManager.getBestProvider(criteriaFine, true);
		
		return (bestProviderFine != null);
	}
	
	/**
	 * Starts listening for location updates
	 */
	public void start() {
		start(null);
	}

	/**
	 * Starts listening for location updates, reporting them to the given handler
	 */
	public void start(Handler handler) {
		
		// The handler is replaced, not added to, so a second start sends all later messages to the
		// newer handler.
		this.callback = handler;
    	
		// Find the best location provider
		Criteria criteriaFine = new Criteria();
		criteriaFine.setAccuracy(Criteria.ACCURACY_FINE);
		
		Criteria criteriaCoarse = new Criteria();
		criteriaCoarse.setAccuracy(Criteria.ACCURACY_COARSE);	
		
		String bestProviderCoarse = locationManager.getBestProvider(criteriaCoarse, true);
		// Updates come at most every 500 ms and only after the device moves 1000 m for coarse or
		// 50 m for fine.
		locationManager.requestLocationUpdates(bestProviderCoarse, 500, 1000, listenerCoarse);
		
		String bestProviderFine = locationManager.getBestProvider(criteriaFine, true);
		locationManager.requestLocationUpdates(bestProviderFine, 500, 50, listenerFine);		
	}
    
    /**
	 * Stops listening for location updates
	 */
	public void stop() {
		if (listenerCoarse != null) {
			locationManager.removeUpdates(listenerCoarse);
		}
		
		if (listenerFine != null) {
			locationManager.removeUpdates(listenerFine);
		}
		
		this.callback = null;
	}

	/**
	 * Uses the same fine criteria as start; getLastKnownLocation returns null when that provider
	 * has no cached fix.
	 */
	public Location getLastKnownLocation() {
		// Find the best location provider
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String bestProvider = locationManager.getBestProvider(criteria, true);
	
		return locationManager.getLastKnownLocation(bestProvider);
	}
	
	/**
	 * The location travels as Message.obj. A null location or a missing handler sends nothing.
	 */
	private void reportLocation(Location location) {
		if (location != null && callback != null) {
	    	callback.sendMessage(callback.obtainMessage(2, location));
		}
	}

	public Handler getCallback() {
		return callback;
	}

	public void setCallback(Handler callback) {
		this.callback = callback;
	}
	
}
