/*
 * Pager adapter that creates one HomeRegionFragment per region, all with the same tag name, and
 * records each created fragment by position in a SparseArray so getFragment can reach the live
 * page. getItem adds entries and destroyItem removes them; saveState returns null, so the adapter
 * saves no page state.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import fr.telrobex.regionsoutremer.backend.model.Region;

import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

	public HomePagerAdapter(FragmentManager fragmentManager, List<Region> regions,
							String tagName) {
		super(fragmentManager);
		this.regions = regions;
		this.tagName = tagName;
		// The map holds only pages created by getItem and not yet destroyed; getFragment returns
		// null for any other position.
		fragments = new SparseArray<HomeRegionFragment>();
	}

	private final SparseArray<HomeRegionFragment> fragments;

	private final List<Region> regions;
	private final String tagName;

	@Override
	public HomeRegionFragment getItem(int position) {
		HomeRegionFragment fragment = HomeRegionFragment.newInstance(regions.get(position).idRegion, tagName);
		fragments.put(position, fragment);
		Log.d("HomePagerAdapter", "Instantiating new fragment at " + position);
		return fragment;
	}

	/**
	 * Both destroyItem overloads drop the map entry after the base class removes the page.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
		fragments.remove(position);
		Log.d("HomePagerAdapter", "Removing fragment at " + position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		fragments.remove(position);
		Log.d("HomePagerAdapter", "Removing fragment at " + position);
	}

	@Override
	public int getCount() {
		// A null region list yields zero pages.
		return regions != null ? regions.size() : 0;
	}

	public HomeRegionFragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the adapter hands no saved page state to be restored later.
		return null;
	}

}
