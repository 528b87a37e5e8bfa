/*
 * Reads and writes rows of the CalendarEvent table through one shared instance obtained from
 * get(). Each method opens its own DataBaseHelper and database connection, runs one query or
 * write, and closes everything in a finally block, so no connection is held between calls. The two
 * find overloads copy every column of each matching row into a new CalendarEvent; insert and
 * update write the same fifteen data columns from one, and update and delete select the row by its
 * CalendarEventId. Exceptions are logged, not thrown: find then returns the rows read before the
 * failure, and the writers return 0.
 */
package com.norlanex.mobile.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norlanex.mobile.android.data.CalendarEvent;
import com.norlanex.mobile.android.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CalendarEventDAO {
	//
	// -- members --------------------------------------------------------------
	//
	private static CalendarEventDAO instance = new CalendarEventDAO();

	//
	// -- methods --------------------------------------------------------------
	//

	/** Get instance */
	public static CalendarEventDAO get() {
		return instance;
	}

	/** Find entries by month/year */
	public List<CalendarEvent> find(Context context, int month, int year) {
		// define local variables
		List<CalendarEvent> entries = new ArrayList<CalendarEvent>();
		// The handles start as null so the finally block can tell which of them were opened before
		// a failure and close only those.
		DataBaseHelper dbh = null;
		SQLiteDatabase sdb = null;
		Cursor mCursor = null;
		try {
			// Open Database
			dbh = new DataBaseHelper(context);
			// Read-only access is enough because this method only queries.
			sdb = dbh.getReadableDatabase();

			// Query the Database
			mCursor = sdb.query("CalendarEvent", null, 
					"FromMonth=? and FromYear=?", 
					new String[] {String.valueOf(month), String.valueOf(year)}, 
					null, null, null, null);
			// Only the start date is matched, so an event that starts in an earlier month and runs
			// into this one is not returned. The ints are bound as text, for example month 3
			// becomes "3". moveToNext returns false once past the last row, so no matches gives an
			// empty list, not null.
			while (mCursor.moveToNext()) {
				// Create record
				CalendarEvent item = new CalendarEvent();
				// Each column index is looked up by name. If a column were absent, getColumnIndex
				// would give -1 and the read would throw, ending the loop through the catch below.
				item.setCalendarEventId(mCursor.getInt(mCursor.getColumnIndex("CalendarEventId")));
				item.setFromDay(mCursor.getInt(mCursor.getColumnIndex("FromDay")));
				item.setFromMonth(mCursor.getInt(mCursor.getColumnIndex("FromMonth")));
				item.setFromYear(mCursor.getInt(mCursor.getColumnIndex("FromYear")));
				item.setToDay(mCursor.getInt(mCursor.getColumnIndex("ToDay")));
				item.setToMonth(mCursor.getInt(mCursor.getColumnIndex("ToMonth")));
				item.setToYear(mCursor.getInt(mCursor.getColumnIndex("ToYear")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("Title")));
				item.setUrl(mCursor.getString(mCursor.getColumnIndex("Url")));
				item.setDescription(mCursor.getString(mCursor.getColumnIndex("Description")));
				item.setLocation(mCursor.getString(mCursor.getColumnIndex("Location")));
				item.setStartTime(mCursor.getString(mCursor.getColumnIndex("StartTime")));
				item.setStopTime(mCursor.getString(mCursor.getColumnIndex("StopTime")));
				// Only a stored 1 reads as true; 0 or any other number gives false. insert and
				// update write 1 or 0 to match this test.
				item.setAllDay(mCursor.getInt(mCursor.getColumnIndex("AllDay")) == 1 ? true : false);
				item.setReminderMinutes(mCursor.getInt(mCursor.getColumnIndex("ReminderMinutes")));
				item.setReminderEmail(mCursor.getString(mCursor.getColumnIndex("ReminderEmail")));
				
				// Add record to list
				entries.add(item);
			}
		} catch (Exception e) {
			// A failure anywhere, including while opening the database, is only logged. The caller
			// gets the rows added so far, possibly none, and cannot tell a failure from an empty
			// month.
			Log.e(CalendarEventDAO.class.getSimpleName(), "Error in find", e);
		} finally {
			// Call clean up code
			if (mCursor != null) {
				// Cleanup runs in the reverse order of opening: cursor first, then database, then
				// helper.
				mCursor.close();
			}
			if (sdb != null) {
				sdb.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return entries;
	}
	
	/** Find entries by day/month/year */
	public List<CalendarEvent> find(Context context, int day, int month, int year) {
		// define local variables
		List<CalendarEvent> entries = new ArrayList<CalendarEvent>();
		DataBaseHelper dbh = null;
		SQLiteDatabase sdb = null;
		Cursor mCursor = null;
		try {
			// Open Database
			dbh = new DataBaseHelper(context);
			sdb = dbh.getReadableDatabase();

			// Query the Database
			mCursor = sdb.query("CalendarEvent", null, 
					"FromDay=? and FromMonth=? and FromYear=?", 
					new String[] {String.valueOf(day), String.valueOf(month), String.valueOf(year)}, 
					null, null, null, null);
			// Adding the day to the filter means only events starting on that exact date match;
			// the row mapping is the same as in the month overload.
			while (mCursor.moveToNext()) {
				// Create record
				CalendarEvent item = new CalendarEvent();
				item.setCalendarEventId(mCursor.getInt(mCursor.getColumnIndex("CalendarEventId")));
				item.setFromDay(mCursor.getInt(mCursor.getColumnIndex("FromDay")));
				item.setFromMonth(mCursor.getInt(mCursor.getColumnIndex("FromMonth")));
				item.setFromYear(mCursor.getInt(mCursor.getColumnIndex("FromYear")));
				item.setToDay(mCursor.getInt(mCursor.getColumnIndex("ToDay")));
				item.setToMonth(mCursor.getInt(mCursor.getColumnIndex("ToMonth")));
				item.setToYear(mCursor.getInt(mCursor.getColumnIndex("ToYear")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("Title")));
				item.setUrl(mCursor.getString(mCursor.getColumnIndex("Url")));
				item.setDescription(mCursor.getString(mCursor.getColumnIndex("Description")));
				item.setLocation(mCursor.getString(mCursor.getColumnIndex("Location")));
				item.setStartTime(mCursor.getString(mCursor.getColumnIndex("StartTime")));
				item.setStopTime(mCursor.getString(mCursor.getColumnIndex("StopTime")));
				item.setAllDay(mCursor.getInt(mCursor.getColumnIndex("AllDay")) == 1 ? true : false);
				item.setReminderMinutes(mCursor.getInt(mCursor.getColumnIndex("ReminderMinutes")));
				item.setReminderEmail(mCursor.getString(mCursor.getColumnIndex("ReminderEmail")));
				
				// Add record to list
				entries.add(item);
			}
		} catch (Exception e) {
			Log.e(CalendarEventDAO.class.getSimpleName(), "Error in find", e);
		} finally {
			// Call clean up code
			if (mCursor != null) {
				mCursor.close();
			}
			if (sdb != null) {
				sdb.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return entries;
	}

	/** Insert record */
	public long insert(Context context, CalendarEvent item) {
		// Define return value
		long rc = 0L;
		
		// define local variables
		DataBaseHelper dbh = null;
		SQLiteDatabase sdb = null;
		try {
			// Open Database
			dbh = new DataBaseHelper(context);
			// Writable access is needed here; the connection is opened and closed within this
			// call.
			sdb = dbh.getWritableDatabase();

			// Insert into the Database
			ContentValues values = new ContentValues();
			// CalendarEventId is left out of the values. insert returns the new row ID, or -1 when
			// SQLite rejects the row, while 0 means an exception was caught.
			values.put("FromDay", item.getFromDay());
			values.put("FromMonth", item.getFromMonth());
			values.put("FromYear", item.getFromYear());
			values.put("ToDay", item.getToDay());
			values.put("ToMonth", item.getToMonth());
			values.put("ToYear", item.getToYear());
			values.put("Title", item.getTitle());
			values.put("Url", item.getUrl());
			values.put("Description", item.getDescription());
			values.put("Location", item.getLocation());
			values.put("StartTime", item.getStartTime());
			values.put("StopTime", item.getStopTime());
			// The boolean is stored as 1 or 0, matching the == 1 test in find.
			values.put("AllDay", item.isAllDay() ? 1 : 0);
			values.put("ReminderMinutes", item.getReminderMinutes());
			values.put("ReminderEmail", item.getReminderEmail());
			rc = sdb.insert("CalendarEvent", null, values);
		} catch (Exception e) {
			Log.e(CalendarEventDAO.class.getSimpleName(), "Error in insert", e);
		} finally {
			// Call clean up code
			if (sdb != null) {
				sdb.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return rc;
	}
	
	/** Update record */
	public long update(Context context, CalendarEvent item) {
		// Define return value
		long rc = 0L;
		
		// define local variables
		DataBaseHelper dbh = null;
		SQLiteDatabase sdb = null;
		try {
			// Open Database
			dbh = new DataBaseHelper(context);
			sdb = dbh.getWritableDatabase();

			// Update the Database
			ContentValues values = new ContentValues();
			// All fifteen data columns are overwritten, so a String field that is null on item
			// becomes NULL in the row.
			values.put("FromDay", item.getFromDay());
			values.put("FromMonth", item.getFromMonth());
			values.put("FromYear", item.getFromYear());
			values.put("ToDay", item.getToDay());
			values.put("ToMonth", item.getToMonth());
			values.put("ToYear", item.getToYear());
			values.put("Title", item.getTitle());
			values.put("Url", item.getUrl());
			values.put("Description", item.getDescription());
			values.put("Location", item.getLocation());
			values.put("StartTime", item.getStartTime());
			values.put("StopTime", item.getStopTime());
			values.put("AllDay", item.isAllDay() ? 1 : 0);
			values.put("ReminderMinutes", item.getReminderMinutes());
			values.put("ReminderEmail", item.getReminderEmail());
			// item must carry the id of an existing row. The result is the number of rows changed:
			// 0 when no row has that id or when an exception was caught.
			rc = sdb.update("CalendarEvent", values, "CalendarEventId=?", 
					new String[] { String.valueOf(item.getCalendarEventId()) });
		} catch (Exception e) {
			Log.e(CalendarEventDAO.class.getSimpleName(), "Error in update", e);
		} finally {
			// Call clean up code
			if (sdb != null) {
				sdb.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return rc;
	}
	
	/** Delete record */
	public long delete(Context context, CalendarEvent item) {
		// Define return value
		long rc = 0L;
		
		// define local variables
		DataBaseHelper dbh = null;
		SQLiteDatabase sdb = null;
		try {
			// Open Database
			dbh = new DataBaseHelper(context);
			// Only the id of item is used. The result is the number of rows deleted: 0 when none
			// matches or when an exception was caught.
			sdb = dbh.getWritableDatabase();

			// Delete from the Database
			rc = sdb.delete("CalendarEvent", "CalendarEventId=?", 
					new String[] { String.valueOf(item.getCalendarEventId()) });
		} catch (Exception e) {
			Log.e(CalendarEventDAO.class.getSimpleName(), "Error in update", e);
		} finally {
			// Call clean up code
			if (sdb != null) {
				sdb.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return rc;
	}

}
