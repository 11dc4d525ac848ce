/*
 * Shows the events of one region and tag. show() puts the region id and tag name into the intent
 * extras, and onCreate reads them back. onCreate then sets the tag as the action bar title and
 * puts a tablet or phone event fragment into the content frame.
 */
package fr.telrobex.regionsoutremer.ui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.event.large.EventLargeFragment;
import fr.telrobex.regionsoutremer.ui.event.normal.EventFragment;

public class EventActivity extends FTVNavigationUpActivity {

    public static final String REGION = "region";
    public static final String TAG = "tag";

    private AbstractEventFragment fragment;

    /**
     * Reads idRegion and name from its arguments, so region and tag must not be null.
     */
    public static void show(Context context, Region region, Tag tag) {
        Intent intent = new Intent(context, EventActivity.class);
        intent.putExtra(REGION, region.idRegion);
        intent.putExtra(TAG, tag.name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the extras set by show(); starting this activity without them makes getExtras()
        // return null here.
        String region = getIntent().getExtras().getString(REGION);
        String tag = getIntent().getExtras().getString(TAG);

        getSupportActionBar().setTitle(tag);

        // Tablets get the large-layout fragment, and other devices get the normal one; both
        // receive the same region and tag.
        if (FranceMasterApplication.isTablet()) {
            fragment = EventLargeFragment.newInstance(region, tag);
        } else {
            fragment = EventFragment.newInstance(region, tag);
        }

        // If already added just show it, otherwise put it in the content frame
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }
}
