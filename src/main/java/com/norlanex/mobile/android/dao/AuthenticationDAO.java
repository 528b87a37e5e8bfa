/*
 * Reads and writes the auth key and its update time in the Authentication table. Each operation
 * has three overloads: one uses the static DataBaseHelper.openReadWriteDataBase connection, one
 * opens a helper from a Context, and one does the work on a database passed in. The forms that
 * take a database close it in finally, so the caller can't reuse it after the call.
 */
package com.norlanex.mobile.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norlanex.mobile.android.data.Authentication;
import com.norlanex.mobile.android.util.DataBaseHelper;

public class AuthenticationDAO {

    private static AuthenticationDAO instance = new AuthenticationDAO();

    public static AuthenticationDAO get() {
        return instance;
    }

    public Authentication getAuthRecord() {
        SQLiteDatabase db =  DataBaseHelper.openReadWriteDataBase();
        return getAuthRecord(db);
    }

    public Authentication getAuthRecord(Context context) {
        DataBaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new DataBaseHelper(context);
            db = dbHelper.getReadableDatabase();
            return getAuthRecord(db);
        } finally {
            // The inner call has already closed the database, so only the helper is left to close.
            if ( dbHelper!= null ) dbHelper.close();
        }
    }

    public Authentication getAuthRecord(SQLiteDatabase db) {
        Authentication au = null;
        Cursor mCursor = null;
        try {
            mCursor = db.query(true, "Authentication", new String[]{"AuthKey", "UpdatedTime"}, null, null, null, null, null, null);
            // The last row read wins. The result is null if the table is empty or the query fails.
            while (mCursor.moveToNext()) {

                au = new Authentication();
                au.setAuthKey(mCursor.getString(mCursor.getColumnIndex("AuthKey")));
                au.setUpdatedTime(mCursor.getLong(mCursor.getColumnIndex("UpdatedTime")));
            }
        } catch (Exception e) {
            Log.e((AuthenticationDAO.class.getSimpleName()), "Error in getAuthRecord", e);
        }
        finally {
            if ( mCursor != null ) mCursor.close();
            if ( db != null ) db.close();
        }
        return au;
    }

    public long updateAuthRecord(Authentication au) {
        SQLiteDatabase db = DataBaseHelper.openReadWriteDataBase();
        return updateAuthRecord(db, au);
    }


    public long updateAuthRecord(Context context, Authentication au) {
        DataBaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new DataBaseHelper(context);
            db = dbHelper.getReadableDatabase();
            return updateAuthRecord(db, au);

        } finally {
            if ( dbHelper != null ) dbHelper.close();
        }
    }

    public long updateAuthRecord(SQLiteDatabase db, Authentication au){
        try {
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("AuthKey",au.getAuthKey());
            updatedValues.put("UpdatedTime", au.getUpdatedTime());
            // No where clause is given, so every row is updated. The return value is the number of
            // rows changed, so 0 means no row existed yet.
            return db.update("Authentication", updatedValues, null, null);
        } catch (Exception e) {
            Log.e((ApplicationStateDAO.class.getSimpleName()), "Error in updateAuthRecord", e);
        }finally {
            if ( db != null ) db.close();
        }

        // Reached only when the update threw; -1 marks a failure, distinct from 0 rows changed.
        return -1;
    }


}
