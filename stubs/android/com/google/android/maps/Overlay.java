/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Only the members the app uses.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map. MapView draws each overlay twice (shadow pass, then normal pass)
 * and offers a tap to the overlays top-most first until one returns true.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
