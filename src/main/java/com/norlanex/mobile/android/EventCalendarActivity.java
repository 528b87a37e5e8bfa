/*
 * Shows one month as a list with one row per event on each day, or an empty row for a day with no
 * event, and lets the user add, edit or delete events or copy one into a device calendar. The
 * calendar field holds the displayed month. It is created on the first initializeList call, which
 * runs from onResume, and the previous and next buttons shift it. Each change rebuilds the whole
 * list from CalendarEventDAO. Tapping a row opens an action menu. Deleting refreshes the list, and
 * exporting queries the visible calendars through the calendar provider and inserts a copy of the
 * event.
 */
package com.norlanex.mobile.android;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.mobile.android.adapter.EventCalendarListAdapter;
import com.norlanex.mobile.android.dao.CalendarEventDAO;
import com.norlanex.mobile.android.data.CalendarEntry;
import com.norlanex.mobile.android.data.CalendarEvent;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class EventCalendarActivity extends BaseActivity {

	private static final String TAG = EventCalendarActivity.class.getSimpleName();

	
	/**
	 * Only wires listeners; the list is first filled by initializeList from onResume.
	 */
	@Override
	protected void onCreate() {
		setContentView(R.layout.list_calendar);
		
		Button button = (Button) findViewById(R.id.listCalPrevMonthButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPreviousMonth();
			}
		});
		
		button = (Button) findViewById(R.id.listCalNextMonthButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNextMonth();
			}
		});
		
		list = (ListView) findViewById(R.id.listCalList);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				onListItemSelected(position);
			}
		});
	}
	
	
	protected void loadPreviousMonth() {
		// Calendar.add carries across years, so going back from January gives December of the
		// previous year.
		calendar.add(Calendar.MONTH, -1);
		initializeList();
	}
	
	
	protected void loadNextMonth() {
		calendar.add(Calendar.MONTH, 1);
		initializeList();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		initializeList();
	}
	
	
	/**
	 * The calendar is created once at the current date and then kept, so returning to this screen
	 * shows the same month.
	 */
	private void initializeList() {
		if (calendar == null) {
			calendar = GregorianCalendar.getInstance();
		}
		
		TextView label = (TextView) findViewById(R.id.listCalMonthLabel);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
		label.setText(dateFormat.format(calendar.getTime()));
		
		List<CalendarEvent> events = CalendarEventDAO.get().find(
				EventCalendarActivity.this,
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.YEAR));
		List<CalendarEntry> entries = createCalendarEntries(calendar, events);
		
		list.setAdapter(new EventCalendarListAdapter(EventCalendarActivity.this, list, entries));
		
		// -1 means no row has been tapped yet; otherwise the list scrolls back to the last tapped
		// position after the rebuild.
		if (selectedPosition != -1) {
			list.setSelection(selectedPosition);
		}
	}
	
	
	private List<CalendarEntry> createCalendarEntries(Calendar calendar, List<CalendarEvent> events) {
		List<CalendarEntry> entries = new ArrayList<CalendarEntry>();
		
		int minDay = 1;
		// Number of days in the displayed month, e.g. 29 for February in a leap year.
		int maxDay = calendar.getActualMaximum(Calendar.DATE);
		
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		
		// Every day yields at least one entry, in day order. For example, day 5 with two events
		// gives two entries for day 5, and day 6 with none gives one entry with no event.
		for (int day = minDay; day <= maxDay; day++) {
			List<CalendarEvent> foundEvents = findMatchedEvents(events, day, month, year);
			if (foundEvents != null && !foundEvents.isEmpty()) {
				for (CalendarEvent ce : foundEvents) {
					CalendarEntry entry = new CalendarEntry();
					entry.setDay(day);
					entry.setMonth(month);
					entry.setYear(year);
					entry.setEvent(ce);
					entries.add(entry);
				}
			}
			else {
				CalendarEntry entry = new CalendarEntry();
				entry.setDay(day);
				entry.setMonth(month);
				entry.setYear(year);
				entries.add(entry);
			}
		}
		return entries;
	}
	
	
	/**
	 * Matches on the start date only, so an event spanning several days appears only on its first
	 * day. Returns null rather than an empty list when nothing matches.
	 */
	private List<CalendarEvent> findMatchedEvents(List<CalendarEvent> events, int day, int month, int year) {
		List<CalendarEvent> result = null;
		
		if (events != null && !events.isEmpty()) {
			for (CalendarEvent ce : events) {
				if (ce.getFromYear() == year &&
						ce.getFromMonth() == month &&
						ce.getFromDay() == day) {
					if (result == null) {
						result = new ArrayList<CalendarEvent>();
					}
					result.add(ce);
				}
			}
		}
		
		return result;
	}
	
	
	private void onListItemSelected(int position) {
		selectedPosition = position;
		
		ListView listView = (ListView) findViewById(R.id.listCalList);
		final CalendarEntry rec  = (CalendarEntry) listView.getAdapter().getItem(position);
		
		final String[] actions ;
		
		// A null event marks an empty-day row, which gets the single add action.
		if (rec.getEvent() == null) {
			actions = new String[] { "Add New Event..." };
		}
		else {
			actions = new String[] { "Add More Event...", "Edit...", "Share with Google Calendar", "Delete This Event" };
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose an action");
		builder.setItems(actions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the actions array; index 0 opens the entry screen with true and
				// index 1 with false, and an empty day only offers index 0.
				if (which == 0) {
					NavigationHelper.toCalendarEntry(EventCalendarActivity.this, getSession(), rec, true);
				}
				else if (which == 1) {
					NavigationHelper.toCalendarEntry(EventCalendarActivity.this, getSession(), rec, false);
				}
				else if (which == 2) {
					exportCalendarEvent(rec.getEvent());
				}
				else if (which == 3) {
					// A deleted-row count of zero or less counts as failure; the list is reloaded
					// either way.
					if (CalendarEventDAO.get().delete(EventCalendarActivity.this, rec.getEvent()) <= 0) {
						DialogUtil.showErrorDialog(EventCalendarActivity.this, "Failed to delete the event due to system probelm. Please try again or reinstall the application if the problem persists.");
					}
					initializeList();
				}
			}
		});
		builder.show();
	}

	
	private void exportCalendarEvent(final CalendarEvent event) {
		// Only visible calendars are offered. With none found (or no calendar provider), nothing
		// happens.
		String[] projection = new String[] { Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.VISIBLE };

		Cursor managedCursor = getContentResolver().query(Calendars.CONTENT_URI, projection,
				Calendars.VISIBLE + "=1", null, null);
		final List<String> calIds = new ArrayList<String>();
		final List<String> calNames = new ArrayList<String>();
		if (managedCursor != null && managedCursor.moveToFirst()) {

			int idColumn = managedCursor.getColumnIndex(Calendars._ID);
			int nameColumn = managedCursor.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME);

			do {
				String calId = managedCursor.getString(idColumn);
				String calName = managedCursor.getString(nameColumn);

				calIds.add(calId);
				calNames.add(calName);
			} while (managedCursor.moveToNext());
		}
		// The cursor is closed before any dialog appears because ids and names are already copied
		// into the lists.
		if (managedCursor != null) {
			managedCursor.close();
		}
		
		if (calIds != null && !calIds.isEmpty()) {
			if (calIds.size() == 1) 			{
				// only one calendar, insert directly
				insertEventToGoogleCalendar(event, calIds.get(0));
			}
			else {
				final String[] calNameArray = calNames.toArray(new String[0]);
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(EventCalendarActivity.this);
				dialog.setTitle("Choose a destination calendar");
				dialog.setItems(calNameArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// calNames and calIds are parallel lists, so the chosen index gives the
						// matching id.
						String calId = calIds.get(which);
						insertEventToGoogleCalendar(event, calId);
					}
				});
				dialog.show();
			}
		}
	}
	
	
	private void insertEventToGoogleCalendar(CalendarEvent event, String gCalId) {
		ContentValues values = new ContentValues();
		// These keys are CalendarContract.Events column names given as literal strings.
		values.put("calendar_id", gCalId);
		values.put("title", event.getTitle());
		values.put("description", event.getDescription());
		values.put("eventLocation", event.getLocation());
		// Start and end are milliseconds since the epoch taken from the event's Date values, and
		// the device's default time zone is supplied with them.
		values.put("dtstart", event.getFromDate().getTime());
		values.put("dtend", event.getToDate().getTime());
		values.put("allDay", event.isAllDay() ? 1 : 0);
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

		// The provider returns the new row's URI, or null if the insert fails, which decides
		// between the success and error dialogs.
		Uri eventUri = getContentResolver().insert(Events.CONTENT_URI, values);
		Log.d(TAG, "Inserted new event to Google Calendar: " + eventUri);

		if (eventUri != null) {
			final Uri uri = eventUri;
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(EventCalendarActivity.this);
			dialog.setTitle("Success");

			TextView tv = new TextView(this);
			tv.setTextSize(16f);
			tv.setPadding(8, 4, 8, 4);
			tv.setText("Successfully exported the event to your calendar.");

			dialog.setView(tv);
			dialog.setPositiveButton("View Exported Event", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					NavigationHelper.toWebPage(EventCalendarActivity.this, uri.toString());
				}
			});

			dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} else {
			DialogUtil.showErrorMessage(EventCalendarActivity.this, "Export failed");
		}
	}

	
	/**
	 * Displayed month, the list view, and the last tapped row position.
	 */
	private Calendar calendar;
	private ListView list;
	
	private int selectedPosition = -1;
}
