/*
 * Hosts RegionsFragment so the user can choose regions, and saves that choice when the screen
 * closes. On finish, the fragment's selected regions are compared with those stored in
 * FTVSharedPreference. Newly selected regions are added through UrbanAirshipHelper and unselected
 * ones are removed, followed by one commit. The stored region list is then rewritten in selection
 * order. When back navigation is disabled, the back key opens a save dialog instead of leaving.
 * While saving is authorized, finish keeps the screen open with a toast if nothing is selected.
 */
package fr.telrobex.regionsoutremer.ui.regions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.tuto.TutoActivity;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;
import fr.telrobex.regionsoutremer.ui.utils.urbanairship.UrbanAirshipHelper;

import java.util.ArrayList;
import java.util.List;

public class RegionsActivity extends FTVNavigationUpActivity {

    private static final String TAG = "RegionsActivity";
    private static final String myRegionsPage = "mon-espace::mes-regions";

    private static final String REGIONS_FRAGMENT = "regions_fragment";
    private static final String REGION_KEY = "REGION_KEY";
    private static final String BACK_ENABLED = "back_enabled";

    /**
     * The intent always carries BACK_ENABLED, so onCreate finds an extras bundle. The region extra
     * is added only when non-null, and onCreate then reads it back as null.
     */
    public static void show(Context context, boolean isBackEnabled, Region initialRegion) {
        Intent intent = new Intent(context, RegionsActivity.class);
        if (initialRegion != null) {
            intent.putExtra(REGION_KEY, initialRegion);
        }
        intent.putExtra(BACK_ENABLED, isBackEnabled);
        context.startActivity(intent);
    }

    /**
     * Kept so finish can read the current selection. After recreation it is looked up again by tag
     * rather than rebuilt.
     */
    private RegionsFragment fragment;
    private boolean isBackEnabled;

    /**
     * When true, finish saves and refuses to close on an empty selection. authorizeSaving(false)
     * lets finish close without saving anything.
     */
    private boolean isSaveAuthorized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.regions);

        getSupportActionBar().setTitle(R.string.regions_title);

        // getExtras() is non-null only when the activity was started through show or another
        // intent with extras.
        isBackEnabled = getIntent().getExtras().getBoolean(BACK_ENABLED);
        isSaveAuthorized = true;
        getSupportActionBar().setDisplayHomeAsUpEnabled(isBackEnabled);

        if (!isBackEnabled) {
            // On n'affiche pas la radio si le retour n'est pas autorisé.
            hideRadio();
        }

        // A saved state means the fragment manager has already restored the fragment. Adding a new
        // one here would stack a second instance in content_frame.
        if (savedInstanceState == null) {
            fragment = RegionsFragment.newInstance(isBackEnabled);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, REGIONS_FRAGMENT).commit();
        } else {
            fragment = (RegionsFragment) getSupportFragmentManager().findFragmentByTag(REGIONS_FRAGMENT);
        }

        Region mRegion = (Region) getIntent().getExtras().get(REGION_KEY);
        // The first argument is the region id in brackets, or "[ ]" when no initial region was
        // passed.
        FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", mRegion != null ? mRegion.idRegion : " "), myRegionsPage, mRegion);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.regions_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Help always opens the tutorial. Other items, including the up arrow, reach the superclass
     * only when back is enabled. Otherwise they are consumed and nothing happens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.regions_help) {
            TutoActivity.show(this, true);
            return true;
        } else if (isBackEnabled) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    /**
     * Without back navigation, leaving goes through RegionsSaveDialogFragment instead of closing
     * directly.
     */
    @Override
    public void onBackPressed() {
        if (!isBackEnabled) {
            RegionsSaveDialogFragment.newInstance().show(getSupportFragmentManager(), TAG);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every close path, including super.onBackPressed, passes through here. With saving
     * authorized, the activity only closes once saveSelectedRegions succeeds.
     */
    @Override
    public void finish() {
        if (isSaveAuthorized) {
            if (saveSelectedRegions()) {
                super.finish();
            } else {
                Toast.makeText(this, R.string.regions_no_region_selected, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.finish();
        }
    }

    public void authorizeSaving(boolean authorized) {
        isSaveAuthorized = authorized;
    }

    /**
     * Returns false, changing nothing, when there is no fragment or no region is selected. The
     * diff against the stored regions must run before saveRegionPropertiesInSharedPreferences
     * rewrites them.
     */
    private boolean saveSelectedRegions() {
        if (fragment != null && fragment.getSelectedRegions().size() > 0) {
            List<Region> selectedRegions = fragment.getSelectedRegions();
            // Read before the preferences are rewritten below, so it still holds the previous
            // selection.
            List<Region> savedRegions = FTVSharedPreference.getSelectedRegions();

            addNewRegions(selectedRegions, savedRegions);

            removeOldRegions(selectedRegions, savedRegions);

            // Called once, after every add and remove call.
            UrbanAirshipHelper.with(this).commit();

            saveRegionPropertiesInSharedPreferences(selectedRegions);

            return true;
        }

        return false;
    }

    /**
     * Matches with equals. For saved [A, B] and selected [B, C], only C is passed to add.
     * removeOldRegions then passes only A to remove.
     */
    private void addNewRegions(List<Region> selectedRegions, List<Region> savedRegions) {
        for (Region region : selectedRegions) {
            boolean isSelected = false;
            for (Region savedRegion : savedRegions) {
                if (savedRegion.equals(region)) {
                    isSelected = true;
                }
            }

            if (!isSelected) {
                UrbanAirshipHelper.with(this).add(region);
            }
        }
    }

    private void removeOldRegions(List<Region> selectedRegions, List<Region> savedRegions) {
        for (Region savedRegion : savedRegions) {
            boolean isSelected = false;
            for (Region region : selectedRegions) {
                if (savedRegion.equals(region)) {
                    isSelected = true;
                }
            }

            if (!isSelected) {
                UrbanAirshipHelper.with(this).remove(savedRegion);
            }
        }
    }

    /**
     * Alert flags for each region are captured before clearRegions runs. They are then written
     * back with the list index as position, so the stored order follows the selection order.
     */
    private void saveRegionPropertiesInSharedPreferences(List<Region> selectedRegions) {
        List<RegionProperty> regionProperties = new ArrayList<>();
        for (int i = 0; i < selectedRegions.size(); i++) {
            RegionProperty property = new RegionProperty();
            property.region = selectedRegions.get(i);
            property.isNewsletterAlert = FTVSharedPreference.isAlertNewsletterForRegion(property.region);
            property.isInfoAlert = FTVSharedPreference.isAlertInfoForRegion(property.region);

            regionProperties.add(property);
        }

        FTVSharedPreference.clearRegions();

        for (int i = 0; i < regionProperties.size(); i++) {
            RegionProperty property = regionProperties.get(i);
            FTVSharedPreference.addPropertyForRegion(i, property.region, property.isInfoAlert,
                    property.isNewsletterAlert);
        }
    }

    /**
     * Snapshot of one selected region with its two alert flags, used across the clear-and-rewrite
     * step.
     */
    private static class RegionProperty {
        Region region;
        boolean isInfoAlert;
        boolean isNewsletterAlert;
    }
}
