/*
 * Lets the user create or edit one calendar event. onCreate reads a CalendarEntry and a "newEntry"
 * flag from the launching intent, fills the form from the entry's date (new) or from its event
 * (existing), and wires the date and time pickers and the three buttons. Dates are held as
 * "MM/dd/yyyy" text and times as "hh:mm a" text. getFromDate and getToDate join and parse that
 * text back into a Date, and both the pickers' starting values and saveEvent depend on them.
 * saveEvent copies the form into the event, using a fresh one when new, and inserts or updates it
 * through CalendarEventDAO, finishing only when rows were written.
 */
package com.norlanex.mobile.android;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.norlanex.mobile.android.dao.CalendarEventDAO;
import com.norlanex.mobile.android.data.CalendarEntry;
import com.norlanex.mobile.android.data.CalendarEvent;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EventCalendarEntryActivity extends BaseActivity {

	private EditText title;
	private EditText fromDate;
	private EditText fromTime;
	private EditText toDate;
	private EditText toTime;
	private CheckBox allDay;
	private EditText location;
	private EditText desc;

	private Button saveButton;
	private Button discardButton;
	private Button deleteButton;

	/**
	 * True only when the intent's "newEntry" extra is true; it defaults to false when absent. It
	 * decides what the form shows, whether Delete is offered, and whether saveEvent inserts or
	 * updates.
	 */
	private boolean newEntry;
	/**
	 * The event carried by the intent's entry; saveEvent replaces it with a new CalendarEvent when
	 * newEntry is set, so the incoming event is not the one inserted.
	 */
	private CalendarEvent event;

	@Override
	protected void onCreate() {
		setContentView(R.layout.calendar_entry);
		title = (EditText) findViewById(R.id.calEntryTitleValue);
		fromDate = (EditText) findViewById(R.id.calEntryFromDateValue);
		toDate = (EditText) findViewById(R.id.calEntryToDateValue);
		fromTime = (EditText) findViewById(R.id.calEntryFromTimeValue);
		toTime = (EditText) findViewById(R.id.calEntryToTimeValue);
		allDay = (CheckBox) findViewById(R.id.calEntryAllDayCheckBox);
		location = (EditText) findViewById(R.id.calEntryLocationValue);
		desc = (EditText) findViewById(R.id.calEntryDescValue);

		saveButton = (Button) findViewById(R.id.calEntrySaveButton);
		discardButton = (Button) findViewById(R.id.calEntryDiscardButton);
		deleteButton = (Button) findViewById(R.id.calEntryDeleteButton);

		// The intent must carry a CalendarEntry under "calendarEntry"; the next line dereferences
		// it without a null check.
		CalendarEntry calendarEntry = (CalendarEntry) getIntent().getSerializableExtra("calendarEntry");
		event = calendarEntry.getEvent();
		newEntry = getIntent().getBooleanExtra("newEntry", false);
		if (!newEntry) {
			title.setText(event.getTitle());
		}

		// For a new entry both date fields get the same entry date and all-day starts checked, so
		// the time fields start empty and hidden.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		if (newEntry) {
			String dateText = dateFormat.format(calendarEntry.getDate().getTime());
			fromDate.setText(dateText);
			toDate.setText(dateText);
			allDay.setChecked(true);
		} else {
			String fromDateText = dateFormat.format(event.getFromDate());
			String toDateText = dateFormat.format(event.getToDate());
			fromDate.setText(fromDateText);
			toDate.setText(toDateText);
			fromTime.setText(event.getStartTime());
			toTime.setText(event.getStopTime());
			allDay.setChecked(event.isAllDay());
		}

		// Initial visibility is set here because the change listener below fires only on later
		// toggles.
		if (allDay.isChecked()) {
			fromTime.setVisibility(View.GONE);
			toTime.setVisibility(View.GONE);
		}

		// Toggling all-day only hides or shows the time fields; their text is kept, so saveEvent
		// still stores whatever times they hold.
		allDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fromTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				toTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}

		});

		// A touch listener rather than a click listener: the picker opens only on ACTION_UP whose
		// raw screen point lies inside the field's global visible rectangle, so a drag that ends
		// outside the field opens nothing. Returning true consumes that event; every other event
		// returns false and the EditText handles it as usual.
		fromDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				Rect r = new Rect();
				v.getGlobalVisibleRect(r);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (r.contains(Math.round(event.getRawX()), Math.round(event.getRawY()))) {
						// The picker starts at the date parsed from the current field text;
						// getFromDate throws if that text no longer parses.
						Calendar fromCal = GregorianCalendar.getInstance();
						fromCal.setTime(getFromDate());
						DatePickerDialog dialog = new DatePickerDialog(EventCalendarEntryActivity.this,
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
										// DatePicker months are zero-based like Calendar.MONTH, so
										// formatDateText can set them directly.
										String dateText = formatDateText(year, monthOfYear, dayOfMonth);
										fromDate.setText(dateText);
									}
								}, fromCal.get(Calendar.YEAR), fromCal.get(Calendar.MONTH), fromCal
										.get(Calendar.DAY_OF_MONTH));
						dialog.show();
						handled = true;
					}
				}
				return handled;
			}
		});

		toDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				Rect r = new Rect();
				v.getGlobalVisibleRect(r);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (r.contains(Math.round(event.getRawX()), Math.round(event.getRawY()))) {
						Calendar toCal = GregorianCalendar.getInstance();
						toCal.setTime(getToDate());
						DatePickerDialog dialog = new DatePickerDialog(EventCalendarEntryActivity.this,
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
										String dateText = formatDateText(year, monthOfYear, dayOfMonth);
										toDate.setText(dateText);
									}
								}, toCal.get(Calendar.YEAR), toCal.get(Calendar.MONTH),
								toCal.get(Calendar.DAY_OF_MONTH));
						dialog.show();
						handled = true;
					}
				}
				return handled;
			}
		});

		fromTime.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				Rect r = new Rect();
				v.getGlobalVisibleRect(r);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (r.contains(Math.round(event.getRawX()), Math.round(event.getRawY()))) {
						Calendar fromCal = GregorianCalendar.getInstance();
						// The time picker opens at the hour and minute parsed from the from fields
						// (midnight when the time is empty), in 12-hour mode because of the false
						// argument.
						fromCal.setTime(getFromDate());
						TimePickerDialog dialog = new TimePickerDialog(EventCalendarEntryActivity.this,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
										String timeText = formatTimeText(hourOfDay, minute);
										fromTime.setText(timeText);
									}
								}, fromCal.get(Calendar.HOUR_OF_DAY), fromCal.get(Calendar.MINUTE), false);
						dialog.show();
						handled = true;
					}
				}
				return handled;
			}
		});

		toTime.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				Rect r = new Rect();
				v.getGlobalVisibleRect(r);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (r.contains(Math.round(event.getRawX()), Math.round(event.getRawY()))) {
						Calendar toCal = GregorianCalendar.getInstance();
						toCal.setTime(getToDate());
						TimePickerDialog dialog = new TimePickerDialog(EventCalendarEntryActivity.this,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
										String timeText = formatTimeText(hourOfDay, minute);
										toTime.setText(timeText);
									}
								}, toCal.get(Calendar.HOUR_OF_DAY), toCal.get(Calendar.MINUTE), false);
						dialog.show();
						handled = true;
					}
				}
				return handled;
			}
		});

		// Location and description are only filled for an existing event; a new entry leaves them
		// blank.
		if (!newEntry) {
			location.setText(event.getLocation());
		}
		if (!newEntry) {
			desc.setText(event.getDescription());
		}

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveEvent();
			}
		});

		discardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CalendarEventDAO.get().delete(EventCalendarEntryActivity.this, event);
				finish();
			}
		});

		// A new entry has no stored event, so Delete is hidden; for an existing one Discard is
		// relabelled because it drops edits to a saved event.
		if (newEntry) {
			deleteButton.setVisibility(View.GONE);
		} else {
			discardButton.setText("Discard Changes");
		}
	}

	/**
	 * Starts from the current time, then overwrites year, month and day before formatting; for
	 * example, month 0 and day 9 give "01/09/" followed by the four-digit year.
	 */
	private String formatDateText(int year, int monthOfYear, int day) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, day);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		return dateFormat.format(cal.getTime());
	}

	/**
	 * Splits a 24-hour value into Calendar.HOUR (0–11) plus AM_PM: 15:07 becomes HOUR 3, PM and
	 * formats as "03:07 PM", while 0:30 stays HOUR 0, AM and formats as "12:30 AM" because "hh"
	 * prints hour 0 as 12.
	 */
	private String formatTimeText(int hourOfDay, int minute) {
		int amPm = Calendar.AM;
		if (hourOfDay >= 12) {
			hourOfDay -= 12;
			amPm = Calendar.PM;
		}
		Calendar cal = GregorianCalendar.getInstance();
		cal.set(Calendar.HOUR, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.AM_PM, amPm);
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
		return timeFormat.format(cal.getTime());
	}

	protected void saveEvent() {
		if (newEntry) {
			event = new CalendarEvent();
		}
		event.setTitle(title.getText().toString());
		// Both ends are parsed from the text fields, so the stored dates are exactly what the form
		// shows.
		Calendar fromCal = GregorianCalendar.getInstance();
		fromCal.setTime(getFromDate());
		Calendar toCal = GregorianCalendar.getInstance();
		toCal.setTime(getToDate());
		event.setFromDay(fromCal.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, so one is added: January is stored as 1.
		event.setFromMonth(fromCal.get(Calendar.MONTH) + 1);
		event.setFromYear(fromCal.get(Calendar.YEAR));
		event.setToDay(toCal.get(Calendar.DAY_OF_MONTH));
		event.setToMonth(toCal.get(Calendar.MONTH) + 1);
		event.setToYear(toCal.get(Calendar.YEAR));
		event.setAllDay(allDay.isChecked());
		event.setLocation(location.getText().toString());
		event.setDescription(desc.getText().toString());

		// Times are stored as their displayed text, or empty, even when all-day is checked.
		event.setStartTime(fromTime.getText().toString());
		event.setStopTime(toTime.getText().toString());
		// On failure the error dialog is shown and the method returns early, skipping the finish()
		// at the end.
		if (newEntry) {
			long rows = CalendarEventDAO.get().insert(this, event);
			// When the insert or update wrote no rows, the activity finishes once the error is
			// acknowledged.
			if (rows <= 0) {
				DialogUtil
						.showErrorDialog(
								this,
								"Failed to save the new event due to system probelm. Please try again or reinstall the application if the problem persists.", true);
				return;
			}
		} else {
			long rows = CalendarEventDAO.get().update(this, event);
			if (rows <= 0) {
				DialogUtil
						.showErrorDialog(
								this,
								"Failed to update the event due to system probelm. Please try again or reinstall the application if the problem persists.", true);
				return;
			}
		}
		finish();
	}

	/**
	 * Appends the time text to the date text, or "00:00 AM" when no time is set, and parses it
	 * with "MM/dd/yyyy hh:mm a"; a time of "02:30 PM" gives 14:30 on that day. A ParseException is
	 * rethrown unchecked, so callers such as the pickers and saveEvent get a RuntimeException on
	 * bad text.
	 */
	private Date getFromDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
		try {
			StringBuilder dateTimeText = new StringBuilder();
			dateTimeText.append(fromDate.getText().toString()).append(" ");

			String timeText = fromTime.getText().toString();
			if (StringUtil.isSet(timeText)) {
				dateTimeText.append(timeText);
			} else {
				dateTimeText.append("00:00 AM");
			}
			return dateFormat.parse(dateTimeText.toString());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same join-and-parse as getFromDate, but it reads the to-date and to-time fields.
	 */
	private Date getToDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
		try {
			StringBuilder dateTimeText = new StringBuilder();
			dateTimeText.append(toDate.getText().toString()).append(" ");

			String timeText = toTime.getText().toString();
			if (StringUtil.isSet(timeText)) {
				dateTimeText.append(timeText);
			} else {
				dateTimeText.append("00:00 AM");
			}
			return dateFormat.parse(dateTimeText.toString());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
}
