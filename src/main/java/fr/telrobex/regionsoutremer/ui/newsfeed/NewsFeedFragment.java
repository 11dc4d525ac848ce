/*
 * Shows a news feed as a ViewPager of regions for one tag, built from arguments that hold a region
 * id, a tag name and a display mode. onCreate resolves the region and tag through DBManager and
 * sends a stats hit. onCreateView then builds the pager, which depends on the showAllRegion,
 * region and tag values set in onCreate. Each page change updates the current region, tells the
 * hosting NewsFeedActivity and sends another stats hit. The instance is retained across
 * configuration changes, so the view and pager are rebuilt but the database lookup is not
 * repeated.
 */
package fr.telrobex.regionsoutremer.ui.newsfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.FTVRegionFragment;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;
import fr.telrobex.regionsoutremer.ui.home.HomePagerAdapter;
import fr.telrobex.regionsoutremer.ui.utils.HomeViewPager;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedFragment extends FTVRegionFragment implements ViewPager.OnPageChangeListener {

    private static final String TAG = "NewsFeedFragment";

    private List<Region> regions;

    private View rootView;
    private View swipeLeft;
    private View swipeRight;
    private String tagName;
    private HomeViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private boolean showAllRegion=true;

    public static NewsFeedFragment newInstance(Region region,Tag item) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putString(NewsFeedActivity.REGION,region.idRegion);
        args.putString(NewsFeedActivity.TAG_KEY,item.name);
        fragment.setArguments(args);
        return fragment;
    }

    public static NewsFeedFragment newInstance(Bundle args) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public NewsFeedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        Bundle bundle = getArguments();
        String idRegion = bundle.getString(NewsFeedActivity.REGION);
        tagName = bundle.getString(NewsFeedActivity.TAG_KEY);
        // A missing DISPLAY_ACTION reads as 0, which is not DISPLAY_ALL_REGIONS, so the
        // newInstance(Region, Tag) path, which sets no mode, shows only the one region.
        int displayType=bundle.getInt(NewsFeedActivity.DISPLAY_ACTION);
        if (displayType==NewsFeedActivity.DISPLAY_ALL_REGIONS){
            showAllRegion=true;
        }
        else {
            showAllRegion=false;
        }


        // The results go into the inherited region and tag fields; the tag may be null, which
        // skips the stats hit below.
        region = DBManager.getInstance().fetchRegion(TAG, idRegion);
        tag = DBManager.getInstance().fetchTag(TAG, tagName ,region);

        if (tag != null) {
            // For a tag with idRegion R1 and name sport the label is "[R1]|[sport]".
            String label = String.format("[%s]|[%s]", tag.idRegion, tag.name);
            FTVStatsManager.getInstance().sendATInternetTagWithRegionAndTag(getActivity().getApplicationContext(), region, tag, label);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The fragment can be hosted by either NewsFeedActivity or HomeActivity; a failed cast to
        // the first falls back to the second, and any other host makes the fallback cast throw.
        try {
            ((NewsFeedActivity) getActivity()).setActionBarTitle(tagName, true);

        } catch (ClassCastException e) {
            ((HomeActivity) getActivity()).setActionBarTitle(tagName, true);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.home_fragment, null);

        // The pager has to be built after inflation, because loadPager looks up the pager and the
        // swipe views inside rootView.
        loadPager();




        return rootView;
    }




    private void loadPager() {

        if (showAllRegion == true) {
            regions = FTVSharedPreference.getSelectedRegions();
        } else {
            regions = new ArrayList<>();
            regions.add(region);
        }
        // This local shadows the field, so the pager gets the name of the resolved tag, or null if
        // the lookup failed, rather than the raw argument.
        String tagName = null;
        if (tag != null) {
            tagName = tag.name;
        }

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), regions, tagName);
        viewPager = (HomeViewPager) rootView.findViewById(R.id.pager);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        //Hide swipe indicators
        swipeLeft = rootView.findViewById(R.id.swipe_left);
        swipeRight = rootView.findViewById(R.id.swipe_right);
        swipeLeft.setVisibility(View.GONE);
        swipeRight.setVisibility(View.GONE);


        // show specific region on pager view
        if (region == null) {
            // With no resolved region the first region is used, so an empty selection list throws
            // here.
            region = regions.get(0);
        } else {
            // Regions are matched by name. If none matches, the pager stays on page 0; if several
            // match, the last one wins. With selected regions A, B and C and region B, page 1 is
            // selected with a smooth scroll.
            for (int i = 0; i < regions.size(); i++) {
               if ( regions.get(i).name.equals(region.name)){
                   viewPager.setCurrentItem(i,true);
               }
            }

        }


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page changes need a NewsFeedActivity host, because the activity is cast to that type
        // here.
        region = regions.get(position);
       ( (NewsFeedActivity) getActivity()).setCurrentRegion(region,tag);

        String label = String.format("[%s]|[%s]", tag.idRegion, tag.name);
        FTVStatsManager.getInstance().sendATInternetTagWithRegionAndTag(getActivity().getApplicationContext(), region, tag, label);

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Empty: tag updates and refresh requests have no effect on this fragment.
     */
    @Override
    public void update(Tag item) {

    }

    @Override
    public void refresh(final FTVRegionFragment.RefreshListener callback) {

    }
}
