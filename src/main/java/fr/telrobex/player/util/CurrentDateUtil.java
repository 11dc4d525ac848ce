package fr.telrobex.player.util;

import android.content.Context;
import android.content.SharedPreferences;

import fr.telrobex.player.util.logger.Log;

import java.util.Date;

/**
 * Keeps a synced current date in the shared preferences file "fr.telrobex.player.current.date".
 */
public abstract class CurrentDateUtil {

    private static final String LOG_TAG = CurrentDateUtil.class.getSimpleName();

    private static final String PREFS_NAME = "fr.telrobex.player.current.date";

    private static final String PREFS_CURRENT_DATE_VALUE_KEY = "fr.telrobex.player.current.date.value.key";

    private static final String PREFS_CURRENT_DATE_EXPIRATION_KEY = "fr.telrobex.player.current.date.expiration.key";

    /**
     * 10 min
     */
    private static final long EXPIRATION_TIME_VALUE_MS = 10 * TimeUtil.MINUTE_IN_SECONDS * TimeUtil.SECOND_IN_MILLIS;

    /**
     * Return the last synced current date if saved in cache and if not expired. If value expired or not exist, return the current system date.
     * @param context The app context
     * @return The synced date if exist and not expired, else current system date
     */
    public static Date getCurrentDate(final Context context) {
        try {
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final boolean isDateSaved = prefs.contains(PREFS_CURRENT_DATE_VALUE_KEY);
            final long savedTimeExpiration = prefs.getLong(PREFS_CURRENT_DATE_EXPIRATION_KEY, 0L);
            // Return synced current date if exist and not expired.
            if (isDateSaved && savedTimeExpiration > System.currentTimeMillis()) {
                final long savedTime = prefs.getLong(PREFS_CURRENT_DATE_VALUE_KEY, 0L);
                // 0 is the getLong default and cannot be told apart from a missing value. Throwing
                // sends it to the catch, which clears the file and returns system time.
                if (savedTime == 0L) {
                    throw new Exception("Error, saved current time in ms is 0");
                }
                // The saved time is moved forward by the system time elapsed since the sync, since
                // the expiration was stored as sync-time system clock plus 10 min. Example: synced
                // 1,000,000 at system 500,000 gives expiration 1,100,000. At system 560,000 the
                // result is 1,000,000 + 600,000 + 560,000 - 1,100,000 = 1,060,000.
                final long currentDateMs = savedTime + EXPIRATION_TIME_VALUE_MS + System.currentTimeMillis() - savedTimeExpiration;
                final Date currentDate = new Date(currentDateMs);
                Log.v(LOG_TAG, "<-- Returning saved current date : " + currentDate);
                return currentDate;
            }
            Log.v(LOG_TAG, "<-- No current date saved, return System current date.");
            // Return system current date in other case
            return new Date(System.currentTimeMillis());

        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting current date, clear saved data and return System current date.", e);
            clearData(context);
            return new Date(System.currentTimeMillis());
        }
    }

    /**
     * Save the current time for 10 min in cache only for internal usage.
     * @param context The app context
     * @param currentTimeInMs Current timeInMs in ms
     */
    public static void syncCurrentDate(final Context context, final long currentTimeInMs) {
        // Stores the caller's time together with a system-clock expiration 10 min ahead.
        // getCurrentDate relies on this pairing to compute elapsed time.
        try {
            Log.v(LOG_TAG,"--> syncCurrentDate.");
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(PREFS_CURRENT_DATE_VALUE_KEY, currentTimeInMs);
            // Expiration is based on the system clock
            editor.putLong(PREFS_CURRENT_DATE_EXPIRATION_KEY, System.currentTimeMillis() + EXPIRATION_TIME_VALUE_MS);
            // apply() writes to disk asynchronously, but later reads in this process already see
            // the new values.
            editor.apply();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while saving current date, clear saved data.", e);
            clearData(context);
        }
    }

    private static void clearData(final Context context) {
        try {
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while clearing saved data.", e);
        }
    }



}
