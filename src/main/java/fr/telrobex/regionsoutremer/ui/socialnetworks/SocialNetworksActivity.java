package fr.telrobex.regionsoutremer.ui.socialnetworks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

/**
 * Activité pour connexion aux comptes Disqus et Twitter
 *
 */
public class SocialNetworksActivity extends FTVNavigationUpActivity {

    private final static String REGION_KEY	= "REGION_KEY";
    /**
     * TAG du fragment
     */
    private final static String SN_FRAGMENT = "sn_fragment";
    /**
     * fragment pour la connexion aux réseaux sociaux
     */
    private SocialNetworksFragment fragment;
    
    /**
     * page atinternet de l'écran des comptes
     */
    private static final String accountPage = "mon-espace::mes-comptes";
    /**
     * Code de retour concernant Disqus
     */
    protected static final int DISQUS_REQUEST_CODE	= 118;

    /**
     * Code de retour concernant Twitter
     */
	protected static final int TWITTER_REQUEST_CODE	= 119;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Contenu
		setContent(R.layout.social_networks);

		// On initialise la barre de navigation
		getSupportActionBar().setTitle(R.string.social_networks_title);

		// Only a fresh start adds the fragment. After recreation the manager has already restored
		// it, so it is looked up by tag to avoid a second copy.
		if (savedInstanceState == null) {
			// On insère le fragment
			fragment = SocialNetworksFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, SN_FRAGMENT).commit();
		} else {
			// On récupère le fragment
			fragment = (SocialNetworksFragment) getSupportFragmentManager().findFragmentByTag(SN_FRAGMENT);
		}
		// La région est optionnelle (voir show)
		final Bundle extras = getIntent().getExtras();
		// show puts the region only when it is non-null, so a missing bundle and a missing key
		// both mean no statistics tag is sent.
		final Region region = extras != null ? (Region) extras.get(REGION_KEY) : null;
		if (region != null) {
			// The page id wraps the region id in brackets. For example, an id of 5 gives "[5]".
			FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", region.idRegion), accountPage, region);
		}
	}

	/**
	 * Méthode d'ouverture de l'activité
	 * @param context Contexte depuis lequell est ouverte l'activité
	 * @param region Région courante
	 */
	public static void show( Context context, Region region) {
		Intent i = new Intent(context, SocialNetworksActivity.class);
		if (region != null)
			i.putExtra(REGION_KEY, region);
		context.startActivity(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The fragment starts the login screens through its activity, so their results arrive
	    // here. Any result other than RESULT_OK leaves the buttons as they were.
	    if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	        case DISQUS_REQUEST_CODE:
	            fragment.loggedInDisqus();
	            break;
	        case TWITTER_REQUEST_CODE:
                fragment.loggedInTwitter();
	            break;
	        default:

	            break;
	        }
	    }
	}
}
