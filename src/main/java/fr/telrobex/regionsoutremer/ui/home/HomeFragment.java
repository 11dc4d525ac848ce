/*
 * Hosts a ViewPager with one page per region selected in preferences, keeps the region of the
 * shown page in currentRegion and reports it to HomeActivity, and forwards refresh and tag updates
 * to the shown page's fragment. The region id arrives in the arguments and is looked up in
 * onCreate; the pager is built in onCreateView and built again in onActivityCreated. Pages change
 * by swiping, by selectFragmentAt or by a PositionEvent from EventBus, which is received only
 * between onStart and onStop. Each page selection refreshes the new page and sends a stats tag
 * whose path combines region id and tag name.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.greenrobot.event.EventBus;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.FTVRegionFragment;
import fr.telrobex.regionsoutremer.ui.event.PositionEvent;
import fr.telrobex.regionsoutremer.ui.utils.HomeViewPager;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

import java.util.List;

public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private static final String TAG = "HomeFragment";

	/**
	 * Argument key under which newInstance stores the region id.
	 */
	public final static String REGION = "region";

	private Region currentRegion;

	/**
	 * Null until loadPager(String) has run; the selectFragmentAt methods check for that before
	 * moving the pager.
	 */
	public HomeViewPager viewPager;
	private HomePagerAdapter pagerAdapter;

	private List<Region> regions;
	/**
	 * Fragment of the shown page, set by onPageSelected or lazily by getCurrentFragment; it stays
	 * null while the adapter has not created that page.
	 */
	private FTVRegionFragment currentFragment;
	private HomeActivity activity;
	private View rootView;
	private View swipeLeft;
	private View swipeRight;


	/**
	 * Only the region's idRegion is stored; onCreate fetches the full Region again from DBManager
	 * with that id.
	 */
	public static HomeFragment newInstance(Region region) {
		HomeFragment homeFragment = new HomeFragment();
        Bundle arguments = new Bundle();
		arguments.putString(REGION, region.idRegion);
		homeFragment.setArguments(arguments);
		return homeFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so fields such as pagerAdapter
		// and currentRegion outlive the view.
		setRetainInstance(true);
		String regionId = getArguments().getString(REGION);
		currentRegion = DBManager.getInstance().fetchRegion(TAG, regionId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be set before loadPager, which finds the pager and swipe hint views inside
		// it.
		rootView = inflater.inflate(R.layout.home_fragment, null);

		// Cached for onPageSelected, which calls setCurrentRegion on it without a null check.
		activity = (HomeActivity) getActivity();
        loadPager("home");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPager();
		((HomeActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.app_name_long), false);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh runs only for the refresh action and when a page fragment exists; the listener
		// toggles HomeActivity's refresh indicator and checks the activity because the fragment
		// may be detached by the time refresh ends.
		if (item.getItemId() == R.id.home_action_refresh && getCurrentFragment() != null) {
			getCurrentFragment().refresh(new FTVRegionFragment.RefreshListener() {
				@Override
				public void onRefreshStarted() {
					if (getActivity() != null && getActivity() instanceof HomeActivity) {
						((HomeActivity) getActivity()).startRefresh();
					}
				}

				@Override
				public void onRefreshFinished() {
					if (getActivity() != null && getActivity() instanceof HomeActivity) {
						((HomeActivity) getActivity()).stopRefresh();
					}
				}
			});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the pager with the "home" tag; when no region is current it falls back to the first
	 * selected region and shows page 0, which fails if no region is selected, and before the view
	 * has a pager it does nothing.
	 */
	public void loadPager() {
		if (viewPager != null) {
            loadPager("home");
			if (currentRegion == null) {
				currentRegion = regions.get(0);
				selectFragmentAt(0);
			}
		}

	}

    public void loadPager(String tag) {
        // Regions are re-read on every call, but the adapter is created only once, so a reused
        // adapter keeps the region list it was built with.
        regions = FTVSharedPreference.getSelectedRegions();
        if (pagerAdapter == null) {
            pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), regions, tag);
        }

        viewPager = ((HomeViewPager) rootView.findViewById(R.id.pager));
        viewPager.setOnPageChangeListener(this);
        // Keeps one page on each side of the shown one alive beside it.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        swipeLeft = rootView.findViewById(R.id.swipe_left);
        swipeRight = rootView.findViewById(R.id.swipe_right);

        // The swipe hints animate in, and the runnable hides them 16000 ms (16 s) later unless the
        // fragment is detached or the views are gone.
        swipeLeft.setVisibility(View.VISIBLE);
        swipeLeft.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_in_animation));

        swipeRight.setVisibility(View.VISIBLE);
        swipeRight.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in_animation));

        Runnable hideSwipeRunnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && swipeLeft != null && swipeRight != null) {
                    swipeLeft.setVisibility(View.GONE);
                    swipeLeft.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_out_animation));

                    swipeRight.setVisibility(View.GONE);
                    swipeRight.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out_animation));
                }
            }
        };
        new Handler().postDelayed(hideSwipeRunnable, 16000);

        // Finds the position of currentRegion by equals; the last match wins and 0 is used when
        // nothing matches, e.g. regions [A, B, C] with C current gives index 2.
        int index = 0;
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).equals(currentRegion)) {
                index = i;
            }
        }
        selectFragmentAt(index);
    }

    /**
     * Caches the page fragment from the adapter's map; the result is null when the adapter has not
     * created that page.
     */
    public FTVRegionFragment getCurrentFragment() {
        if (currentFragment == null) {
            currentFragment = (FTVRegionFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
        }
        return currentFragment;
    }

	public void selectFragmentAt(int position) {
		if (viewPager != null) {
			viewPager.setCurrentItem(position, false);
		}
	}

	/**
	 * isSmooth animates the scroll to the new page instead of jumping.
	 */
	public void selectFragmentAt(int position, boolean isSmooth) {
		if (viewPager != null) {
			viewPager.setCurrentItem(position, isSmooth);
		}
	}

	/**
	 * getCurrentFragment fills the cached field first, so the field can be used directly
	 * afterwards.
	 */
	public void update(Tag tag) {
		if (getCurrentFragment() != null) {
			currentFragment.update(tag);
		}
	}

	/**
	 * Called by EventBus on the main thread; viewPager must already be set.
	 */
	public void onEventMainThread(PositionEvent event) {
		viewPager.setCurrentItem(event.position);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Region and fragment are updated first so the activity and the stats see the new page; if
		// the adapter has no fragment for it yet, refresh and stats are skipped.
		currentRegion = regions.get(position);
		currentFragment = (FTVRegionFragment) pagerAdapter.getFragment(position);
		activity.setCurrentRegion(currentRegion);

		if (currentFragment != null && getActivity() != null && getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).stopRefresh();
			currentFragment.refresh(null);
			Region region = currentFragment.region;
			Tag tag = currentFragment.tag;
			// Builds the stats path, e.g. region id "R1" with tag "news" gives "[R1]|[news]",
			// while tag "home" gives just "[R1]".
			String path = String.format("[%s]", region.idRegion);
			if (!tag.name.equals("home")) {
				path = path + String.format("|[%s]", tag.name);
			}
			FTVStatsManager.getInstance().sendATInternetTagWithRegionAndTag(getActivity().getApplicationContext(), region, tag, path);
		}
	}
}
