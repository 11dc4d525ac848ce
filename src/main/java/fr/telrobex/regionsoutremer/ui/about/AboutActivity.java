/*
 * Screen that hosts the about fragment under an up-navigation activity. show starts it with the
 * region as an optional extra. onCreate sets the title, adds the fragment only on first creation
 * and otherwise reuses the one the fragment manager restored by tag. It then sends an analytics
 * tag when a region was passed.
 */
package fr.telrobex.regionsoutremer.ui.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

public class AboutActivity extends FTVNavigationUpActivity {

    // Fragment tag
    private static final String ABOUT_FRAGMENT = "about_fragment";

    // smart tagging page
    private static final String TAGGING_PAGE = "mon-espace::a-propos";

    // Fragment
    private AboutFragment fragment;

    //Intent
    final static String REGION_KEY = "REGION_KEY";

    /**
     * The region extra is later read both here for tagging and by the fragment when it opens the
     * legal and license screens.
     */
    public static void show(Context context, Region region) {
        // create an intent
        Intent i = new Intent(context, AboutActivity.class);
        // Without a region the extra is left out, which makes sendTag skip tagging and gives the
        // next screens a null region.
        if (region != null) {
            i.putExtra(REGION_KEY, region);
        }

        context.startActivity(i);
    }

    /**
     * On create
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the view title
        getSupportActionBar().setTitle(R.string.about_title);

        // After recreation the fragment manager has already restored the fragment under
        // ABOUT_FRAGMENT, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            fragment = AboutFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, ABOUT_FRAGMENT)
                    .commit();
        } else {
            fragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag(ABOUT_FRAGMENT);
        }

        // Runs on every creation, including after rotation, so the page is tagged again each time.
        sendTag();
    }

    // Send tag to ATInternet
    private void sendTag() {
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle and a missing region both give null and stop tagging.
        Region region = extras != null ? (Region) extras.get(REGION_KEY) : null;
        if (region == null) {
            return;
        }
        // The label is the region id in brackets, for example "[5]" for an idRegion of 5, sent
        // with the fixed page name.
        FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", region.idRegion), TAGGING_PAGE, region);
    }



}
