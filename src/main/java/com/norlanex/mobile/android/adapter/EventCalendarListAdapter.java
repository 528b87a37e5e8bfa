/*
 * Binds CalendarEntry items to calendar list rows, one row per day, reusing recycled rows through
 * an EventCalendarListViewCache kept in the row tag. Each row shows the day number and gets a
 * distinct background when the entry is today's date. It also shows the entry's event title and
 * either All day or the start time, with the location appended when set.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.data.CalendarEntry;
import com.norlanex.mobile.android.data.CalendarEvent;
import com.norlanex.mobile.android.util.StringUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A list adapter for providing data to the Event Calendar list.
 * 
 */
public class EventCalendarListAdapter extends ArrayAdapter<CalendarEntry> {

	private List<CalendarEntry> data;

	public EventCalendarListAdapter(Context context, ListView view, List<CalendarEntry> data) {
		super(context, 0, data);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return (data != null) ? data.size() : 0;
	}

	@Override
	public CalendarEntry getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();

		// reuse cached view if possible
		View rowView = convertView;
		EventCalendarListViewCache viewCache;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.list_calendar_row, null);
			viewCache = new EventCalendarListViewCache(rowView);
			// The tag stores the cache, so a recycled convertView gets its labels back without new
			// lookups.
			rowView.setTag(viewCache);
		} else {
			viewCache = (EventCalendarListViewCache) rowView.getTag();
		}

		// populate view with data
		CalendarEntry entry = getItem(position);
		viewCache.getDayLabel().setText(String.valueOf(entry.getDay()));
		
		// highlight today with a different background
		Calendar today = new GregorianCalendar();
		// Calendar.MONTH counts from zero, so one is added before comparing; this matches entry
		// months numbered 1 to 12, e.g. Calendar month 0 compares equal to entry month 1.
		if ((today.get(Calendar.YEAR) == entry.getYear()) && ((today.get(Calendar.MONTH) + 1) == entry.getMonth()) 
				&& (today.get(Calendar.DAY_OF_MONTH) == entry.getDay())) {
			rowView.setBackgroundResource(R.drawable.list_row_1);
		} else {
			rowView.setBackgroundResource(R.drawable.list_row_2);
		}
		
		CalendarEvent event = entry.getEvent();
		if (event != null) {
			viewCache.getTitleLabel().setText(event.getTitle());
			StringBuilder desc = new StringBuilder();
			if (event.isAllDay()) {
				desc.append("All day");
			} else {
				desc.append(event.getStartTime());
			}
			if (StringUtil.isSet(event.getLocation())) {
				desc.append(" @ ").append(event.getLocation());
			}
			viewCache.getDescriptionLabel().setText(desc.toString());
		} else {
			// Rows are recycled, so an entry without an event must clear the text left over from
			// the earlier entry.
			viewCache.getTitleLabel().setText("");
			viewCache.getDescriptionLabel().setText("");
		}

		return rowView;
	}

}
