/*
 * Drives the calendar screen through Robolectric. The setup stores the application state and opens
 * the screen with the intent the options menu would send. Helpers find a day's row, tap it and
 * pick an action from the dialog that follows. The first test walks the month buttons, then adds,
 * edits, removes and deletes entries on one day, reloading the list by pausing and resuming the
 * screen after each save. The second test installs a fake calendar content provider whose static
 * list records inserted events, exports an entry to the second of its two calendars and checks the
 * inserted values and the next started intent.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.CalendarEntry;
import com.norlanex.mobile.android.service.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calendar from the options menu: months, entries added, edited, deleted and exported to the
 * device calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCalendarTest {
	/**
	 * JUnit makes a new test object, and so a new rule instance, for each test method.
	 */
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Kept as a controller rather than the bare activity so the tests can pause and resume the
	 * screen.
	 */
	private ActivityController<EventCalendarActivity> calendar;
	/**
	 * The day list; each adapter item is a CalendarEntry carrying its day number.
	 */
	private ListView list;

	@Before
	public void openFromTheOptionsMenu() {
		// Inserts the application state row so it exists before the screen is built.
		ApplicationStateDAO.get().insert(RuntimeEnvironment.getApplication());
		// setup() runs create, start and resume, so the list is filled before the first helper
		// reads it.
		calendar = Robolectric.buildActivity(EventCalendarActivity.class, PersonalNotesTest.fromOptionsMenu(R.id.opMenuCalendar)).setup();
		list = (ListView) calendar.get().findViewById(R.id.listCalList);
	}

	/**
	 * Linear search that returns the first row with the day, so with two entries on one day the
	 * earlier row wins.
	 */
	private int rowOf(int day) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((CalendarEntry) list.getAdapter().getItem(i)).getDay() == day) {
				return i;
			}
		}
		// Fails at the lookup itself when no row has the day, rather than later on a wrong row.
		throw new AssertionError("no day " + day);
	}

	private String rowText(int day, int id) {
		// Builds a fresh row view through the adapter instead of reading on-screen children, so
		// rows outside the visible part of the list can be read too.
		return ((TextView) list.getAdapter().getView(rowOf(day), null, list).findViewById(id)).getText().toString();
	}

	/** Taps the day's row, picks the action and opens the entry screen if the action starts it. */
	private EventCalendarEntryActivity act(int day, int action) {
		// performItemClick takes a position and an id; the row index is passed for both.
		list.performItemClick(null, rowOf(day), rowOf(day));
		// The tests use index 0 to add and 1 to edit, which start the entry screen, and 2 and 3,
		// which start none.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
		// For indexes 2 and up nothing is opened and null is returned.
		return action < 2 ? Screens.open(shadowOf(calendar.get()).getNextStartedActivity()) : null;
	}

	/** Saves the entry screen and returns to the calendar, which reloads on resume. */
	private void save(EventCalendarEntryActivity entry) {
		entry.findViewById(R.id.calEntrySaveButton).performClick();
		// Fails the test when saving left the entry screen open.
		assertEquals(true, entry.isFinishing());
		// Without this the list would still show the entries from before the save.
		calendar.pause().resume();
	}

	private static void touch(View field) {
		// Runs pending main-looper work first so the field is laid out and has a visible rectangle
		// to hit.
		shadowOf(Looper.getMainLooper()).idle();
		Rect r = new Rect();
		field.getGlobalVisibleRect(r);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at the centre of the field's on-screen rectangle; the time picker the
		// test reads next opens from it.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
	}

	private static String label(Calendar month) {
		// Full month name and year in the default locale, the same form the month label uses.
		return new SimpleDateFormat("MMMM yyyy").format(month.getTime());
	}

	@Test
	public void monthsAndAnEntryAddedEditedAndDeleted() {
		TextView month = (TextView) calendar.get().findViewById(R.id.listCalMonthLabel);
		Calendar today = new GregorianCalendar();
		assertEquals(label(today), month.getText().toString());
		// One row per day, so the count equals the month's length, 28 to 31.
		assertEquals(today.getActualMaximum(Calendar.DATE), list.getAdapter().getCount());
		calendar.get().findViewById(R.id.listCalNextMonthButton).performClick();
		// Follows the next-month button; GregorianCalendar carries December over into January of
		// the next year.
		today.add(Calendar.MONTH, 1);
		assertEquals(label(today), month.getText().toString());
		assertEquals(today.getActualMaximum(Calendar.DATE), list.getAdapter().getCount());
		// Back to the current month so the entries below land on its day 10.
		calendar.get().findViewById(R.id.listCalPrevMonthButton).performClick();

		// Action 0 on day 10 opens an empty entry screen.
		EventCalendarEntryActivity entry = act(10, 0);
		((EditText) entry.findViewById(R.id.calEntryTitleValue)).setText("Lunch with Dr. Park");
		((CheckBox) entry.findViewById(R.id.calEntryAllDayCheckBox)).setChecked(false);
		// Tapping the from-time field opens the time picker; 12:30 set there shows as 12:30 PM on
		// the row.
		touch(entry.findViewById(R.id.calEntryFromTimeValue));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(12, 30);
		Screens.answer(picker, null);
		((EditText) entry.findViewById(R.id.calEntryToTimeValue)).setText("01:30 PM");
		((EditText) entry.findViewById(R.id.calEntryLocationValue)).setText("Hill Country Breast Center");
		// The count stays at the month length: the first entry fills day 10's own row instead of
		// adding one.
		save(entry);
		assertEquals(today.getActualMaximum(Calendar.DATE), list.getAdapter().getCount());
		assertEquals("Lunch with Dr. Park", rowText(10, R.id.listCalEventTitle));
		// Start time and location are joined with " @ " on one line; the to-time does not appear.
		assertEquals("12:30 PM @ Hill Country Breast Center", rowText(10, R.id.listCalEventTimeLoc));

		entry = act(10, 0);
		((EditText) entry.findViewById(R.id.calEntryTitleValue)).setText("Kits");
		save(entry);
		// A second entry on day 10 grows the list by one row.
		assertEquals(today.getActualMaximum(Calendar.DATE) + 1, list.getAdapter().getCount());

		// Action 1 edits day 10's first entry, the lunch, and its saved start time comes back into
		// the field.
		entry = act(10, 1);
		assertEquals("12:30 PM", ((EditText) entry.findViewById(R.id.calEntryFromTimeValue)).getText().toString());
		((EditText) entry.findViewById(R.id.calEntryTitleValue)).setText("Lunch moved");
		((CheckBox) entry.findViewById(R.id.calEntryAllDayCheckBox)).setChecked(true);
		// Checking all day hides the from-time field, and the row then shows "All day" in place of
		// a time.
		assertEquals(View.GONE, entry.findViewById(R.id.calEntryFromTimeValue).getVisibility());
		save(entry);
		assertEquals("Lunch moved", rowText(10, R.id.listCalEventTitle));
		assertEquals("All day @ Hill Country Breast Center", rowText(10, R.id.listCalEventTimeLoc));

		// Action 3 starts no screen; afterwards day 10's first row is the second entry.
		act(10, 3);
		assertEquals("Kits", rowText(10, R.id.listCalEventTitle));
		// Editing now reaches the remaining entry, and its delete button removes it.
		entry = act(10, 1);
		entry.findViewById(R.id.calEntryDeleteButton).performClick();
		// Reloaded as after a save: one row per day again, with day 10's title empty.
		calendar.pause().resume();
		assertEquals(today.getActualMaximum(Calendar.DATE), list.getAdapter().getCount());
		assertEquals("", rowText(10, R.id.listCalEventTitle));
	}

	/** The device's calendar provider: its calendars, the columns it knows and the events inserted. */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * The only columns the fake serves; a query asking for, or selecting on, any other column
		 * fails.
		 */
		static final List<String> COLUMNS = Arrays.asList(Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.VISIBLE);
		/**
		 * Static so the test can read what the screen inserted through the resolver; cleared in
		 * onCreate so each registration starts empty.
		 */
		static final List<ContentValues> inserted = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			inserted.clear();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A selection such as "visible = 1" is cut back to the column name before the "=" and
			// that name is checked against COLUMNS.
			if (!uri.equals(Calendars.CONTENT_URI) || !COLUMNS.containsAll(Arrays.asList(projection))
					|| !COLUMNS.contains(selection.replaceAll("\\s*=.*", ""))) {
				throw new IllegalArgumentException("bad query " + uri + " " + Arrays.toString(projection) + " " + selection);
			}
			// Every valid query returns the same two visible calendars, ids 1 and 2, whatever the
			// selection says, in COLUMNS order.
			MatrixCursor cursor = new MatrixCursor(COLUMNS.toArray(new String[0]));
			cursor.addRow(new Object[] { 1, "Personal", 1 });
			cursor.addRow(new Object[] { 2, "Work", 1 });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// An insert must target the events table and carry a time zone, or the export meets an
			// exception.
			if (!uri.equals(Events.CONTENT_URI) || !values.containsKey(Events.EVENT_TIMEZONE)) {
				throw new IllegalArgumentException("bad insert " + uri + " " + values);
			}
			inserted.add(values);
			// The new id is the list size after adding, so the first insert returns the events URI
			// with id 1.
			return ContentUris.withAppendedId(uri, inserted.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void entryExportedToTheChosenDeviceCalendar() {
		// Registers the fake under the calendar provider's authority, so the screen's resolver
		// calls on calendar URIs reach it.
		Robolectric.setupContentProvider(CalendarProvider.class, Calendars.CONTENT_URI.getAuthority());
		// Day 3 of the current month, the month the list opened on.
		EventCalendarEntryActivity entry = act(3, 0);
		((EditText) entry.findViewById(R.id.calEntryTitleValue)).setText("Tumor board");
		save(entry);

		// Action 2 exports; it first asks which device calendar to use.
		act(3, 2);
		// Item 1 is the fake cursor's second row, the calendar with id 2, which the inserted
		// CALENDAR_ID confirms.
		shadowOf((AlertDialog) Screens.dialog("Choose a destination calendar")).clickOnItem(1);
		ContentValues event = CalendarProvider.inserted.get(0);
		assertEquals("2", event.getAsString(Events.CALENDAR_ID));
		assertEquals("Tumor board", event.getAsString(Events.TITLE));
		// The entry was never made timed, so it exports as all day (1).
		assertEquals(1, (int) event.getAsInteger(Events.ALL_DAY));
		Calendar day = new GregorianCalendar();
		// Midnight of day 3, but set() leaves the milliseconds of now in place, so both sides are
		// divided by 1000 to compare whole seconds.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 3, 0, 0, 0);
		assertEquals(day.getTimeInMillis() / 1000, event.getAsLong(Events.DTSTART) / 1000);

		((AlertDialog) Screens.dialog("Success")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming success starts a view of the first inserted event, whose URI ends in id 1.
		assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, 1).toString(),
				Screens.nextStarted(calendar.get()).getDataString());
	}
}
