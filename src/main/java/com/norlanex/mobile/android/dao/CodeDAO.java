/*
 * Reads the Name values of rows in the Code table whose Type is State, through one shared instance
 * from get(). The method opens its own helper and connection, closes them with the cursor in a
 * finally block, and logs failures instead of throwing, returning the names read before any error.
 */
package com.norlanex.mobile.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norlanex.mobile.android.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CodeDAO {
	//
	// -- members --------------------------------------------------------------
	//
	private static CodeDAO instance = new CodeDAO();

	//
	// -- methods --------------------------------------------------------------
	//

	/** Get instance */
	public static CodeDAO get() {
		return instance;
	}

	/** Get state names */
	public List<String> getStateNames(Context context) {
		// define local variables
		List<String> states = new ArrayList<String>();
		DataBaseHelper dbh = null;
		SQLiteDatabase sdb = null;
		Cursor mCursor = null;
		try {
			// Open Database
			dbh = new DataBaseHelper(context);
			sdb = dbh.getReadableDatabase();

			// Load from SQL table
			mCursor = sdb.query(true, "Code", new String[] {"Name"}, "Type='State'", null, null, null, null, null);
			// The leading true makes the query DISTINCT, so a name stored twice appears once. No
			// ORDER BY is given, so the list order is whatever SQLite returns.
			while (mCursor.moveToNext()) {
				states.add(mCursor.getString(mCursor.getColumnIndex("Name")));
			}
		} catch (Exception e) {
			Log.e(CodeDAO.class.getSimpleName(), "Error in getStateRecord", e);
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
		return states;
	}
	
}
