/*
 * Holds one audio note row's view and looks up its title and time labels only on first request. It
 * keeps them, so later binds of a recycled row skip findViewById.
 */
package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

/**
 * Row view cache to improve performance.
 * 
 */
public class AudioNoteListViewCache {

	private TextView titleLabel;
	private TextView timeLabel;

	private View rowView;

	public AudioNoteListViewCache(View rowView) {
		this.rowView = rowView;
	}

	public TextView getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = (TextView) rowView.findViewById(R.id.audioNoteTitleValue);
		}
		return titleLabel;
	}

	public TextView getTimeLabel() {
		if (timeLabel == null) {
			timeLabel = (TextView) rowView.findViewById(R.id.audioNoteTimeValue);
		}
		return timeLabel;
	}

}
