package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

/**
 * Class consolidating individual object references for Open Requisition rows.
 * 
 * 
 */
public class OpenReqListViewCache {

	/**
	 * Child views are found on first use and kept for the life of the row, so recycled rows skip
	 * repeated lookups.
	 */
	private View rowView;
	private TextView reqNumberLabel;
	private TextView productLabel;
	private TextView patientLabel;
	private TextView esdLabel;
	private ImageView statusFlag;
	/**
	 * Shown in place of statusFlag when neither the warning nor the on-hold flag applies. The
	 * adapter toggles the two together.
	 */
	private ImageView statusEmpty;

	/**
	 * Instantiates new cache for a single open requisition row
	 * 
	 * @param rowView
	 *            - view passed into the ArrayAdapter getView method
	 */
	public OpenReqListViewCache(View rowView) {
		this.rowView = rowView;
	}

	/**
	 * Get the req number cell
	 * 
	 * @return
	 */

	public TextView getReqNumberLabel() {
		if (reqNumberLabel == null) {
			reqNumberLabel = (TextView) rowView.findViewById(R.id.openReqReqNumberValue);
		}
		return reqNumberLabel;
	}

	/**
	 * Get the product cell
	 * 
	 * @return
	 */

	public TextView getProductLabel() {
		if (productLabel == null) {
			productLabel = (TextView) rowView.findViewById(R.id.openReqProductValue);
		}
		return productLabel;
	}

	/**
	 * Get the patient label cell
	 * 
	 * @return
	 */

	public TextView getPatientLabel() {
		if (patientLabel == null) {
			patientLabel = (TextView) rowView.findViewById(R.id.openReqPatientValue);
		}
		return patientLabel;
	}
	
	/**
	 * Get the statusFlag icon
	 * 
	 * @return
	 */

	public ImageView getStatusFlag() {
		if (statusFlag == null) {
			statusFlag = (ImageView) rowView.findViewById(R.id.openReqStatusFlag);
		}
		return statusFlag;
	}
	
	/**
	 * Get the statusEmpty icon
	 * 
	 * @return
	 */

	public ImageView getStatusEmpty() {
		if (statusEmpty == null) {
			statusEmpty = (ImageView) rowView.findViewById(R.id.openReqStatusEmpty);
		}
		return statusEmpty;
	}
	
	
	/**
	 * Get the ESD cell
	 * 
	 * @return
	 */

	public TextView getEsdLabel() {
		// The ESD text is either the raw estimated shipping date or a version formatted by
		// StringUtil, as chosen by the adapter.
		if (esdLabel == null) {
			esdLabel = (TextView) rowView.findViewById(R.id.openReqEsdValue);
		}
		return esdLabel;
	}
}
