/*
 * Opens the database under a fixed name and version and creates the one error log table on first
 * use. Raising the version drops that table and rebuilds it empty.
 */
package com.appnexus.oas.mobilesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.appnexus.oas.mobilesdk.errorhandler.XErrorHandler;

public class DBManager extends SQLiteOpenHelper implements BaseColumns {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "appnexus_oas_database";

	public DBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The message column name comes from XErrorHandler, while the other names are literals
		// that must match its constants.
		db.execSQL("CREATE TABLE IF NOT EXISTS table_error_log (_id INTEGER PRIMARY KEY, " + XErrorHandler.COLUMN_ERROR_MESSAGE + " TEXT,error_code INTEGER,time_stamp TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every logged row is discarded on upgrade.
		db.execSQL("DROP TABLE IF EXISTS table_error_log");
		onCreate(db);
	}
	
}
