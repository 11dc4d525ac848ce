package fr.telrobex.player.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The host application's version, as the error view and the trackers report it.
 */
public abstract class VersionUtil {

    private static final String PLAYER_VERSION = "5.1.0";

    private static PackageInfo getPackageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * "?" when the package cannot be read.
     */
    public static String getApplicationVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (Exception e) {
            return "?";
        }
    }

    /**
     * "?" when the package cannot be read.
     */
    public static String getApplicationVersionCode(Context context) {
        try {
            return String.valueOf(getPackageInfo(context).getLongVersionCode());
        } catch (Exception e) {
            return "?";
        }
    }

    /**
     * The application version and the player library version, e.g. "1.2/5.1.0".
     */
    public static String getTrackingVersionAppAndLib(Context context) {
        return getApplicationVersionName(context) + "/" + PLAYER_VERSION;
    }
}
