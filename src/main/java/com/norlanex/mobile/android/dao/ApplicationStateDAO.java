/*
 * Reads and writes app settings held in the ApplicationState table: a user name, a password, a
 * report URL, coach flags, event location settings and a stop time. Each method opens its own
 * DataBaseHelper and database and closes them in finally, so calls don't share a connection.
 * CryptoUtil encrypts the password with the class key before it is stored and decrypts it when it
 * is read. Errors are logged and swallowed, so callers see null from find or 0 from the write
 * methods.
 */
package com.norlanex.mobile.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.util.CryptoUtil;
import com.norlanex.mobile.android.util.DataBaseHelper;

/**
 * @description Constructed to handle all calls to the Application,
 *              based upon the singleton model.
 **/
public class ApplicationStateDAO {

    /**
     * Created eagerly, and get() returns this shared instance. No method keeps state between
     * calls.
     */
    private static ApplicationStateDAO instance = new ApplicationStateDAO();
    /**
     * The same key is passed to both encrypt and decrypt, so changing it leaves passwords already
     * stored unable to be decrypted with the new key.
     */
    private static final byte[] KEY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };


    public static ApplicationStateDAO get() {
        return instance;
    }


    public ApplicationState find(Context context) {
        ApplicationState rec = null;
        DataBaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        try {

            dbHelper = new DataBaseHelper(context);
            db = dbHelper.getReadableDatabase();
            // Distinct is set, and the null columns and filters return every column of every row.
            mCursor = db.query(true, "ApplicationState", null, null, null, null, null, null, null);

            // Each row overwrites rec, so with several rows the last one read is returned. With no
            // rows the result stays null.
            while (mCursor.moveToNext()) {

                rec = new ApplicationState();
                rec.setPasUserName(mCursor.getString(mCursor.getColumnIndex("PASUserName")));
                String passWord = mCursor.getString(mCursor.getColumnIndex("PASPassword"));

                // A null password column is left unset rather than decrypted.
                if (passWord != null) {
                    passWord = CryptoUtil.decrypt(KEY, passWord);
                    rec.setPasPassword(passWord);
                }


                rec.setReportUrl(mCursor.getString(mCursor.getColumnIndex("ReportUrl")));
                rec.setHideCoachIntro(mCursor.getInt(mCursor.getColumnIndex("HideCoachIntro")));
                rec.setAutoplayCoachVideo(mCursor.getInt(mCursor.getColumnIndex("AutoplayCoachVideo")));
                rec.setEventCity(mCursor.getString(mCursor.getColumnIndex("EventCity")));
                rec.setEventState(mCursor.getString(mCursor.getColumnIndex("EventState")));
                rec.setEventPostalCode(mCursor.getString(mCursor.getColumnIndex("EventPostalCode")));
                rec.setEventRadius(mCursor.getInt(mCursor.getColumnIndex("EventRadius")));
                rec.setLastOnStopTime(mCursor.getLong(mCursor.getColumnIndex("LastOnStopTime")));


            }
        } catch (Exception e) {
            // Any failure, including a decrypt error, is logged, and find returns rec as it stood,
            // which may be null or partly filled.
            Log.e((ApplicationStateDAO.class.getSimpleName()), "Error in getStateRecord", e);
        }
        finally {
            // The cursor is closed first, then the database, then the helper.
            if ( mCursor != null ) mCursor.close();
            if ( db != null ) db.close();
            if ( dbHelper != null ) dbHelper.close();
        }

        return rec;
    }


    public long insert(Context context, ApplicationState rec) {
        DataBaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        long result = 0;
        try {

            dbHelper = new DataBaseHelper(context);
            db = dbHelper.getWritableDatabase();
            ContentValues newValues = new ContentValues();
            newValues.put("PASUserName", rec.getPasUserName());
            String passWord = rec.getPasPassword();

            // A null password is stored as a null column; any other value is stored encrypted.
            if (passWord != null) {
                passWord = CryptoUtil.encrypt(KEY, passWord);

            }
            newValues.put("PASPassword", passWord);
            newValues.put("ReportUrl", rec.getReportUrl());
            newValues.put("HideCoachIntro", rec.getHideCoachIntro());
            newValues.put("AutoplayCoachVideo", rec.getAutoplayCoachVideo());
            newValues.put("EventCity",rec.getEventCity());
            newValues.put("EventState",rec.getEventState());
            newValues.put("EventPostalCode", rec.getEventPostalCode());
            newValues.put("EventRadius", rec.getEventRadius());
            newValues.put("LastOnStopTime", rec.getLastOnStopTime());
            // SQLiteDatabase.insert returns the new row id, or -1 on failure. The result stays 0
            // if an exception was caught.
            result = db.insert("ApplicationState", null, newValues);



        } catch (Exception e) {
            Log.e((ApplicationStateDAO.class.getSimpleName()), "Error in insert", e);
        }
        finally {
            if ( db != null ) db.close();
            if ( dbHelper != null ) dbHelper.close();
        }
        return result;
    }

    /**
     * Adds an empty row. With no values, the nullColumnHack names PASUserName so SQLite can insert
     * a row with that column null.
     */
    public long insert(Context context) {
        DataBaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        long result = 0;
        try {

            dbHelper = new DataBaseHelper(context);
            db = dbHelper.getWritableDatabase();
            result = db.insert("ApplicationState", "PASUserName", null);

        } catch (Exception e) {
            Log.e((ApplicationStateDAO.class.getSimpleName()), "Error in insert", e);
        }
        finally {
            if ( db != null ) db.close();
            if ( dbHelper != null ) dbHelper.close();
        }
        return result;
    }

    public long update(Context context, ApplicationState rec) {
        DataBaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        long result = 0;
        try {

            dbHelper = new DataBaseHelper(context);
            db = dbHelper.getWritableDatabase();
            ContentValues newValues = new ContentValues();
            newValues.put("PASUserName", rec.getPasUserName());
            String passWord = rec.getPasPassword();

            if (passWord != null) {
                passWord = CryptoUtil.encrypt(KEY, passWord);

            }
            newValues.put("PASPassword", passWord);
            newValues.put("ReportUrl", rec.getReportUrl());
            newValues.put("HideCoachIntro", rec.getHideCoachIntro());
            newValues.put("AutoplayCoachVideo", rec.getAutoplayCoachVideo());
            newValues.put("EventCity",rec.getEventCity());
            newValues.put("EventState",rec.getEventState());
            newValues.put("EventPostalCode", rec.getEventPostalCode());
            newValues.put("EventRadius", rec.getEventRadius());
            newValues.put("LastOnStopTime", rec.getLastOnStopTime());
            // The null where clause updates every row in the table. The result is the number of
            // rows changed, which is 0 when the table is empty, so a row must be inserted first.
            result = db.update("ApplicationState", newValues, null, null);


        } catch (Exception e) {
            Log.e((ApplicationStateDAO.class.getSimpleName()), "Error in update", e);
        }
        finally {
            if ( db != null ) db.close();
            if ( dbHelper != null ) dbHelper.close();
        }
        return result;
    }

}
