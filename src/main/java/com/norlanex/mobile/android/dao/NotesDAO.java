/*
 * Keeps a single note in the SQLite table "Note" and manages audio recording files on external
 * storage. Each of find, insert, update and delete builds a new DataBaseHelper, opens the
 * database, runs one statement, logs and swallows any exception, and closes what it opened in a
 * finally block. update and delete pass no where clause, so they act on every row, and find reads
 * only the first row. The audio methods build their paths from the external storage root followed
 * by Config.getAudioNoteDir().
 */
package com.norlanex.mobile.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.norlanex.mobile.android.util.Config;
import com.norlanex.mobile.android.util.DataBaseHelper;
import com.norlanex.webi.common.Note;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotesDAO {

	/** Logging tag. */
	private static final String TAG = NotesDAO.class.getSimpleName();

	/**
	 * Created eagerly when the class loads; the object holds no state, so every caller of get()
	 * shares it.
	 */
	private static NotesDAO instance = new NotesDAO();

	public static NotesDAO get() {
		return instance;
	}

	/**
	 * Returns null when the table has no rows or when any exception was logged; otherwise only
	 * Type and Text of the first row are copied.
	 */
	public Note find(Context ctx) {
		Note note = null;
		DataBaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try {
			dbHelper = new DataBaseHelper(ctx);
			db = dbHelper.getReadableDatabase();
			mCursor = db.query("Note", null, null, null, null, null, null, null);
			// A new cursor sits before the first row, so moveToNext moves to row one; it is false
			// on an empty table and note stays null.
			if (mCursor.moveToNext()) {
				note = new Note();
				note.setType(mCursor.getString(mCursor.getColumnIndex("Type")));
				note.setText(mCursor.getString(mCursor.getColumnIndex("Text")));
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in find", e);
		} finally {
			// Closed in reverse order of opening, each null-checked because an exception can leave
			// the later resources unassigned.
			if (mCursor != null) {
				mCursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		return note;
	}

	/**
	 * The result is the row id from SQLiteDatabase.insert, which Android gives as -1 when the
	 * insert fails; it stays 0 if an exception is thrown before the insert runs.
	 */
	public long insert(Context ctx, Note rec) {
		DataBaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		long id = 0;
		try {
			dbHelper = new DataBaseHelper(ctx);
			db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("Type", rec.getType());
			values.put("Text", rec.getText());

			id = db.insert("Note", null, values);

		} catch (Exception e) {
			Log.e(TAG, "Error in insert", e);
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		return id;
	}

	public long update(Context ctx, Note rec) {
		DataBaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		long updt = 0;
		try {
			dbHelper = new DataBaseHelper(ctx);
			db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("Type", rec.getType());
			values.put("Text", rec.getText());

			// With a null where clause every row gets the new Type and Text, which keeps the
			// table's rows identical; the returned count is 0 after an exception.
			updt = db.update("Note", values, null, null);

		} catch (Exception e) {
			Log.e(TAG, "Error in update", e);
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		return updt;
	}

	public long delete(Context ctx, Note rec) {
		DataBaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		long deleted = 0;
		try {
			dbHelper = new DataBaseHelper(ctx);
			db = dbHelper.getWritableDatabase();

			// A null where clause removes every row, whatever rec holds; the result is the number
			// of rows deleted, or 0 after an exception.
			deleted = db.delete("Note", null, null);

		} catch (Exception e) {
			Log.e(TAG, "Error in update", e);
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return deleted;
	}

	/**
	 * Returns null, not an empty list, when the directory holds no entries or File.list gives null
	 * because the path is not a readable directory.
	 */
	public List<Uri> getAudioRecordings() {
		List<Uri> uris = null;
		String audioRecordingDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Config.getAudioNoteDir();
		File f = new File(audioRecordingDir);
		String[] files = f.list();
		if ((files != null) && (files.length != 0)) {
			uris = new ArrayList<Uri>();
			for (String file : files) {
				// Each Uri is made from the directory string followed directly by the listed name.
				uris.add(Uri.fromFile(new File(audioRecordingDir + file)));
			}
		}
		return uris;
	}

	public void deleteAudioRecording(String filePath) {
		File f = new File(filePath);
		// filePath must be the full path. The boolean result of delete is ignored, so a
		// missing file goes unnoticed.
		f.delete();
	}

	/**
	 * Renames the audio recording with the given file name to the given new
	 * recording name.
	 * 
	 * @param recordingFile
	 *        the file name of the audio file to be renamed
	 * @param newRecordingName
	 *        the new name of the recording.
	 */
	public void renameAudioRecording(String recordingFile, String newRecordingName) {
		String audioRecordingDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Config.getAudioNoteDir();
		// Both arguments are base names; ".3gp" is appended to each, so "a" becomes "a.3gp" inside
		// the audio directory.
		File oldFile = new File(audioRecordingDir + recordingFile + ".3gp");
		File newFile = new File(audioRecordingDir + newRecordingName + ".3gp");
		oldFile.renameTo(newFile);
	}

}
