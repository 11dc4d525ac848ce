package fr.telrobex.player.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import fr.telrobex.player.util.logger.Log;

/**
 * Static helpers reading device, OS and screen properties.
 */
public abstract class DeviceUtil {

    private static final String LOG_TAG = DeviceUtil.class.getSimpleName();

    private static final String UNDERSCORE = "_";

    private static final String TYPE_TABLET = "tablet";

    private static final String TYPE_MOBILE = "mobile";

    /**
     * Tablets have a minimum width of 600 dp
     */
    private static final int MIN_TAB_SCREEN_WIDTH = 600;

    /**
     * @return The os api level. Ex: "19"
     */
    public static String getOSVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * @return The model name of the device. Ex: "samsung_SM-T210"
     */
    public static String getDeviceModel() {
        // Brand and model joined by "_", with no normalisation of spaces or case.
        return Build.BRAND + UNDERSCORE + Build.MODEL;
    }

    /**
     * @return "tablet" if device is a tablet or "mobile" in other case
     */
    public static String getDeviceType(final Context context) {
        return isTabletDevice(context) ? TYPE_TABLET : TYPE_MOBILE;
    }

    /**
     * @return Returns true if the current api level is greater or equal than JELLY_BEAN
     */
    public static boolean hasJellybean() {
        return hasSdkVersion(Build.VERSION_CODES.JELLY_BEAN);
    }

    /**
     * @return Returns true if the current api level is greater or equal than JELLY_BEAN_MR1
     */
    public static boolean hasJellybeanMr1() {
        return hasSdkVersion(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /**
     * @return Returns true if the current api level is greater or equal than KITKAT
     */
    public static boolean hasKitkat() {
        return hasSdkVersion(Build.VERSION_CODES.KITKAT);
    }

    /**
     * @return Returns true if the current api level is greater or equal than LOLLIPOP
     */
    public static boolean hasLollipop() {
        return hasSdkVersion(Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * @return Returns true if the current api level is greater or equal than LOLLIPOP_MR1
     */
    public static boolean hasLollipopMr1() {
        return hasSdkVersion(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     *
     * @param sdkVersion The SDK version
     * @return True if the current api level is greater or equal than the sdkVersion
     */
    public static boolean hasSdkVersion(final int sdkVersion) {
        // Inclusive: the current level itself returns true.
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    /**
     * @return True if the device is a tablet and false if it's a phone
     */
    public static boolean isTabletDevice(final Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        // The mask keeps only the size bits of screenLayout before comparing.
        final boolean isLarge = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        final boolean isXLarge = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        final boolean isUndefined = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
        // A device counts as a tablet only when the size class is undefined, large or xlarge and
        // the smallest width is at least 600 dp. Example: LARGE at 600 dp is a tablet, LARGE at
        // 599 dp is not. Small and normal layouts are never tablets.
        return (isUndefined || isLarge || isXLarge) && configuration.smallestScreenWidthDp >= MIN_TAB_SCREEN_WIDTH;
    }


    /**
     * @return The system UI visibility flags to use for fullscreen, depending on the api level
     */
    public static int getFullscreenSystemUiVisibility() {
        // Levels are checked newest first. IMMERSIVE_STICKY and LAYOUT_STABLE are only set from
        // KitKat, HIDE_NAVIGATION from Jelly Bean MR1. Older levels get low profile and fullscreen
        // only.
        if (DeviceUtil.hasKitkat()) {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else if (DeviceUtil.hasJellybeanMr1()) {
            return View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    /**
     * Keep the screen on
     * @param activity The activity which will need to keep power on
     */
    public static void acquirePowerWakeLock(final Activity activity) {
        try {
            // Failures, for instance with no window attached, are only logged and the flag stays
            // as it was.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Log.w("FtvPlayer", "Error when trying to acquire power WakeLock : ", e);
        }
    }

    /**
     * Stop keeping the screen on
     * @param activity The activity which will need to not keep power on
     */
    public static void releasePowerWakeLock(final Activity activity) {
        try {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Log.w("FtvPlayer", "Error when trying to release power WakeLock : ", e);
        }
    }

    /**
     * @param context The app context
     * @return The memory class of the device, in MB, available to the app
     */
    public static int getMemoryClass(final Context context) {
        // This is the per-app heap limit in MB, not the device's total memory.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * @param context The app context
     * @return The natural orientation of the device: landscape or portrait
     */
    public static int getDeviceNaturalOrientation(final Context context) {
        final WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int deviceOrientation = windowMgr.getDefaultDisplay().getRotation();

        // Landscape at rotation 0 or 180, or portrait at rotation 90 or 270, means the device's
        // unrotated orientation is landscape. Example: a tablet at ROTATION_90 reporting portrait
        // is landscape-natural. Every other combination is reported as portrait.
        if (((deviceOrientation == Surface.ROTATION_0
                || deviceOrientation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((deviceOrientation == Surface.ROTATION_90
                    || deviceOrientation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }

    }

}
