/*
 * Gives a ViewPager one MeteoVilleFragment per city, built on demand from the city at each
 * position; a null list counts as zero pages.
 */
package fr.telrobex.regionsoutremer.ui.meteo;

import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import fr.telrobex.regionsoutremer.backend.model.MeteoVille;

import java.util.List;

public class MeteoPagerAdapter extends FragmentStatePagerAdapter
{
	private final List<MeteoVille> meteoVilles;

	public MeteoPagerAdapter(FragmentManager fm, List<MeteoVille> meteoVilles)
	{
		super(fm);
		this.meteoVilles = meteoVilles;
		Log.d("MeteoPagerAdapter", "Count " + getCount());
	}

	@Override
	public Fragment getItem(int position)
	{
		// Each page gets a fresh fragment holding its city as a parcelable argument.
		return MeteoVilleFragment.newInstance(meteoVilles.get(position));
	}

	@Override
	public int getCount()
	{
		if (meteoVilles == null)
		{
			return 0;
		}
		return meteoVilles.size();
	}

	@Override
	public Parcelable saveState()
	{
		// Returning null saves no adapter state, so pages are rebuilt from the list when the pager
		// is restored.
		return null;
	}
}
