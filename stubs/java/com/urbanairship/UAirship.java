/*
 * Stand-in for Urban Airship's push service (com.urbanairship, not served): a push service is not
 * rebuilt. Only the members the app calls; the device's tags are kept in memory. takeOff runs the
 * app's Autopilot as the real library does at start.
 */
package com.urbanairship;

import android.content.Context;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static final UAirship SHARED = new UAirship();
    private static Context applicationContext;

    private final PushManager pushManager = new PushManager();
    private AirshipConfigOptions configOptions;

    public static UAirship shared() {
        return SHARED;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** Keeps the options, then hands the ready instance to the autopilot. */
    public static void takeOff(Context context, AirshipConfigOptions options, Autopilot autopilot) {
        applicationContext = context.getApplicationContext();
        SHARED.configOptions = options;
        if (autopilot != null) {
            autopilot.onAirshipReady(SHARED);
        }
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return configOptions;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
