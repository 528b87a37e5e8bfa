/*
 * Holds one calendar row's view and lazily finds its day, title and time-location labels. Each
 * label is kept after the first lookup, so a recycled row can be rebound without searching the
 * view tree again.
 */
package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

/**
 * Row view cache to improve performance.
 * 
 */
public class EventCalendarListViewCache {

	private TextView dayLabel;
	private TextView titleLabel;
	private TextView descLabel;

	private View rowView;

	public EventCalendarListViewCache(View rowView) {
		this.rowView = rowView;
	}

	public TextView getDayLabel() {
		if (dayLabel == null) {
			dayLabel = (TextView) rowView.findViewById(R.id.listCalDay);
		}
		return dayLabel;
	}

	public TextView getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = (TextView) rowView.findViewById(R.id.listCalEventTitle);
		}
		return titleLabel;
	}

	public TextView getDescriptionLabel() {
		if (descLabel == null) {
			descLabel = (TextView) rowView.findViewById(R.id.listCalEventTimeLoc);
		}
		return descLabel;
	}

}
