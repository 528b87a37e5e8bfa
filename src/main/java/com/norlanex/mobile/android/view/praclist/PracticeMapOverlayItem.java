/*
 * Map marker that also carries its Practice, so a tap handler can get the practice back from the
 * tapped item.
 */
package com.norlanex.mobile.android.view.praclist;

import com.norlanex.webi.common.Practice;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class PracticeMapOverlayItem extends OverlayItem {
	private Practice practice;
	
	public PracticeMapOverlayItem(GeoPoint point, String title, String snippet, Practice practiceIn) {
	    super(point, title, snippet);
  	  
	    practice = practiceIn;
	}
  
	public Practice getPractice() {
	    return practice;
	}
}
