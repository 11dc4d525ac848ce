package fr.telrobex.regionsoutremer.ui.tvprogram;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.WebViewSettingsFactory;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

/**
 * TVProgramFragment represents the fragment showing the 'TV program' page of the app.
 * 
 */
public class TVProgramFragment extends Fragment {
	private static final String TAG = "TVProgramActivity";
	
	// Keys for bundles
	private static final String REGION_KEY = "REGION_KEY";
	
	// AT-Internet page URI for this page 
	private static final String tvProgramPage = "services::%s::votre-guide-tv-";
	// Current selected region
	private Region region = null;
	// Webview to show the TV program
	private WebView contentWebView = null;

	/**
	 * Creates a new instance of this fragment with a given region
	 *
	 * @param region Selected region
	 */
	public static TVProgramFragment newInstance(Region region) {
	    TVProgramFragment fragment = new TVProgramFragment();

	    Bundle arguments = new Bundle();
	    
	    // A null region is left out of the bundle, so getRegion then returns null.
	    if(region != null)
	    	arguments.putSerializable(REGION_KEY, region);
	    
	    fragment.setArguments(arguments);
	    return fragment;
	}

	/**
	 * Obtains the current selected region.
	 *
	 * @param savedInstanceState Bundle
	 */
	public Region getRegion(Bundle savedInstanceState)
	{
		// Called with getArguments(), not a saved state. Returns null when the bundle is null or
		// has no region.
		if(savedInstanceState == null)
			return null;
		
		return (Region)savedInstanceState.get(REGION_KEY);
	}
	
	/**
	 * The cast requires the host activity to be a HomeActivity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		((HomeActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.tv_program_title), true);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
        View content = inflater.inflate(R.layout.tvprogram_main, null);
        
        contentWebView = (WebView)content.findViewById(R.id.tvprogram_webview);
        
        region = getRegion(getArguments());
        if(region == null)
        	return content;

		// Send AT-Internet statistics
		String tvProgramPageCurrent = String.format(tvProgramPage, FranceMasterApplication.getATInternetChanelTag()) + region.idRegion;
		// The page name is the channel tag put in place of %s, with the region id appended. For
		// channel tag C and region id R this gives "services::C::votre-guide-tv-R", at level
		// "[R]".
		FTVStatsManager.getInstance().sendATInternetTag(getActivity().getApplicationContext(), String.format("[%s]", region.idRegion), tvProgramPageCurrent, region);

		String url = RequestManager.urlTVProgram(region);
		Log.d(TAG, "TV program URL:"+ url);
		
		// The settings are applied before loadUrl so that they already hold for the first load.
		WebViewSettingsFactory.INSTANCE.createInternalWebViewSettings(contentWebView);

		// Show TV program page
		contentWebView.loadUrl(url);
	
        return content;
	}
}
