/*
 * Holds one filter row's view and lazily finds its name label and delete icon, keeping each after
 * the first lookup. It also stores the position the row was last bound to.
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
public class FilterListViewCache {

	private TextView nameLabel;
	private ImageView deleteIcon;

	private View rowView;
	
	/**
	 * Set by FilterListAdapter each time the row is bound.
	 */
	private int position;

	public FilterListViewCache(View rowView) {
		this.rowView = rowView;
	}

	public TextView getNameLabel() {
		if (nameLabel == null) {
			nameLabel = (TextView) rowView.findViewById(R.id.nameValue);
		}
		return nameLabel;
	}
	
	public ImageView getDeleteIcon() {
		if (deleteIcon == null) {
			deleteIcon = (ImageView) rowView.findViewById(R.id.deleteIcon);
		}
		return deleteIcon;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

}
