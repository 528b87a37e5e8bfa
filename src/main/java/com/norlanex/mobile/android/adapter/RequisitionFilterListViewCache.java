/*
 * Caches one filter row's value label, found on first use, together with the position last bound
 * to that row; the row's click listener reads that position to toggle it.
 */
package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

public class RequisitionFilterListViewCache {
	private View rowView;
	private TextView valueLabel;
	private int position;
	
	public RequisitionFilterListViewCache(View rowView) {
		this.rowView = rowView;
	}
	
	public TextView getValueLabel() {
		if (valueLabel == null) {
			valueLabel = (TextView) rowView.findViewById(R.id.reqFilterValue);
		}
		return valueLabel;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
	
}
