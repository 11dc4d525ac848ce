/*
 * Hosts the two-step tutorial screen. show() starts it with an is_legals extra, and onCreate reads
 * that flag to decide whether the action bar stays visible and passes it on to TutoFragment.
 * onCreate then sends one AT-Internet page tag. On first creation the fragment is added under a
 * tag, and after recreation it is found again by that same tag, so both branches must use the same
 * tag.
 */
package fr.telrobex.regionsoutremer.ui.tuto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

import java.util.List;

/**
 * TutoActivity represents activity for the tutorial screens
 *
 */
public class TutoActivity extends FTVNavigationUpActivity {
	private static final String IS_LEGALS = "is_legals";
	private static final String TUTO_FRAGMENT = "tuto_fragment";

	private static final String tutoPage = "Tutoriel::Didactitiel-Info";
    
	// Fragment for this activity
	private TutoFragment fragment;
	// When false, the action bar is hidden
	private boolean isLegals;
	
	/**
	 * Static function used to call explicitly this activity
	 *
	 * @param context Current Context
	 * @param isLegals When false, the action bar is hidden
	 */
	public static void show(Context context, boolean isLegals) {
	    Intent intent = new Intent(context, TutoActivity.class);
	    intent.putExtra(IS_LEGALS, isLegals);
	    context.startActivity(intent);	    
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.tuto);
		
		getSupportActionBar().setTitle(R.string.legals_tuto_title);
		
		// The title is set just above, but when this flag is false the bar is hidden, so the title
		// only shows in the legals case.
		isLegals = getIntent().getExtras().getBoolean(IS_LEGALS);
		if(!isLegals)
			getSupportActionBar().hide();
				
		hideRadio();
				
		// Only a fresh start adds the fragment; on recreation the fragment manager restores it
		// itself, and adding it again would put a second copy in the frame.
		if (savedInstanceState == null) {
			// Add fragment
			fragment = TutoFragment.newInstance(isLegals);
			
			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, fragment, TUTO_FRAGMENT)
				.commit();
		}
		else {
			fragment = (TutoFragment)getSupportFragmentManager().findFragmentByTag(TUTO_FRAGMENT); 
		}
		
		// Send AT-Internet statistics
		List<Region> regions = FTVSharedPreference.getSelectedRegions();

		// The tag uses only the first selected region: an idRegion of "x" gives the level "[x]".
		// With no selection the level falls back to "[portail]" and no region is passed.
		if (regions != null && regions.size() > 0) {
			Region region = regions.get(0);
			
			FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", region.idRegion), tutoPage, region);	
		}
		else {
			FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), "[portail]", tutoPage, null);	
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
}
