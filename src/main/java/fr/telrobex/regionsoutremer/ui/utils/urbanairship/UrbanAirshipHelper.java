/*
 * Keeps the device's push tags in line with the regions a user follows, through one shared
 * instance built on the first call to with(). The constructor copies the current tag set from
 * UAirship; add and remove change only that local set, and commit then replaces all of the
 * channel's tags with it. In the regions module a region maps to its tag from MappingRegions plus
 * the set from getOldRegionTag; otherwise its raw idRegion is the tag.
 */
package fr.telrobex.regionsoutremer.ui.utils.urbanairship;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.urbanairship.UAirship;

import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.template.MappingRegions;
import fr.telrobex.regionsoutremer.ui.utils.ModuleUtils;

import java.util.Set;

public class UrbanAirshipHelper {

    private static final String TAG = UrbanAirshipHelper.class.toString();
    private static UrbanAirshipHelper instance = null;
    private Set<String> localTags;
    private final Context context;

    public static UrbanAirshipHelper with(final Context context) {
        // Only the first caller's context is stored; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new UrbanAirshipHelper(context);
        }
        return instance;
    }

    private UrbanAirshipHelper(final Context context) {
        this.context = context;
        try {
            // If this throws, localTags stays null and add, remove and commit all do nothing.
            localTags = UAirship.shared().getPushManager().getTags();
        } catch (Exception e) {
            final String message = "Urbanairship not initialised, maybe no Play Services availables - "+e.getMessage();
            Log.e(TAG, message);
            FirebaseCrashlytics.getInstance().log(message);
        }
    }

    public UrbanAirshipHelper add(final Region region) {
        if (localTags != null) {
            if (ModuleUtils.INSTANCE.isRegionsModule()){
                // A null mapped tag or a missing idRegion key is passed on to the set unchanged.
                localTags.add(MappingRegions.getMappingTagList().get(region.idRegion));
                localTags.addAll(MappingRegions.getOldRegionTag(region.idRegion));
            }else {
                localTags.add(region.idRegion);
            }
        }
        return this;
    }

    public UrbanAirshipHelper remove(final Region region) {
        if (localTags != null) {
            if (ModuleUtils.INSTANCE.isRegionsModule()){
                localTags.remove(MappingRegions.getMappingTagList().get(region.idRegion));
                localTags.removeAll(MappingRegions.getOldRegionTag(region.idRegion));
            }else {
                localTags.remove(region.idRegion);
            }
        }
        return this;
    }

    public void commit() {
        if (localTags != null) {
            final Set<String> tags = UAirship.shared().getPushManager().getTags();
            // Every tag currently on the channel is removed and localTags is added in one edit, so
            // tags absent from the local set are dropped; call this after chaining add and remove.
            UAirship.shared().getPushManager().editTags().removeTags(tags).addTags(localTags).apply();
        }
    }
}
