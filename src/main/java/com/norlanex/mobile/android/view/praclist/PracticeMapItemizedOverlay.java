/*
 * Keeps the list of map markers that ItemizedOverlay reads through size and createItem. One slot
 * holds the current-location marker, which is replaced rather than duplicated. Tapping a practice
 * marker sends a message with what 0 and the item as obj. Other markers are left unhandled.
 */
package com.norlanex.mobile.android.view.praclist;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class PracticeMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	
	/**
	 * Every change to this list must be followed by populate so the base class rereads it.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private PracticeMapOverlayItem selectedOverlay;
	private int currentLocationIndex = -1;
	private Handler onSelectHandler;
	
	public PracticeMapItemizedOverlay(Drawable defaultMarker, Handler onSelectHandler) {
		super(boundCenterBottom(defaultMarker));
		this.onSelectHandler = onSelectHandler;
	}
	
	public void addOverlay(OverlayItem overlay) {
	    mOverlays.add(overlay);
	    populate();
	}
	
	/**
	 * The old location marker is removed by its stored index, and the new one goes at the end.
	 * With three practices it lands at index 3, and a later call removes index 3 and re-adds the
	 * marker.
	 */
	public void setCurrentLocationOverlay(OverlayItem overlay) {
		if (currentLocationIndex > -1) {
			mOverlays.remove(currentLocationIndex);
		}
		mOverlays.add(overlay);
		currentLocationIndex = mOverlays.size() - 1;
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
	
	/**
	 * The shadow flag is ignored.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		// Markers are always drawn without shadows
		super.draw(canvas, mapView, false);
	}	
	
	/**
	 * Returning false for non-practice markers, such as the current location, lets the tap pass on
	 * to other overlays.
	 */
	@Override
    protected boolean onTap(int index) {
		OverlayItem overlay = mOverlays.get(index);
		boolean retValue = false;
		
	    if (overlay instanceof PracticeMapOverlayItem) {
	    	selectedOverlay = (PracticeMapOverlayItem) mOverlays.get(index);
	    
		    Message msg = onSelectHandler.obtainMessage(0, selectedOverlay);
		    onSelectHandler.sendMessage(msg);
		    retValue = true;
	    }
	    
	    return retValue;
	}

}
