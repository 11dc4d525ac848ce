/*
 * Application class that runs first in the process: onCreate stores the application context in a
 * static field, and every static helper here reads it, so calling any of them before onCreate
 * throws a NullPointerException. Most helpers read feature flags and AT Internet settings from
 * resources, and the audio helpers send explicit intents to AudioService. onCreate runs a one-time
 * migration of the saved region selection and the Airship push tags, guarded by a preference flag
 * and the app_type resource, then asks RequestManager for app data. RadioPlayerStatus is one
 * shared mutable holder for player state.
 */
package fr.telrobex.regionsoutremer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.atinternet.tracker.Tracker;
import com.urbanairship.UAirship;

import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.audioplayer.AudioService;
import fr.telrobex.regionsoutremer.backend.audioplayer.AudioState;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.backend.utils.preferences.RegionProperty;
import fr.telrobex.regionsoutremer.ui.template.MappingRegions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FranceMasterApplication extends MultiDexApplication {

    /**
     * Class.toString() yields "class " followed by the full class name; this string is the log tag
     * and is also passed to RequestManager.requestApp.
     */
    private static final String TAG = FranceMasterApplication.class.toString();
    /**
     * Null until onCreate assigns the application context, so it never holds an Activity.
     */
    private static Context context = null;
    public final static String DEFAULT_TAG = "home";
    /**
     * One process-wide instance, created in onCreate; the lazy getter only matters if it is called
     * before onCreate.
     */
    private static RadioPlayerStatus radioPlayerStatus = null;

    private Tracker tracker;

    protected static final String EMAIL_REGEX = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$";

    /**
     * Preference key that FTVSharedPreference.hasBeenMigrate checks before the migration in
     * onCreate runs.
     */
    private static final String IS_MIGRATION_DONE = "IS_MIGRATION_DONE";

    // AT Internet tracker configuration keys and values
    private static final String KEY_SITE_ID = "site";
    private static final String KEY_SECURE = "secure";
    private static final String KEY_ID = "identifier";
    /**
     * Passed as a literal string value under the "identifier" key.
     */
    private static final String VALUE_ID = "androidId";
    private static final String KEY_CRASH = "enableCrashDetection";
    /**
     * Crash detection is switched off in the map that trackerConfiguration builds.
     */
    private static final boolean VALUE_CRASH = false;

    public static Context getContext() {
        return context;
    }

    // This method returns if wifi or mobile network is available
    public static boolean checkConnectionStatus() {
        // Wi-Fi is checked before mobile, so when both exist only the Wi-Fi message is logged;
        // isAvailable reports that a connection is possible, not that one is established.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo infoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo infoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (infoWifi != null) {
            if (infoWifi.isAvailable()) {
                Log.d(TAG, "Connected Wifi");
                return true;
            }
        }
        if (infoMobile != null) {
            if (infoMobile.isAvailable()) {
                Log.d(TAG, "Connected Mobile Network");
                return true;
            }
        }
        Log.d(TAG, "No Network");
        return false;
    }

    public static boolean isForceSyncEnabled() {
        return getContext().getResources().getBoolean(R.bool.force_sync_enabled);
    }

    public static boolean isLiveEnabled() {
        return getContext().getResources().getBoolean(R.bool.live_enabled);
    }

    /**
     * A region has live unless its idRegion exactly equals an entry of regions_live_disabled; an
     * empty array enables live for every region.
     */
    public static boolean isLiveEnabledForRegion(Region region) {
        String[] regions = getContext().getResources().getStringArray(R.array.regions_live_disabled);
        for (String elem : regions) {
            if (elem.equals(region.idRegion)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isRadioEnabled() {
        return getContext().getResources().getBoolean(R.bool.radio_enabled);
    }

    public static boolean isDisqusEnabled() {
        return getContext().getResources().getBoolean(R.bool.disqus_enabled);
    }

    public static boolean isTwitterEnabled() {
        return getContext().getResources().getBoolean(R.bool.twitter_enabled);
    }

    public static boolean isDebugEnabled() {
        return getContext().getResources().getBoolean(R.bool.debug_enabled);
    }

    public static boolean isMenuTagEnabled() {
        return getContext().getResources().getBoolean(R.bool.menu_tag_enabled);
    }

    /**
     * Reads a resource flag, while isTabletDevice below derives the answer from the screen
     * configuration.
     */
    public static boolean isTablet() {
        return getContext().getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isTabletDevice() {
        // screenLayout is masked to its size bits; either the literal compared here or
        // SCREENLAYOUT_SIZE_LARGE counts as a tablet.
        boolean xlarge = (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4;
        boolean large = (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        return xlarge || large;
    }

    public static boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isEmailAdress(String email) {
        // The pattern is compiled again on each call; a null email throws at toUpperCase.
        Pattern pattern = Pattern.compile(EMAIL_REGEX);
        Matcher matcher = pattern.matcher(email.toUpperCase());
        return matcher.matches();
    }

    private static String getATInternetSiteId() {
        return getContext().getString(R.string.atinternet_site_id);
    }

    private static String getATInternetLogValue() {
        return getContext().getString(R.string.atinternet_log_value);
    }

    private static boolean getATInternetSecureValue() {
        return getContext().getResources().getBoolean(R.bool.secure_value);
    }

    private static String getATInternetLogKey() {
        return getContext().getString(R.string.atinternet_log_key);
    }

    public static String getATInternetNoRegionSelectedId() {
        return getContext().getString(R.string.atinternet_no_region_selected_id);
    }

    public static String getATInternetGlobalIndicator() {
        return getContext().getString(R.string.atinternet_global_indicator);
    }

    public static String getATInternetChanelTag() {
        return getContext().getString(R.string.atinternet_chanel_tag);
    }

    public static void startAudioService(String urlAudio, String mDescription, Region region) {
        Log.d(TAG, "Start Audio Service");
        // Explicit intent whose action string must match what AudioService handles; Region must be
        // Parcelable or Serializable for putExtra to accept it.
        Intent intent = new Intent(getContext(), AudioService.class);
        intent.setAction("AudioService.Action.PLAY");
        intent.putExtra("audio_url", urlAudio);
        intent.putExtra("audio_description", mDescription);
        intent.putExtra("audio_region", region);
        getContext().startService(intent);
    }

    public static void pauseAudioService() {
        Log.d(TAG, "Pause Audio Service");
        Intent intent = new Intent(getContext(), AudioService.class);
        intent.setAction("AudioService.Action.PAUSE");
        getContext().startService(intent);
    }

    public static void stopAudioService() {
        Log.d(TAG, "Stop Audio Service");
        Intent intent = new Intent(getContext(), AudioService.class);
        // stopService stops the service directly, so the STOP action is not delivered to the
        // service as a start command.
        intent.setAction("AudioService.Action.STOP");
        getContext().stopService(intent);
    }

    public static void updateAudioService(Region region) {
        Log.d(TAG, "Update Audio Service");
        Intent intent = new Intent(getContext(), AudioService.class);
        // Sends only the region, with no URL or description, so the service receives the new
        // region without a new stream.
        intent.setAction("AudioService.Action.UPDATE");
        intent.putExtra("audio_region", region);
        getContext().startService(intent);
    }

    public static RadioPlayerStatus getRadioPlayerStatus() {
        // onCreate assigns a new instance later, replacing any instance created here before the
        // application started.
        if (radioPlayerStatus == null)
            radioPlayerStatus = new RadioPlayerStatus();

        return radioPlayerStatus;
    }

    /**
     * Gets the default {@link Tracker} for this application.
     *
     * @return tracker
     */
    public Tracker getDefaultTracker() {
        // Built once per Application instance on first call, from the map that
        // trackerConfiguration builds.
        if (tracker == null) {
            tracker = new Tracker(this, trackerConfiguration());
        }
        return tracker;
    }

    private HashMap<String, Object> trackerConfiguration() {
        HashMap<String, Object> configuration = new HashMap<>();
        configuration.put(KEY_SITE_ID, getATInternetSiteId());
        // The key, like its value, comes from resources, so the log entry's name is configurable
        // per build.
        configuration.put(getATInternetLogKey(), getATInternetLogValue());
        configuration.put(KEY_SECURE, getATInternetSecureValue());
        configuration.put(KEY_ID, VALUE_ID);
        configuration.put(KEY_CRASH, VALUE_CRASH);
        return configuration;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // WebView content debugging is on only when the installed build is flagged debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Must come before the migration and every other getContext() call, all of which
        // dereference this field.
        FranceMasterApplication.context = getApplicationContext();
        radioPlayerStatus = new RadioPlayerStatus();

        /**** Migration Script ********/
        if (FTVSharedPreference.hasBeenMigrate(this, IS_MIGRATION_DONE) == false &&
                getContext().getResources().getString(R.string.app_type).equals("regions")) {

            // Reached only when the flag is not yet set and the app_type string equals "regions".
            Log.e("migration", "In progress");
            List<Region> regions = FTVSharedPreference.getSelectedRegions();

            HashMap<String, RegionProperty> alerts = new HashMap<>();
            // Each saved region gets its new id from the ID mapping and its name from the name
            // mapping, looked up by that new id; its alert property is removed from slot i and
            // re-added there when it existed, and alerts keeps only the first property seen per
            // new id, so if two old ids map to one new id, the first one's flags win.
            for (int i = 0; i < regions.size(); i++) {
                RegionProperty property = FTVSharedPreference.getPropertyForRegionAt(i);
                FTVSharedPreference.removePropertyAt(i);
                Region region = regions.get(i);
                String key = region.idRegion;
                region.idRegion = MappingRegions.getMappingIDList().get(key);
                region.name = MappingRegions.getMappingNameList().get(region.idRegion);
                if (property != null) {
                    if (!alerts.containsKey(region.idRegion))
                        alerts.put(region.idRegion, property);
                    FTVSharedPreference.addPropertyForRegion(i, region, property.isInfoAlert, property.isNewsletterAlert);
                }
            }


            // check if double value, and clean it
            HashMap<String, Region> mapRegion = new HashMap<>();
            // The selection is reloaded after the rewrite. The first region per id goes into
            // mapRegion, and later duplicates lose their property: for ids [A, B, A], mapRegion
            // holds A and B and the property of the third entry is removed.
            regions = FTVSharedPreference.getSelectedRegions();
            for (int j = 0; j < regions.size(); j++) {
                Region tmp = regions.get(j);
                if (!mapRegion.containsKey(tmp.idRegion))
                    mapRegion.put(tmp.idRegion, tmp);
                else {
                    //remove value
                    FTVSharedPreference.removePropertyForRegion(tmp);
                }
            }

            // The list is rebuilt from the map. HashMap order is unspecified, so indexes can
            // change, and every region is re-added with the alerts kept for its id.
            FTVSharedPreference.clearRegions();

            List<Region> tmp = new ArrayList<>(mapRegion.values());
            for (int k = 0; k < tmp.size(); k++) {
                // An id with no kept property is re-added with both alerts false.
                RegionProperty kept = alerts.get(tmp.get(k).idRegion);
                FTVSharedPreference.addPropertyForRegion(k, tmp.get(k), kept != null && kept.isInfoAlert, kept != null && kept.isNewsletterAlert);
            }


            /**
             * migration push notif Airship
             */
            Set<String> set = UAirship.shared().getPushManager().getTags();
            // A list copy of the current tags gives index access inside the loop below.
            List<String> values = new ArrayList<String>(set);

            // map of gcmID / prefTagID
            HashMap<String, String> map = new HashMap<>();

            // For each existing tag, the map stores the tag itself under its index, plus the
            // mapped tag under the mapped id unless that id is already a key. For tags {"x"} it
            // holds "0" to "x" and the mapped id of "x" to that id's tag.
            for (int i = 0; i < set.size(); i++) {
                map.put(String.valueOf(i), values.get(i));
                if (!map.containsKey(MappingRegions.getMappingIDList().get(values.get(i)))) {
                    String key = MappingRegions.getMappingIDList().get(values.get(i));
                    map.put(key, MappingRegions.getMappingTagList().get(key));
                }
            }

            Set<String> tags = new HashSet<>(map.values());
            // addTags only adds: the original tags are in map.values() as well, so they stay and
            // the mapped tags join them.
            UAirship.shared().getPushManager().editTags().addTags(tags).apply();
        }

        else {
            // Logged when the flag is set or app_type is not "regions".
            Log.e("migration", "has already been made");
        }
        /**************************/

        RequestManager.getInstance().requestApp(TAG);
    }

    /**
     * Plain holder read and written directly by callers; the constructor is package-private, so
     * only this package creates it. Defaults are no region, expanded, and STOPPING.
     */
    public static class RadioPlayerStatus {
        public Region region = null;
        public String description = null;
        public String url = null;
        public boolean isExpand = true;
        public AudioState state = AudioState.STOPPING;

        RadioPlayerStatus() {
        }
    }
}
