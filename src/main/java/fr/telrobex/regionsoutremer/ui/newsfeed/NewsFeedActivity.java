/*
 * Opens a news feed screen for a region and a tag, either paging through the user's selected
 * regions or fixed to one region, and keeps the action bar and the radio region in step with the
 * page shown. The two static launchers pack the region id, tag name and display mode into Intent
 * extras, and onCreate hands those extras to a NewsFeedFragment placed in the content frame. The
 * fragment then calls setActionBarTitle once it is attached and setCurrentRegion on every page
 * change.
 */
package fr.telrobex.regionsoutremer.ui.newsfeed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.utils.ItemMenu;

public class NewsFeedActivity extends FTVNavigationUpActivity {



    /**
     * The tag name goes under TAG, whose value equals TAG_KEY, so the fragment's TAG_KEY lookup
     * finds it.
     */
    public static void showForOnlyRegion(Context context, Region region,Tag tag) {
        Intent i=new Intent(context, NewsFeedActivity.class);
        i.putExtra(REGION, region.idRegion);
        i.putExtra(TAG, tag.name);
        i.putExtra(DISPLAY_ACTION, DISPLAY_ONE_REGION);
        context.startActivity(i);
    }




    public static final int DISPLAY_ONE_REGION = 2;
    public static final int DISPLAY_ALL_REGIONS = 1;

    public static final String TAG_KEY="tag";


    public static final String REGION = "region";
    public static final String TAG = "tag";
    public static final String DISPLAY_ACTION="DISPLAY_ACTION";

    /**
     * Same extras as showForOnlyRegion, but the tag is the menu item's back name and the mode is
     * DISPLAY_ALL_REGIONS, which makes the fragment page through all selected regions.
     */
    public static void showForRegions(Context context, Region region, ItemMenu itemMenu) {
        Intent i=new Intent(context, NewsFeedActivity.class);
        i.putExtra(REGION, region.idRegion);
        i.putExtra(TAG, itemMenu.getBackName());
        i.putExtra(DISPLAY_ACTION,DISPLAY_ALL_REGIONS);
        context.startActivity(i);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A NewsFeedFragment already in the content frame, for example after the activity is
        // recreated, is reused instead of building a new one from the intent extras, so it keeps
        // its state.
        NewsFeedFragment newsFeedFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsFeedFragment
                ? (NewsFeedFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame)
                : NewsFeedFragment.newInstance(getIntent().getExtras());

        if (newsFeedFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(newsFeedFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newsFeedFragment).commit();
        }


    }


    public void setCurrentRegion(Region currentRegion, Tag currentTag) {

        Log.d("NewsFeedActivity",currentRegion+" "+currentTag+"");

        getSupportActionBar().setTitle(currentRegion.name);

        // A null tag leaves any earlier subtitle in place.
        if (currentTag!=null)
            getSupportActionBar().setSubtitle(currentTag.getDisplayName());

        // The shared radio region is replaced, and live audio requested, only when the region
        // really changes, so selecting the same region again does not repeat the request.
        if (getRadioStatus().region==null || !getRadioStatus().region.equals(currentRegion)){
            getRadioStatus().region=currentRegion;

            if (FranceMasterApplication.isRadioEnabled()){
                requestLive(currentRegion);}


        }



    }


    /**
     * The flag decides whether the title is displayed at all.
     */
    public void setActionBarTitle(String tagName, boolean b) {
        getSupportActionBar().setTitle(tagName);
        getSupportActionBar().setDisplayShowTitleEnabled(b);
    }
}
