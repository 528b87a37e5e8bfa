/*
 * Binds EventfulEvent items to event list rows, alternating row backgrounds and hiding rows whose
 * event is null or untitled. Each shown row gets an image loaded asynchronously through
 * ImageLoader with a placeholder bitmap, the title, a plain-text summary capped at 140 characters,
 * a formatted date range and an address block. formatDate parses the event's month/day/year
 * 24-hour strings. It then picks a date-only, date-and-time or single-timestamp rendering,
 * depending on the all-day flag, a midnight start, and whether start and stop fall on the same
 * day.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.data.EventfulEvent;
import com.norlanex.mobile.android.util.ImageLoader;
import com.norlanex.mobile.android.util.ImageLoaderHandler;
import com.norlanex.mobile.android.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A list adapter for providing data to the Event list.
 * 
 */
public class EventListAdapter extends ArrayAdapter<EventfulEvent> {

	private static final String TAG = EventListAdapter.class.getSimpleName();
	
	private List<EventfulEvent> data;

	/**
	 * Created once from the list view and passed to every image load this adapter starts.
	 */
	private ImageLoaderHandler loaderHandler;

	/**
	 * Decoded once from resources and reused as the placeholder for every row's image load.
	 */
	private Bitmap defaultImage;

	public EventListAdapter(Context context, ListView view, List<EventfulEvent> data) {
		super(context, 0, data);
		this.data = data;

		loaderHandler = new ImageLoaderHandler(view);
		defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_80);
	}

	@Override
	public int getCount() {
		return (data != null) ? data.size() : 0;
	}

	@Override
	public EventfulEvent getItem(int position) {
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
		EventListViewCache viewCache;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.event_list_row, null);
			viewCache = new EventListViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (EventListViewCache) rowView.getTag();
		}

		// alternate highlighting list elements
		if (position % 2 == 0) {
			rowView.setBackgroundResource(R.drawable.list_row_1);
		} else {
			rowView.setBackgroundResource(R.drawable.list_row_2);
		}
		
		// populate view with data
		EventfulEvent event = getItem(position);
		if (event != null && StringUtil.isSet(event.getTitle())) {
			rowView.setVisibility(View.VISIBLE);

			// asynchronously load the image, if failed, show place-holder
			ImageView eventImage = viewCache.getEventImage();
			String imageUrl = event.getImageUrl();
			// The literal text null is treated the same as a missing URL.
			if (imageUrl != null && imageUrl.trim().length() > 0 && !"null".equals(imageUrl)) {
				eventImage.setVisibility(View.VISIBLE);
				eventImage.setTag(imageUrl);
				ImageLoader.start(imageUrl, defaultImage, loaderHandler); // start async image load
			} else {
				// Rows are recycled, so the image must be hidden explicitly when this event has
				// none.
				eventImage.setVisibility(ImageView.GONE);
			}

			// title label
			viewCache.getTitleLabel().setText(event.getTitle());

			// summary label
			String summary = StringUtil.removeHtml(event.getDescription());
			// A 200-character summary becomes its first 140 characters followed by a space and
			// three dots.
			if (summary.length() > 140) {
				summary = summary.substring(0, 140) + " ...";
			}
			viewCache.getSummaryLabel().setText(Html.fromHtml(summary));

			// date-time label
			String dateTime = formatDate(event);
			// formatDate returns an empty string when neither time is set or when parsing fails,
			// which hides the label.
			if (dateTime != null && dateTime.trim().length() != 0) {
				viewCache.getDateTimeLabel().setVisibility(View.VISIBLE);
				viewCache.getDateTimeLabel().setText(dateTime);
			} else {
				viewCache.getDateTimeLabel().setVisibility(View.GONE);
			}

			// location label
			String location = formatLocation(event);
			if (location != null && location.trim().length() != 0) {
				viewCache.getLocationLabel().setVisibility(View.VISIBLE);
				viewCache.getLocationLabel().setText(location);
			} else {
				viewCache.getLocationLabel().setVisibility(View.GONE);
			}
		} else {
			// The row is hidden rather than removed, so the adapter's count and positions stay
			// unchanged.
			rowView.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Formats the given event's location.
	 * 
	 * @param event The Eventful event.
	 * @return The formatted event location.
	 */
	private String formatLocation(EventfulEvent event) {
		StringBuilder location = new StringBuilder();
		// The street line is added only when it is non-blank; city, region code and postal code
		// always follow, giving for example an address line, then City, RC 12345.
		if (event.getAddress() != null && event.getAddress().trim().length() > 0) {
			location.append(event.getAddress()).append("\n");
		}
		location.append(event.getCity()).append(", ").append(event.getRegionCode())
				.append(" ").append(event.getPostalCode());
		return location.toString();
	}

	/**
	 * Formats the given event's start and end date/time.
	 * 
	 * @param event The Eventful event.
	 * @return The formatted dates and times.
	 */
	private String formatDate(EventfulEvent event) {
		String startTime = (event != null) ? event.getStartTime() : null;
		String endTime = (event != null) ? event.getStopTime() : null;
		// With both times missing, the empty result tells getView to hide the date label.
		if (!StringUtil.isSet(startTime) && !StringUtil.isSet(endTime)) {
			return "";
		}

		// parse start-time and end-time
		Date startDate = null;
		Date endDate = null;
		// The input pattern is month/day/year followed by a 24-hour HH:mm:ss.
		SimpleDateFormat intermediateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		try {
			if (StringUtil.isSet(startTime)) {
				startDate = intermediateFormat.parse(event.getStartTime());
			}
			if (StringUtil.isSet(endTime)) {
				endDate = intermediateFormat.parse(event.getStopTime());
			}
		} catch (ParseException e) {
			// A parse failure on either time drops the whole date label rather than showing only
			// half of it.
			Log.e(TAG, "Date/time parse error: startTime(" + startTime + ") endTime(" + endTime + ")", e);
			return "";
		}

		// format start-time and end-time
		String result = "";
		SimpleDateFormat resultFormat = new SimpleDateFormat("MMMM d, hh:mm a");
		// All-day events show a single timestamp: the start when it parsed, otherwise the stop.
		if (event.isAllDay()) {
			if (startDate != null) {
				// only format start date
				result = resultFormat.format(startDate);
			} else if (endDate != null) {
				// only format end-date
				result = resultFormat.format(endDate);
			}
		} else if (startDate != null && endDate != null) {
			Calendar startCal = GregorianCalendar.getInstance();
			startCal.setTime(startDate);
			Calendar stopCal = GregorianCalendar.getInstance();
			stopCal.setTime(endDate);
			// A start at exactly 00:00:00 is taken to mean there is no time of day, so only dates
			// are shown; the stop's time is not checked.
			if (startCal.get(Calendar.HOUR_OF_DAY) == 0
					&& startCal.get(Calendar.MINUTE) == 0
					&& startCal.get(Calendar.SECOND) == 0) {
				// only format dates
				resultFormat = new SimpleDateFormat("MMMM d");
				String endFormatted = "";
				// The end date is added only when it falls on a different calendar day, so a
				// single-day range shows just the start date.
				if (startCal.get(Calendar.YEAR) != stopCal.get(Calendar.YEAR)
						|| startCal.get(Calendar.MONTH) != stopCal.get(Calendar.MONTH)
						|| startCal.get(Calendar.DAY_OF_MONTH) != stopCal.get(Calendar.DAY_OF_MONTH)) {
					endFormatted = " to " + resultFormat.format(endDate);
				}
				result = resultFormat.format(startDate) + endFormatted;
			} else {
				// format dates and times
				resultFormat = new SimpleDateFormat("MMMM d, hh:mm a");
				String endFormatted;
				// Across different days, both sides carry date and time. On the same day, e.g.
				// 10:30:00 to 14:00:00, the result is the full start followed by to 02:00 PM.
				if (startCal.get(Calendar.YEAR) != stopCal.get(Calendar.YEAR)
						|| startCal.get(Calendar.MONTH) != stopCal.get(Calendar.MONTH)
						|| startCal.get(Calendar.DAY_OF_MONTH) != stopCal.get(Calendar.DAY_OF_MONTH)) {
					endFormatted = resultFormat.format(endDate);
				} else {
					// dates are the same, then only show time portion
					endFormatted = (new SimpleDateFormat("hh:mm a")).format(endDate);
				}
				result = resultFormat.format(startDate) + " to " + endFormatted;
			}
		} else {
			// The event is not all-day but only one time is present, so that one time is shown
			// alone with its date and time.
			if (startDate != null) {
				// only format start date
				result = resultFormat.format(startDate);
			} else if (endDate != null) {
				// only format end-date
				result = resultFormat.format(endDate);
			}
		}

		return result;
	}

}
