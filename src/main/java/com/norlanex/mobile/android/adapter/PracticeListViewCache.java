/*
 * Holds one practice row's view and looks up each child view by id only when it is first
 * requested. Each result is kept in a field, so later binds of a recycled row skip findViewById.
 * PracticeListAdapter stores one instance in each row's tag and sets the position on every bind,
 * which lets the row's click listener know which practice the row currently shows.
 */
package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

public class PracticeListViewCache {
	/**
	 * The inflated row; every lookup below searches only inside it.
	 */
	private View rowView;
	private TextView nameLabel;
	private TextView phoneNumLabel;
	private TextView openReqCountLabel;
	private TextView onHoldCountLabel;
	private TextView missingDataCountLabel;
	private TextView distanceLabel;
	/**
	 * Badge containers whose backgrounds PracticeListAdapter sets to a circle or triangle
	 * drawable; it hides each one when its count is zero or less.
	 */
	private LinearLayout openReqIcon;
	private LinearLayout onHoldIcon;
	private LinearLayout missingDataIcon;
	/**
	 * The list position last bound to this row, replaced on every getView call.
	 */
	private int position;
	
	public PracticeListViewCache(View rowView) {
		this.rowView = rowView;
	}
	
	public TextView getNameLabel() {
		// If the id is absent from the layout, null is stored, and the lookup runs again on the
		// next call; every getter here follows this pattern.
		if (nameLabel == null) {
			nameLabel = (TextView) rowView.findViewById(R.id.pracListNameValue);
		}
		return nameLabel;
	}
	
	public TextView getPhoneNumLabel() {
		if (phoneNumLabel == null) {
			phoneNumLabel = (TextView) rowView.findViewById(R.id.pracListPhoneNumValue);
		}
		return phoneNumLabel;
	}
	
	public TextView getDistanceLabel() {
		if (distanceLabel == null) {
			distanceLabel = (TextView) rowView.findViewById(R.id.pracListDistanceValue);
		}
		return distanceLabel;
	}
	
	public LinearLayout getOpenReqIcon() {
		if (openReqIcon == null) {
			openReqIcon = (LinearLayout) rowView.findViewById(R.id.pracListOpenReqIcon);
		}
		return openReqIcon;
	}
	
	public LinearLayout getOnHoldIcon() {
		if (onHoldIcon == null) {
			onHoldIcon = (LinearLayout) rowView.findViewById(R.id.pracListOnHoldIcon);
		}
		return onHoldIcon;
	}
	
	public LinearLayout getMissingDataIcon() {
		if (missingDataIcon == null) {
			missingDataIcon = (LinearLayout) rowView.findViewById(R.id.pracListMissingDataIcon);
		}
		return missingDataIcon;
	}
	
	public TextView getOpenReqCountLabel() {
		if (openReqCountLabel == null) {
			openReqCountLabel = (TextView) rowView.findViewById(R.id.pracListOpenReqCountValue);
		}
		return openReqCountLabel;
	}
	
	public TextView getOnHoldCountLabel() {
		if (onHoldCountLabel == null) {
			onHoldCountLabel = (TextView) rowView.findViewById(R.id.pracListOnHoldCountValue);
		}
		return onHoldCountLabel;
	}

	public TextView getMissingDataCountLabel() {
		if (missingDataCountLabel == null) {
			missingDataCountLabel = (TextView) rowView.findViewById(R.id.pracListMissingDataCountValue);
		}
		return missingDataCountLabel;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
	
}
