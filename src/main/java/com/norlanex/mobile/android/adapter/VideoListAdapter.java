/*
 * Shows a list of Video objects as rows that each display only a title. getView reuses recycled
 * rows and keeps a VideoListViewCache in the row's tag, so the title view is found once. Rows
 * alternate two backgrounds by position, and rows lacking a title or URL are hidden.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.data.Video;
import com.norlanex.mobile.android.util.StringUtil;

import java.util.List;

/**
 * @desc The adapter acts as the source for a set of Videos
 **/
public class VideoListAdapter extends ArrayAdapter<Video> {

    private List<Video> data;

    public VideoListAdapter(final Context context, final List<Video> data) {
        super(context, 0, data);
        this.data = data;
    }

    @Override
    public int getCount() {
        // Null data gives an empty list. The count includes rows that getView later hides.
        return (data == null) ? 0 : data.size();
    }

    @Override
    public Video getItem(final int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The cast means the adapter needs an Activity context to reach a layout inflater.
        final Activity source = (Activity) getContext();
        View rowView = convertView;
        VideoListViewCache viewCache = null;
        if (rowView == null) {
            // inflate the layout & cache it's component(s)
            rowView = source.getLayoutInflater().inflate(R.layout.video_list_row, null);
            viewCache = new VideoListViewCache(rowView);
            rowView.setTag(viewCache);

        } else {
            viewCache = (VideoListViewCache) rowView.getTag();
        }

        // set-up row background(s)
        if ((position % 2) == 0)
            rowView.setBackgroundResource(R.drawable.list_row_1);
        else
            rowView.setBackgroundResource(R.drawable.list_row_2);

        // fill data, check & format as needed
        final Video video = getItem(position);
        // check for value(s) or hide row
        if (video == null || !StringUtil.isSet(video.getTitle()) || !StringUtil.isSet(video.getUrl())) {
            // A null video, or a missing title or URL, collapses the row with GONE while it still
            // keeps its position. A recycled row is set back to VISIBLE in the other branch.
            rowView.setVisibility(View.GONE);
        } else {
            rowView.setVisibility(View.VISIBLE);
        }

        // A null video or title writes an empty string, so a recycled row shows no leftover title.
        String title = video != null && video.getTitle() != null ? video.getTitle() : "";
        viewCache.getTitleLabel().setText(title);

        return rowView;
    }
}
