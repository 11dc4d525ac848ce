/*
 * Writes ad errors into the error log table and reads them back. Each onAdError overload opens a
 * writable database through DBManager and hands it to addRecord, which inserts the message, code
 * and current time and then closes that handle. getRecords returns every row as a cursor.
 */
package com.appnexus.oas.mobilesdk.errorhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.appnexus.oas.mobilesdk.db.DBManager;

import java.util.Calendar;

public class XErrorHandler implements IAdErrorListener {
	public static final String TABLE_ERROR = "table_error_log";
	/**
	 * Not final, yet DBManager uses it to create the table, so it must match the column in the
	 * existing database.
	 */
	public static String COLUMN_ERROR_MESSAGE = "error_message";
	public static final String COLUMN_TIME_STAMP = "time_stamp";
	public static final String COLUMN_ERROR_CODE = "error_code";

	public void onAdError(Context context, String message, int errorCode) {
		DBManager dbManager = new DBManager(context);
		SQLiteDatabase db = dbManager.getWritableDatabase();
		addRecord(db, message, errorCode);

	}
	
	public void onAdError(Context context, String message) {
		DBManager dbManager = new DBManager(context);
		SQLiteDatabase db = dbManager.getWritableDatabase();
		// Code 0 is stored when none is given.
		addRecord(db, message, 0);

	}

	public void onAdError(Context context, Throwable throwable) {
		DBManager dbManager = new DBManager(context);
		SQLiteDatabase db = dbManager.getWritableDatabase();
		// A throwable with no message stores a null message; a null throwable throws before any
		// insert.
		addRecord(db, throwable.getLocalizedMessage(), 0);

	}

	/**
	 * Returns the new row id, or -1 if the insert fails. The passed database is closed either way,
	 * so it cannot be reused after this call.
	 */
	public long addRecord(SQLiteDatabase db, String errorMessage, int errorCode) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_ERROR_MESSAGE, errorMessage);
			// Stored as the Date text of the default time zone, not a sortable format.
			cv.put(COLUMN_TIME_STAMP, Calendar.getInstance().getTime().toString());
			cv.put(COLUMN_ERROR_CODE, errorCode);
			long id = db.insert(TABLE_ERROR, null, cv);
			return id;
		} catch (Exception e) {
			return -1;
		} finally {
            if(db != null && db.isOpen()){
                db.close();
            }
        }
	}

	/**
	 * Returns a cursor over all rows, or null if the query throws; the caller must close it.
	 */
	public Cursor getRecords(SQLiteDatabase db) {
		Cursor c = null;
		try {
			c = db.query(
					TABLE_ERROR,
					new String[] { DBManager._ID, COLUMN_ERROR_MESSAGE, COLUMN_TIME_STAMP, COLUMN_ERROR_CODE }, null,
					null, null, null, null, null);
		} catch (Exception e) {
            if(c != null){
                c.close();
                c = null;
            }
        }
		return c;
	}
	
}
