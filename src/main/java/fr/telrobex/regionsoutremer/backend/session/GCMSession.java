/*
 * Persists a push registration id in private shared preferences together with the app version that
 * produced it. Reads return an empty string when the id is missing or was stored by a different
 * version, telling callers to register again.
 */
package fr.telrobex.regionsoutremer.backend.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class GCMSession {

    public final static String TAG = GCMSession.class.toString();
    public final static String SHARED_PREFERENCES_NAME = "gcm_preferences";
    public final static String PROPERTY_REG_ID = "registration_id";
    /**
     * Stored with the id so an app update invalidates the old registration.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private Context context;

    public GCMSession(Context context) {
        this.context = context;
    }

    public static GCMSession with(Context context) {
        return new GCMSession(context);
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void storeRegistrationId(String regId, int appVersion) {
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences prefs = getSharedPreferences();
        // commit writes synchronously, so the values are on disk before this returns.
        prefs.edit().putString(PROPERTY_REG_ID, regId).putInt(PROPERTY_APP_VERSION, appVersion).commit();
    }

    /**
     * Returns "" when no id is stored or versions differ; for example, an id saved at version 12
     * and read at version 13 yields "".
     */
    public String getRegistrationId(int currentVersion) {
        SharedPreferences prefs = getSharedPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, null);
        if (registrationId == null) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Integer.MIN_VALUE is the fallback for a missing version, so an id saved without one
        // fails the check for any normal version number.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
}
