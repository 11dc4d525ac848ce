/*
 * Hosts the open-source licenses screen. show launches it, with a Region extra only when one is
 * given. onCreate sets the action bar title and adds the LicensesFragment to the content frame, or
 * finds the copy restored after recreation. It then sends an AT Internet page tag when a region
 * came with the intent.
 */
package fr.telrobex.regionsoutremer.ui.licenses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

/**
 * Activity used to display Licenses information
 */
public class LicensesActivity extends FTVNavigationUpActivity
{
	
	/**
	 * Fragment tag shared by the add transaction and the later lookup, so both must use this
	 * constant.
	 */
	private static final String LICENSES_FRAGMENT = "licenses_fragment";
	private static final String REGION_KEY = "REGION_KEY";
	/**
	 * Page name reported by the analytics tag for this screen.
	 */
	private static final String TAGGING_PAGE = "mon-espace::licences";

	private LicensesFragment fragment;
	
	public static void show(Context from, Region region)
	{
		Intent intent = new Intent(from, LicensesActivity.class);
		// A null region adds no extra, which later turns the tagging off.
		if(region != null)
			intent.putExtra(REGION_KEY, region);
		from.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.licenses_title);
		
		// Adding only on a fresh start matters: after recreation the fragment manager restores the
		// fragment itself, and adding again would stack a second copy.
		if (savedInstanceState == null)
		{
			// Creates the fragment
			fragment = LicensesFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, LICENSES_FRAGMENT).commit();
		}
		else
		{
			// Retrieves the fragment
			fragment = (LicensesFragment) getSupportFragmentManager().findFragmentByTag(LICENSES_FRAGMENT);
		}
		Bundle extras = getIntent().getExtras();
		// No extras yields a null Bundle, which the guard turns into a null region; the chapter
		// sent is the region id in brackets.
		Region region = extras != null ? (Region) extras.get(REGION_KEY) : null;

		// TAGGING
		if (region != null)
			FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", region.idRegion), TAGGING_PAGE, region);
	}
}
