package com.norlanex.mobile.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.norlanex.mobile.android.data.UserLocation;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Helper methods for geo-coding and address search
 *
 */
public class GeocoderUtil {

	/**
	 * Find geographical location corresponding to a given address
	 * 
	 * @param ctx
	 * @param address the address to search for its coordinates
	 * @return Address
	 * @see GeocoderUtil#toGeoPoint(Address)
	 */
	public static Address findAddress(Context ctx, String address) {
		// Returns the first match only, or null when nothing matches or every attempt failed.
		Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
		List<Address> result = null;
		
		try {
			result = geocoder.getFromLocationName(address, 1);
		} catch (IOException e1) {
			Log.e(GeocoderUtil.class.getSimpleName(), e1.getMessage(), e1);
			
			// After the first IOException, up to 3 immediate retries follow (4 calls at most), and
			// their errors are dropped.
			int trials = 0;
			while (result == null && trials < 3) {
				try {
					result = geocoder.getFromLocationName(address, 1);
				} catch (IOException e2) {}
				trials++;
			}
		}

		Address gpsResult;
		if (result == null || result.isEmpty()) {
			gpsResult = null;
		}
		else {
			gpsResult = result.get(0);
		}
		
		return gpsResult;
	}
	
	/**
	 * Create GeoPoint
	 * @param address
	 * @return GeoPoint
	 */
	public static GeoPoint toGeoPoint(Address address) {
		GeoPoint geoPoint;
		
		if (address == null) {
			geoPoint = null;
		} else {
			// GeoPoint takes integer microdegrees: 37.422006 becomes 37422006. intValue truncates
			// toward zero.
			Double geoLatitude = address.getLatitude()*1E6;
			Double geoLongitude = address.getLongitude()*1E6;
			
			geoPoint = new GeoPoint(geoLatitude.intValue(), geoLongitude.intValue());
		}
			
		return geoPoint;
	}
	
	/**
	 * Create GeoPoint
	 * @param location
	 * @return GeoPoint
	 */
	public static GeoPoint toGeoPoint(Location location) {
		GeoPoint result;
		
		if (location == null) {
			result = null;
		} else {
			Double userLatitude = location.getLatitude()*1E6;
			Double userLongitude = location.getLongitude()*1E6;
			result = new GeoPoint(userLatitude.intValue(), userLongitude.intValue());
		}
			
		return result;
	}
	
	/**
	 * Create GeoPoint
	 * @param location
	 * @return GeoPoint
	 */
	public static GeoPoint toGeoPoint(UserLocation location) {
		GeoPoint result;
		
		if (location == null) {
			result = null;
		} else {
			Double userLatitude = location.getLatitude()*1E6;
			Double userLongitude = location.getLongitude()*1E6;
			result = new GeoPoint(userLatitude.intValue(), userLongitude.intValue());
		}
			
		return result;
	}
	
	/**
	 * Calculates the distance between two coordinates using the spherical law of cosines
	 * 
	 * @param lat1 
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @param unit Determines the units of the result. 'M' = miles (default), 'K' = kilometers, 'N' = nautical miles
	 * @return double The distance between the 2 coordinates, or -1 if any coordinate is 0
	 */
	public static double calcDistance(double lat1, double lon1, double lat2, double lon2, char unit) {
		double result;
		
		// A coordinate of exactly 0 counts as missing and gives -1, even for a real point on the
		// equator or the prime meridian.
		if (lat1 != 0 && lon1 != 0 && lat2 != 0 && lon2 != 0) {
			double theta = lon1 - lon2;
			double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
			// Rounding can put the cosine of two equal points just above 1, where acos gives NaN.
			dist = Math.acos(Math.min(dist, 1));
			dist = rad2deg(dist);
			// Degrees of arc times 60 gives nautical miles (one minute each). Times 1.1515
			// converts to statute miles, so 1 degree ≈ 69.09 miles.
			dist = dist * 60 * 1.1515;
			
			// Any unit other than 'K' or 'N' leaves the result in miles.
			if (unit == 'K') {
				dist = dist * 1.609344;
			} else if (unit == 'N') {
				dist = dist * 0.8684;
				} 
			
			result = dist;
		}
		else {
			result = -1;
		}

		return (result);
	}
	
	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	/**
	 * Find geographical location matching a given location
	 * 
	 * @param ctx
	 * @param loc
	 * @return List<Address>
	 */
	public static List<Address> findAddressByLocation(Context ctx, Location loc) {
		Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
		List<Address> addresses = null;
		
		try {
			// loc must not be null. The result is null after an IOException and may be an empty
			// list when nothing matches.
			addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
		}
		catch(IOException ioe) {
			Log.e(GeocoderUtil.class.getSimpleName(), "Failed to find city name for geo point: (" + loc.getLatitude() + ", " + loc.getLongitude() + ")");
		}
		
		return addresses;
	}

	public static Address toAddress(Location userLocation) {
		// Only latitude and longitude are set. The locale is null.
		Address result = new Address(null);
		result.setLatitude(userLocation.getLatitude());
		result.setLongitude(userLocation.getLongitude());
		
		return result;
	}
		
}
