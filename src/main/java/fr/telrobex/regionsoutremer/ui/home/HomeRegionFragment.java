/*
 * Page fragment for one region that picks and hosts a child content fragment: a large variant on
 * tablets, a normal one otherwise, and an event variant when the tag is an event. Region and tag
 * ids from the arguments are resolved in onCreate, the child is created in onActivityCreated and
 * placed in home_region_frame, update swaps or updates the child when the tag name changes, and
 * refresh delegates to the child.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.ui.FTVRegionFragment;
import fr.telrobex.regionsoutremer.ui.event.large.EventLargeFragment;
import fr.telrobex.regionsoutremer.ui.event.normal.EventFragment;
import fr.telrobex.regionsoutremer.ui.home.large.HomeRegionLargeFragment;
import fr.telrobex.regionsoutremer.ui.home.normal.HomeRegionNormalFragment;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

public class HomeRegionFragment extends FTVRegionFragment {

	private static final String TAG = HomeRegionFragment.class.toString();
	/**
	 * Child currently shown in home_region_frame; null until onActivityCreated, and refresh relies
	 * on it being set.
	 */
	private FTVRegionFragment fragment;

	/**
	 * The tag value is passed later to fetchTag together with the region.
	 */
	public static HomeRegionFragment newInstance(String region, String tag) {
		HomeRegionFragment fragment = new HomeRegionFragment();
		Bundle args = new Bundle();
		args.putString("region", region);
		args.putString("tag", tag);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		String regionId = b.getString("region");
		String tagId = b.getString("tag");
		// The region is fetched first because fetchTag needs it to resolve the tag.
		this.region = DBManager.getInstance().fetchRegion(TAG, regionId);
		this.tag = DBManager.getInstance().fetchTag(TAG, tagId, this.region);
		Log.e("test", tagId);
		Log.e("test", region.idRegion);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_region_frame, null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Device and tag decide the child: tablet and event give EventLargeFragment, tablet
		// otherwise HomeRegionLargeFragment, phone and event EventFragment, phone otherwise
		// HomeRegionNormalFragment.
		if (FranceMasterApplication.isTablet() || FranceMasterApplication.isTabletDevice()) {
			if (tag.isEvent) {
				fragment = EventLargeFragment.newInstance(region.idRegion, tag.name);
			} else {
				fragment = HomeRegionLargeFragment.newInstance(region.idRegion, tag.name);

			}
		} else {
			if (tag.isEvent) {
				fragment = EventFragment.newInstance(region.idRegion, tag.name);
			} else {
				fragment = HomeRegionNormalFragment.newInstance(region.idRegion, tag.name);
			}
		}

		// replace swaps out any child already in the frame.
		FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
		fragTransaction.replace(R.id.home_region_frame, fragment).commit();
	}

	@Override
	public void update(Tag tag) {
		// Acts only when the tag name differs; a tag with the same name is ignored even if its
		// other fields changed.
		if (!this.tag.name.equals(tag.name)) {
			// The path uses the new tag's idRegion, e.g. "[R1]|[news]", or just "[R1]" for the
			// "home" tag.
			String path = String.format("[%s]", tag.idRegion);
			if (!tag.name.equals("home")) {
				path = path + String.format("|[%s]", tag.name);
			}
			FTVStatsManager.getInstance().sendATInternetTagWithRegionAndTag(getActivity().getApplicationContext(), this.region, tag, path);

			// On phones, a child of the right type is reused through update(tag); otherwise a new
			// one is created and replaces it.
			if (!FranceMasterApplication.isTablet() && !FranceMasterApplication.isTabletDevice()) {
				if (tag.isEvent) {
					if (fragment instanceof EventFragment) {
						fragment.update(tag);
					} else {
						fragment = EventFragment.newInstance(region.idRegion, tag.name);
						FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
						fragTransaction.replace(R.id.home_region_frame, fragment).commit();
					}
				} else {
					if (fragment instanceof HomeRegionNormalFragment) {
						fragment.update(tag);
					} else {
						fragment = HomeRegionNormalFragment.newInstance(region.idRegion, tag.name);
						FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
						fragTransaction.replace(R.id.home_region_frame, fragment).commit();
					}
				}
			} else {
				// On tablets, the child is replaced only when its type differs; a large child of
				// the right type is kept as it is.
				if (tag.isEvent) {
					if (!(fragment instanceof EventLargeFragment)) {
						fragment = EventLargeFragment.newInstance(region.idRegion, tag.name);
						FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
						fragTransaction.replace(R.id.home_region_frame, fragment).commit();
					}
				} else {
					if (!(fragment instanceof HomeRegionLargeFragment)) {
						fragment = HomeRegionLargeFragment.newInstance(region.idRegion, tag.name);
						FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
						fragTransaction.replace(R.id.home_region_frame, fragment).commit();
					}
				}
			}
			// Stored after the child switch, so the next call compares against this tag.
			this.tag = tag;
		}
	}

	/**
	 * Delegates to the child; the listener may be null, as HomeFragment passes on page selection.
	 */
	@Override
	public void refresh(RefreshListener refreshListener) {
		fragment.refresh(refreshListener);
	}
}
