/*
 * Stores and reads a push channel id in a private shared preferences file. A short-lived instance
 * is built per use with the given Context, and the value is written synchronously.
 */
package fr.telrobex.regionsoutremer.backend.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UrbanAirshipSession {

    public final static String TAG = UrbanAirshipSession.class.toString();
    public final static String SHARED_PREFERENCES_NAME = "UrbanAirshipSession";
    public final static String PROPERTY_CHANNEL_ID = "channelId";

    private Context context;

    public UrbanAirshipSession(Context context) {
        this.context = context;
    }

    public static UrbanAirshipSession with(Context context) {
        return new UrbanAirshipSession(context);
    }


    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void storeUrbanAisrhipChannelId(String aUrbanAisrhipChannelId) {
        // Logs the full channel id value.
        Log.i(TAG, "Saving channelId " + aUrbanAisrhipChannelId);
        SharedPreferences prefs = getSharedPreferences();
        // commit blocks until the preference is written.
        prefs.edit().putString(PROPERTY_CHANNEL_ID, aUrbanAisrhipChannelId).commit();
    }

    /**
     * Returns null when no channel id was ever stored, unlike GCMSession which returns an empty
     * string.
     */
    public String getUrbanAisrhipChannelId() {
        Log.i(TAG, "getting channelId");
        SharedPreferences prefs = getSharedPreferences();
        String registrationId = prefs.getString(PROPERTY_CHANNEL_ID, null);
        return registrationId;
    }

}
