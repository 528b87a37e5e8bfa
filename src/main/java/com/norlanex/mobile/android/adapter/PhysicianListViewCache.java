package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

/**
 * Class consolidating individual object references for Physician rows.
 * 
 *
 */
public class PhysicianListViewCache {

	private View rowView;
	private TextView physicianNameLabel;
	private TextView practiceNameLabel;
	/**
	 * The icon cells are layouts. The adapter sets their background drawable and visibility, while
	 * the count goes in the matching count TextView.
	 */
	private LinearLayout openReqIcon;
	private LinearLayout onHoldIcon;
	private LinearLayout missingDataIcon;
	private TextView openReqCountLabel;
	private TextView onHoldCountLabel;
	private TextView missingDataCountLabel;

	
	/**
	 * Position of the physician currently bound to this row. The adapter rewrites it on every bind
	 * for the row click listener.
	 */
	private int position;

	/**
	 * Instantiates new cache for a single physician row
	 * @param rowView - view passed into the ArrayAdapter getView method
	 */
	public PhysicianListViewCache(View rowView){
		// Every getter looks up its child view once and caches it, so a recycled row avoids
		// repeated findViewById calls.
		this.rowView = rowView;
	}
	
	
	/**
	 * Get the cell showing name
	 * @return
	 */

	public TextView getPhysicianNameLabel() {
		if (physicianNameLabel == null) {
			physicianNameLabel = (TextView) rowView.findViewById(R.id.physNameValue);
		}
		return physicianNameLabel;
	}
	
	
	
	/**
	 * Get the cell showing matching practice names
	 * @return
	 */

	public TextView getPracticeNameLabel() {
		// This cell shows the first practice's name, with " ..." when the physician has more than
		// one. The adapter hides it when there are none.
		if (practiceNameLabel == null) {
			practiceNameLabel = (TextView) rowView.findViewById(R.id.pracNameValue);
		}
		return practiceNameLabel;
	}
	
	/**
	 * Gets the cell containing image depicting open requisition status.
	 * @return
	 */
	public LinearLayout getOpenReqIcon() {
		if (openReqIcon == null) {
			openReqIcon = (LinearLayout) rowView.findViewById(R.id.pracListOpenReqIcon);
		}
		return openReqIcon;
	}
	
	/**
	 * Gets the cell containing image depicting 'on hold' requisition status.
	 * @return
	 */
	
	public LinearLayout getOnHoldIcon() {
		if (onHoldIcon == null) {
			onHoldIcon = (LinearLayout) rowView.findViewById(R.id.pracListOnHoldIcon);
		}
		return onHoldIcon;
	}
	
	
	/**
	 * Gets the cell containing image depicting missing data requisition status.
	 * @return
	 */

	public LinearLayout getMissingDataIcon() {
		if (missingDataIcon == null) {
			missingDataIcon = (LinearLayout) rowView.findViewById(R.id.pracListMissingDataIcon);
		}
		return missingDataIcon;
	}
	
	
	/**
	 * Gets the cell containing count of open requisitions for the physician.
	 * @return
	 */

	public TextView getOpenReqCountLabel() {
		// Holds the open count net of on-hold and missing-data requisitions, as computed by the
		// adapter.
		if (openReqCountLabel == null) {
			openReqCountLabel = (TextView) rowView.findViewById(R.id.pracListOpenReqCountValue);
		}
		return openReqCountLabel;
	}
	
	/**
	 * Gets the cell containing count of 'on hold' requisitions for the physician.
	 * @return
	 */

	public TextView getOnHoldCountLabel() {
		if (onHoldCountLabel == null) {
			onHoldCountLabel = (TextView) rowView.findViewById(R.id.pracListOnHoldCountValue);
		}
		return onHoldCountLabel;
	}
	
	/**
	 * Gets the cell containing count of requisitions with missing data for the physician.
	 * @return
	 */

	public TextView getMissingDataCountLabel() {
		if (missingDataCountLabel == null) {
			missingDataCountLabel = (TextView) rowView.findViewById(R.id.pracListMissingDataCountValue);
		}
		return missingDataCountLabel;
	}

	public void setPosition(int position) { this.position = position; }
	
	public int getPosition() { return this.position; }
	
}
