/*
 * Pairs a latitude and longitude in degrees; with no setters, both values are fixed by the
 * constructor, and the class is serializable.
 */
package com.norlanex.mobile.android.data;

import java.io.Serializable;

/**
 * The last known position of the user, in degrees.
 */
public class UserLocation implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private double latitude;
	private double longitude;

	public UserLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}

}
