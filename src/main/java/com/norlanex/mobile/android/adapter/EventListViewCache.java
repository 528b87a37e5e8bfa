/*
 * Holds one event row's view and lazily finds its image, title, summary, date-time and location
 * views. Each is kept once found, so a recycled row is rebound without repeated findViewById
 * calls.
 */
package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

/**
 * Row view cache to improve performance.
 * 
 */
public class EventListViewCache {

	/**
	 * Each view field stays null until its getter is first called.
	 */
	private ImageView eventImage;
	private TextView titleLabel;
	private TextView summaryLabel;
	private TextView dateTimeLabel;
	private TextView locationLabel;

	/**
	 * The row whose children every getter searches; it is set once in the constructor.
	 */
	private View rowView;

	public EventListViewCache(View rowView) {
		this.rowView = rowView;
	}

	public ImageView getEventImage() {
		if (eventImage == null) {
			eventImage = (ImageView) rowView.findViewById(R.id.eventListEventImage);
		}
		return eventImage;
	}

	public TextView getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = (TextView) rowView.findViewById(R.id.eventListTitleValue);
		}
		return titleLabel;
	}

	public TextView getSummaryLabel() {
		if (summaryLabel == null) {
			summaryLabel = (TextView) rowView.findViewById(R.id.eventListSummaryValue);
		}
		return summaryLabel;
	}

	public TextView getDateTimeLabel() {
		if (dateTimeLabel == null) {
			dateTimeLabel = (TextView) rowView.findViewById(R.id.eventListDateTimeValue);
		}
		return dateTimeLabel;
	}

	public TextView getLocationLabel() {
		if (locationLabel == null) {
			locationLabel = (TextView) rowView.findViewById(R.id.eventListLocationValue);
		}
		return locationLabel;
	}

}
