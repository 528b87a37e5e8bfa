/*
 * Turns memo file URIs into list rows that show a title and a recording time, both parsed from the
 * file name. A new row is inflated only when no recycled row is given, and it stores a view cache
 * in its tag that later calls read back instead of looking the views up again.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norlanex.mobile.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A list adapter for the voice memos. A memo file is named "[millis]name.3gp", or "millis.3gp"
 * before it is named; the row shows the name and the time.
 */
public class AudioNoteListAdapter extends ArrayAdapter<Uri> {

	public AudioNoteListAdapter(Context context, ListView view, List<Uri> data) {
		// Resource id 0 is passed because getView inflates the row layout itself.
		super(context, 0, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		AudioNoteListViewCache viewCache;
		if (rowView == null) {
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.audio_note_row, null);
			viewCache = new AudioNoteListViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (AudioNoteListViewCache) rowView.getTag();
		}

		String fileName = getItem(position).getLastPathSegment().replace(".3gp", "");
		// For "[1300000000000]Call" the close bracket is at index 14, so millis is "1300000000000"
		// and the title is "Call"; for a plain "1300000000000" close is -1, millis is the whole
		// name and the title shows the digits too.
		int close = fileName.indexOf("]");
		String millis = close > 0 ? fileName.substring(fileName.indexOf("[") + 1, close) : fileName;
		viewCache.getTitleLabel().setText(fileName.substring(close + 1));
		try {
			viewCache.getTimeLabel().setText(new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(new Date(Long.parseLong(millis))));
		} catch (NumberFormatException e) {
			viewCache.getTimeLabel().setText("");
		}
		return rowView;
	}
}
