/*
 * Stand-in for Urban Airship's Autopilot (com.urbanairship, not served): the app's subclass is
 * named in the manifest's meta-data "com.urbanairship.autopilot", created at start and given the
 * ready UAirship, as the real library does.
 */
package com.urbanairship;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public abstract class Autopilot {

    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    public abstract AirshipConfigOptions createAirshipConfigOptions(Context context);

    public void onAirshipReady(UAirship airship) {
    }

    /** Creates the autopilot the manifest names and takes off with its options. */
    public static void automaticTakeOff(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString(AUTOPILOT_MANIFEST_KEY);
            if (name == null) {
                return;
            }
            Autopilot autopilot = (Autopilot) Class.forName(name).getDeclaredConstructor().newInstance();
            UAirship.takeOff(context, autopilot.createAirshipConfigOptions(context), autopilot);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            Log.e("Autopilot", "no autopilot: " + e);
        }
    }
}
