/*
 * Shows filter values as rows of req_filter_list_row and lets the user tick several of them by
 * tapping. Ticked rows are painted light orange and the rest white. The choices are kept as list
 * positions in checkedPositions, which other code reads through getCheckedPositions.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norlanex.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

public class RequisitionFilterListAdapter extends ArrayAdapter<String> {

	private List<String> data;
	/**
	 * Starts empty and holds positions, not values; a tap adds a position only when it is not
	 * already present, so no position appears twice.
	 */
	private List<Integer> checkedPositions;

	/**
	 * Constructor.
	 * 
	 * @param context the context
	 * @param data the filter list data
	 */
	public RequisitionFilterListAdapter(Context context, List<String> data) {
		super(context, 0, data);
		this.data = data;
		checkedPositions = new ArrayList<Integer>();
	}
	
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}
	
	@Override
	public String getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		// This local shadows the data field and holds only this row's string.
		String data = getItem(position);
		RequisitionFilterListViewCache viewCache;
		
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.req_filter_list_row, null);
			viewCache = new RequisitionFilterListViewCache(rowView);
			rowView.setTag(viewCache);
		}
		else {
			viewCache = (RequisitionFilterListViewCache)rowView.getTag();
		}
		
		viewCache.setPosition(position);
		// The background is set on every bind because a recycled row keeps the colour of the
		// position it showed before.
		if (getCheckedPositions().contains(position)) {
			rowView.setBackgroundResource(R.color.lightorange);
		}
		else {
			rowView.setBackgroundResource(R.color.white);
		}
		
		viewCache.getValueLabel().setText(data);
		
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequisitionFilterListViewCache vc = (RequisitionFilterListViewCache)v.getTag();
				// The Integer type matters: remove(position) then calls List.remove(Object) and
				// deletes the value. With checked [5], tapping row 5 removes the value 5 rather
				// than the element at index 5.
				Integer position = vc.getPosition();
				
				// Toggle selected/unselected
				if (getCheckedPositions().contains(position)) {
					getCheckedPositions().remove(position);
				}
				else {
					getCheckedPositions().add(position);
				}
				
				// Set the selection highlight if needed
				if (getCheckedPositions().contains(position)) {
					v.setBackgroundResource(R.color.lightorange);
				}
				else {
					v.setBackgroundResource(R.color.white);
				}
			}
		});
		
		return rowView;
	}
	
	public List<Integer> getCheckedPositions() {
		return checkedPositions;
	}
}
