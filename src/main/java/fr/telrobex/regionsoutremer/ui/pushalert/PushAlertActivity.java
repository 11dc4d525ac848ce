/*
 * Shows the push alert settings for the user's selected regions and, when the screen closes, turns
 * the choices held by PushAlertFragment into push registration changes, newsletter requests and
 * stored preferences. finish() first runs saveProperties, which handles each region that has an
 * id. For such a region it adds or removes the push registration, sends a newsletter subscribe or
 * unsubscribe request only when the shown choice differs from the stored flag, and stores the
 * region's settings through saveProperty. saveProperty is also called from the newsletter request
 * callbacks, so stored values are rewritten when the server answers. Each call raises nbRegion
 * toward an early super.finish().
 */
package fr.telrobex.regionsoutremer.ui.pushalert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.request.NewsletterRequest;
import fr.telrobex.regionsoutremer.backend.request.callback.NewsletterRequestCallback;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;
import fr.telrobex.regionsoutremer.ui.utils.urbanairship.UrbanAirshipHelper;

import java.util.List;

/**
 * Activité contenant celle décrivant la gestion des alertes push.
 */
public class PushAlertActivity extends FTVNavigationUpActivity {

    /**
     * Page name sent with the stats tag in onCreate.
     */
    private static final String TAGGING_PAGE = "mon-espace::mes-alertes";
    private static final String REGION_KEY = "REGION_KEY";
    private static final String TAG = "PushAlertActivity";
    private PushAlertFragment fragment;
    /**
     * Counts saveProperty calls made since creation; it is compared with the selected region count
     * to call super.finish().
     */
    private int nbRegion;

    /**
     * The region is optional; when given it is stored under REGION_KEY so onCreate can send the
     * stats tag, and without it no tag is sent.
     */
    public static void show(Context context, Region region) {
        Intent intent = new Intent(context, PushAlertActivity.class);
        if (region != null) {
            intent.putExtra(REGION_KEY, region);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.alert_push);
        getSupportActionBar().setTitle(R.string.alert_push_title);

        // A new fragment is put in content_frame only when none is there yet. saveProperties reads
        // every choice through this field.
        fragment = (PushAlertFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            fragment = PushAlertFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }

        Bundle extras = getIntent().getExtras();
        Region region = extras != null ? (Region) extras.get(REGION_KEY) : null;
        if (region != null) {
            // The tag label wraps the region id in brackets, e.g. idRegion "12" gives "[12]".
            FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", region.idRegion), TAGGING_PAGE, region);
        }
    }

    @Override
    public void finish() {
        // Every close that goes through finish() saves the choices first; saveProperty may itself
        // already have called super.finish() once all regions were counted.
        saveProperties();
        super.finish();
    }

    /**
     * Sauvegardes les paramètres de régions pour la newsletter et les notifications.
     */
    private void saveProperties() {
        List<Region> regions = FTVSharedPreference.getSelectedRegions();
        for (int position = 0; position < regions.size(); position++) {
            Region region = regions.get(position);
            // Regions without a non-empty id are skipped entirely: no push change, no request,
            // nothing stored and no increase of nbRegion.
            if (region != null && region.idRegion != null && region.idRegion.length() > 0) {
                if (fragment.isSubscribedToPushFor(region)) {
                    UrbanAirshipHelper.with(this).add(region);
                } else {
                    UrbanAirshipHelper.with(this).remove(region);
                }

                // Only a change against the stored newsletter flag sends a request; e.g. stored
                // true and still checked sends nothing and is only saved below.
                boolean oldRegionSel = FTVSharedPreference.isAlertNewsletterForRegion(region);
                boolean regionSel = fragment.isSubcribedToNewsletterFor(region);
                if (regionSel && !oldRegionSel) {
                    subscribeNewsletter(region);
                } else if (!regionSel && oldRegionSel) {
                    unsubscribeNewsletter(region);
                }

                // Saves the shown choices at once; a region with a pending newsletter request is
                // saved again by its callback, which raises nbRegion a second time.
                saveProperty(region);
            }
        }
        // Push changes are committed once, after every region has been added or removed.
        UrbanAirshipHelper.with(this).commit();
    }

    /**
     * Sauvegardes les paramètres de région pour les notifications et la newsletter.
     *
     * @param region par région
     * @param subscribed boolean
     */
    private void saveProperty(Region region, boolean subscribed) {
        FTVSharedPreference.addPropertyForRegion(fragment.indexOf(region), region,
                fragment.isSubscribedToPushFor(region), subscribed);

        nbRegion++;
        // Example: with 3 selected regions, the third call finishes the activity.
        if (nbRegion == FTVSharedPreference.getSelectedRegions().size()) {
            super.finish();
        }
    }

    private void saveProperty(Region region) {
        // Stores the newsletter flag as the fragment currently shows it.
        saveProperty(region, fragment.isSubcribedToNewsletterFor(region));
    }

    private void subscribeNewsletter(final Region region) {

        RequestManager.getInstance().requestNewsletter(region, NewsletterRequest.Action.SUBSCRIBE, new NewsletterRequestCallback() {
            @Override
            public void onReceivedAcknowledge(String acknowledge) {
                Log.d(TAG, "<Subscribe> " + region.name + " " + acknowledge);
                // On success the shown choice becomes the stored one.
                saveProperty(region);
            }

            @Override
            public void onError() {
                // A failed subscription stores false, so a later save that still shows the box
                // checked sends the request again.
                saveProperty(region, false);
                Toast.makeText(PushAlertActivity.this.getApplicationContext(), "Inscription pour la région " + region.name + " a échoué!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Desinscription newsletter pour une région.
     *
     * @param region Région où enlever la newsletter.
     */
    private void unsubscribeNewsletter(final Region region) {

        RequestManager.getInstance().requestNewsletter(region, NewsletterRequest.Action.UNSUBSCRIBE, new NewsletterRequestCallback() {

            @Override
            public void onReceivedAcknowledge(String acknowledge) {
                Log.d(TAG, "<Unsubscribe> " + region.name + " " + acknowledge);
                saveProperty(region);
            }

            @Override
            public void onError() {
                // A failure keeps the newsletter flag stored as true, since the subscription
                // remains.
                saveProperty(region, true);
                Toast.makeText(PushAlertActivity.this.getApplicationContext(), "Désinscription pour la région " + region.name + " a échoué!", Toast.LENGTH_LONG).show();
            }
        });
    }
}
