/*
 * Hosts the legal notices screen. show starts it, with a Region extra only when one is given.
 * onCreate sets the action bar title and adds the LegalsFragment to the content frame, or recovers
 * it. It then sends an AT Internet page tag when a region came with the intent.
 */
package fr.telrobex.regionsoutremer.ui.legals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

/**
 * Activity used to display Legals information
 */
public class LegalsActivity extends FTVNavigationUpActivity
{
	
	/**
	 * Fragment tag used both when adding the fragment and when looking it up again after
	 * recreation.
	 */
	private static final String LEGALS_FRAGMENT = "legals_fragment";
	private static final String REGION_KEY = "REGION_KEY";
	/**
	 * Page name sent with the analytics tag for this screen.
	 */
	private static final String TAGGING_PAGE = "mon-espace::mentions-legales";

	private LegalsFragment fragment;
	
	public static void show(Context from, Region region)
	{
		Intent intent = new Intent(from, LegalsActivity.class);
		// With a null region no extra is added, so onCreate skips the tagging.
		if(region != null)
			intent.putExtra(REGION_KEY, region);
		from.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.legals_title);
		
		// On a fresh start the fragment is created here; after recreation the fragment manager has
		// already restored it, so it is fetched by tag instead of being added a second time.
		if (savedInstanceState == null)
		{
			// Creates the fragment
			fragment = LegalsFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, LEGALS_FRAGMENT).commit();
		}
		else
		{
			// Retrieves the fragment
			fragment = (LegalsFragment) getSupportFragmentManager().findFragmentByTag(LEGALS_FRAGMENT);
		}
		Bundle extras = getIntent().getExtras();
		// getExtras is null when the intent carries no extras, hence the guard; the tag chapter is
		// the region id wrapped in square brackets.
		Region region = extras != null ? (Region) extras.get(REGION_KEY) : null;

		// TAGGING
		if (region != null)
			FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", region.idRegion), TAGGING_PAGE, region);
	}
}
