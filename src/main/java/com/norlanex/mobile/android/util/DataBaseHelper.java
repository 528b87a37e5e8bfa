package com.norlanex.mobile.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlanex.mobile.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The application's local database. It is built on first use from the SQL statements in
 * R.raw.ghidb, one statement ending with ';' at the end of a line.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ghidb";

	private static final int DB_VERSION = 1;

	/** Path of the database file, kept for the context-free openReadWriteDataBase(). */
	private static String dbPath;

	private final Context context;

	private SQLiteDatabase dataBase;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		dbPath = context.getDatabasePath(DB_NAME).getPath();
	}

	/** Builds the database if it does not exist yet. */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public SQLiteDatabase openReadOnlyDataBase() {
		dataBase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
		return dataBase;
	}

	/** Opens the database built by a helper constructed earlier in this process. */
	public static SQLiteDatabase openReadWriteDataBase() {
		return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		if (dataBase != null) {
			dataBase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : readScript().split(";\\s*(\n|$)")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String readScript() {
		InputStream in = context.getResources().openRawResource(R.raw.ghidb);
		try {
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			for (int n; (n = reader.read(buf)) > 0;) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
