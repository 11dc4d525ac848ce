/*
 * Keeps a prebuilt SQLite file from the raw resources as the app database. The constructor opens
 * the database at once; SQLiteOpenHelper then calls onCreate or onUpgrade, which only set flags.
 * After that the constructor runs the upgrade update, closes the handle and, for a new file,
 * copies the raw database over it and stamps its version. Creating a DBHelper therefore does disk
 * I/O on the calling thread.
 */
package fr.telrobex.regionsoutremer.backend;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import fr.telrobex.regionsoutremer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";
	private static final int DATABASE_VERSION = 3;              //TO BE INCREMENTED EVERY UPDATE
	private static final String DATABASE_NAME = "newdata.db";
	/**
	 * Set by onCreate when the file was created empty, and cleared by copyDatabase whether or not
	 * the copy succeeded.
	 */
	private boolean invalidDatabaseFile = false;
	private boolean isUpgraded = false;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		SQLiteDatabase db = null;

		try {
			// Creating or upgrading happens inside this call, so the flags below are set by the
			// time it returns.
			db = getWritableDatabase();
			if (isUpgraded) {
				// The data update runs on the same open handle, before it is closed.
				doUpgrade(db);
			}
			// The handle is closed before the copy, so the file is not held open by this handle
			// while it is overwritten.
			if (db != null) db.close();
			if (invalidDatabaseFile) {
				copyDatabase(context, false);     // Copy DB from raw directory to DB directory
			}
		} catch (SQLiteException e) {
			//db could not be written
			Log.e(TAG, e.getMessage(), e);
		} finally {
			// Covers the case where an exception skipped the close above.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The new file is empty at this point; the flag tells the constructor to replace it with
		// the raw copy.
		invalidDatabaseFile = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		isUpgraded = true;
	}

	/**
	 * Copies the database from the raw resources to the database directory
	 *
	 * @return true if the copy succeeded
	 */
	private boolean copyDatabase(Context targetContext, boolean overwrite) {

		Configuration config = new Configuration();
		config.setToDefaults();

		Configuration desiredConfig = targetContext.getResources().getConfiguration();
		File sourceFile = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		boolean copied;

		try {

			sourceFile = targetContext.getDatabasePath(DATABASE_NAME);

			// Removing the file name leaves the parent path, for example
			// ".../databases/newdata.db" becomes ".../databases/", and mkdirs creates it if
			// missing.
			new File(sourceFile.getAbsolutePath().replace(DATABASE_NAME, "")).mkdirs();
			// A Resources object built from the app assets and the current configuration opens the
			// raw newdata resource.
			inputStream = new Resources(targetContext.getAssets(), null, desiredConfig).openRawResource(fr.telrobex.regionsoutremer.R.raw.newdata);
			outputStream = new FileOutputStream(sourceFile);

			byte buffer[] = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			copied = true;

		} catch (Exception e) {
			Log.d(TAG, "Database could not be moved: " + e.getMessage());
			copied = false;
		} finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			} catch (Exception e) {
				Log.d(TAG, "Database could not be moved: " + e.getMessage());
				// A failure while closing also counts as a failed copy, so the file is deleted
				// below.
				copied = false;
			}
		}

		// The version is set only when the copy succeeded; otherwise the file is removed so the
		// next open creates it again
		if (copied) setDatabaseVersion(targetContext);
		else targetContext.deleteDatabase(DATABASE_NAME);

		// Cleared even after a failure, so this instance does not retry the copy.
		invalidDatabaseFile = false;

		Log.d(TAG, "Database copied from raw directory to database directory");

		return copied;
	}

	/**
	 * Sets the database version number to DATABASE_VERSION
	 */
	private static void setDatabaseVersion(Context context) {

		SQLiteDatabase db = null;

		try {
			File databaseFile = context.getDatabasePath(DATABASE_NAME);
			// Opened directly rather than through the helper, so neither onCreate nor onUpgrade
			// runs here.
			db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			// SQLiteOpenHelper compares user_version with DATABASE_VERSION; setting it to 3 means
			// the next open calls neither callback.
			db.execSQL("PRAGMA user_version = " + DATABASE_VERSION);

		} catch (SQLiteException e) {
			Log.d(TAG, "Cound not set database version number: " + DATABASE_VERSION);
			Log.d(TAG, "from reason: " + e.getMessage());
		} finally {
			if (db != null && db.isOpen()) db.close();
		}

	}

	private void doUpgrade(SQLiteDatabase db) {
		// Checks the flag again, so the update runs only after onUpgrade ran during this helper's
		// open.
		if (this.isUpgraded)
			updateRegionOutremerName(db);
	}

	/**
	 * Updates the name of the overseas region
	 */
	private static void updateRegionOutremerName(SQLiteDatabase db) {
		// Renames every region row whose id_region is "1ere" to "Outre-mer", binding the id as an
		// argument; when no row matches nothing changes.
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_REGION_NAME, "Outre-mer");
		db.update(DBConstants.TABLE_REGION, values, DBConstants.COLUMN_REGION_ID_REGION + " = ?", new String[]{"1ere"});
	}
}
