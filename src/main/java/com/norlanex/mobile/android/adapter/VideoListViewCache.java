/*
 * Keeps a video row's title view, found by id on the first getTitleLabel call and reused after
 * that, so rebinding a recycled row skips the lookup.
 */
package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

/**
 * @description A cache to hold layout elements amd reduce expensive
 *              <code>android.view.View.findViewById(int)</code> calls
 **/
public class VideoListViewCache {

    /**
     * The row the title is looked up in; it is set once at construction.
     */
    private View rowView;
    private TextView titleLabel;

    public VideoListViewCache(final View rowView) {
        this.rowView = rowView;
    }

    public TextView getTitleLabel() {
        if (titleLabel == null) {
            titleLabel = (TextView) rowView.findViewById(R.id.videoListTitleValue);
        }
        return titleLabel;
    }

}
