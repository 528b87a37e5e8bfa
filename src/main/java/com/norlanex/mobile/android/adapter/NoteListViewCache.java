package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

/**
 * Class consolidating individual object references for Note rows.
 *
 */
public class NoteListViewCache {

	private View rowView;
	private TextView dateValue;
	private TextView summaryValue;
	private ImageView audioIcon;
	
	/**
	 * Holds the position of the note currently bound to this row. The adapter overwrites it on
	 * each bind.
	 */
	private int position;

	/**
	 * Instantiates new cache for a single note row
	 * @param rowView - view passed into the ArrayAdapter getView method
	 */
	public NoteListViewCache(View rowView){
		// Child views are looked up lazily. Each findViewById runs at most once per inflated row
		// and is then reused while the row is recycled.
		this.rowView = rowView;
	}
	
	public void setPosition(int position) { this.position = position; }
	
	public int getPosition() { return this.position; }
	
	/**
	 * Get the Date cell
	 * @return
	 */

	public TextView getDateValue() {
		if (dateValue == null) {
			dateValue = (TextView) rowView.findViewById(R.id.dateValue);
		}
		return dateValue;
	}
	
	/**
	 * Get the Summary cell
	 * @return
	 */

	public TextView getSummaryValue() {
		if (summaryValue == null) {
			summaryValue = (TextView) rowView.findViewById(R.id.summaryValue);
		}
		return summaryValue;
	}
	
	/**
	 * Get the Audio icon
	 * @return
	 */

	public ImageView getAudioIcon() {
		if (audioIcon == null) {
			audioIcon = (ImageView) rowView.findViewById(R.id.audioIcon);
		}
		return audioIcon;
	}
	
}
