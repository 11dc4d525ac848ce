package fr.telrobex.regionsoutremer.ui.socialnetworks.disqus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.comment.DisqusPostFragment;
import fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.login.DisqusAuthorizationURLCallback;
import fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.login.DisqusHeadlessFragment;
import fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.login.DisqusLoginCallback;
import fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.login.DisqusLoginFragment;

/**
 * Activity se chargeant d'afficher un login image if required et un fragment de poste concernant la tâche que l'utilisateur souhaite accomplir.
 * 
 */
public class DisqusActivity extends FTVNavigationUpActivity implements 
														DisqusAuthorizationURLCallback,
														DisqusLoginCallback {
	/**
	 * TAG des logs
	 */
	private static final String TAG = "DisqusActivity";	
	
	/**
	 * Clé utilisée pour store/retrieve le thread id de la activity Disqus dans l'intent
	 */
	public static final String DISQUS_THREAD_ID_KEY = "DISQUS_AUTHORIZATION_URL_KEY";
	
	/**
	 * Clé utilisée pour store/retrieve l'action de la activity Disqus dans l'intent
	 */
	private static final String DISQUS_ACTION_KEY = "DISQUS_ACTION_KEY";
	
	/**
	 * Clé utilisée pour store/retrieve le titre de la action bar
	 */
	private static final String TITLE_KEY = "TITLE_KEY";
	
	/**
	 * Clé utilisée pour store/retrieve l'URL d'autorisation
	 */
	public static final String DISQUS_AUTHORIZATION_URL_KEY = "DISQUS_AUTHORIZATION_URL_KEY";
	
	/**
	 * Tag utilisé pour nommer le headless fragment responsable de l'authorization url
	 */
	private static final String DISQUS_HEADLESS_FRAGMENT_TAG = "DISQUS_HEADLESS_FRAGMENT_TAG";
	
	/**
	 * FragmentManager
	 */
	private FragmentManager fragmentManager = null;
	
	/**
	 * ActionBar
	 */
	private ActionBar actionBar = null;
	
	/**
	 * URL d'authorization utilisée par DisqusLoginFragment
	 */
	private String authorizationURL = null;
	
	/**
	 * Action demandée à la DisqusActivity
	 */
	private DisqusAction action = DisqusAction.UNKNOWN;
	
	/**
	 * Drapeau pour savoir si l'activité est créée ou non
	 */
	private boolean isActivityCreated = false;
	
	/**
	 * Thread en cours de traitement par Disqus
	 */
    private String threadId;
	
	/**
	 * Action que peut requérir la DisqusActivity
	 */
	public static enum DisqusAction {
		/**
		 * These ids travel in the launch Intent. getValue must return the same numbers, or create
		 * maps them back to UNKNOWN.
		 */
		UNKNOWN(0),
		LOGIN(1),
		POST(2);
		
		private int actionId = 0;
		
		private DisqusAction(int actionId) {
			this.actionId = actionId;
		}
		
		public int getValue() {
			// Hard-coded to match the constructor ids. For example, POST gives 2, and create(2)
			// gives POST back.
			if(this.equals(LOGIN)) {
				return 1;
			}
			if(this.equals(POST)) {
				return 2;
			}
			
			return 0;
		}
		
		public static DisqusAction create(int actionId) {
			// Any unmatched id falls back to UNKNOWN. A missing extra is read as 0, which also
			// maps to UNKNOWN.
			DisqusAction[] actions = DisqusAction.values();
			for(DisqusAction a : actions) {
				if(a.actionId == actionId) {
					return a;
				}
			}
			
			return DisqusAction.UNKNOWN;
		}
		
		@Override
		public String toString() {
			if(this.equals(LOGIN)) {
				return "LOGIN";
			}
			if(this.equals(POST)) {
				return "POST";
			}
			
			return "UNKNOWN";
		}
	}
	
	/**
	 * Supprime l'accessToken de Disqus pour se déconnecter
	 */
	public static void disconnectFromDisqus() {
		// Logging out consists only of clearing the stored token.
		FTVSharedPreference.setAccessTokenForDisqus(null);
	}
	
	/**
	 * Affiche la Disqus activity pour l'API login.
	 * Après use, le résultat doit être RESULT_OK et l'access token enregistré de manière permanente via FTVSharedPreference
	 * 
	 * @param activity Activity appelante
	 * @param title Title à afficher dans la DisqusActivity
	 * @param requestCode Code pour le onActivityResult
	 */
	public static void showForLoginForResult(Activity activity, String title, int requestCode) {
		DisqusAction action = DisqusAction.LOGIN;
		
		Intent intent = new Intent(activity, DisqusActivity.class);
		// The action is sent as its int value and read back by getDisqusAction through create.
		intent.putExtra(DISQUS_ACTION_KEY, action.getValue());
		if(title != null) {
			intent.putExtra(TITLE_KEY, title);
		}

		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Affiche la Disqus activity pour l'API de poste plus de commentaire à modérer.
	 * Après use, le résultat doit être RESULT_OK et l'access token enregistré de manière permanente via FTVSharedPreference
	 * 
	 * @param activity Activity appelante
	 * @param threadId Thread id auquel on souhaite répondre
	 * @param title Title à afficher dans la DisqusActivity
	 * @param requestCode Code pour le onActivityResult
	 */
	public static void showForPostForResult(Activity activity, String threadId, String title, int requestCode) {
		DisqusAction action = DisqusAction.POST;
	
		Intent intent = new Intent(activity, DisqusActivity.class);
		intent.putExtra(DISQUS_ACTION_KEY, action.getValue());
		if(threadId != null) {
			// The thread id is stored under DISQUS_AUTHORIZATION_URL_KEY, the key getThreadId
			// reads, so both sides must keep using that same key.
			intent.putExtra(DISQUS_AUTHORIZATION_URL_KEY, threadId);
		}
		if(title != null) {
			intent.putExtra(TITLE_KEY, title);
		}	
		
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Récupère l'action demandée depuis l'Intent
	 * @param intent
	 * @return L'action requise
	 */
	private DisqusAction getDisqusAction(Intent intent) {
		// A missing Intent and missing extras both give UNKNOWN, for which executeAction does
		// nothing.
		if(intent == null) {
			return DisqusAction.UNKNOWN;
		}
		Bundle bundle = intent.getExtras();
		if(bundle == null) {
			return DisqusAction.UNKNOWN;
		}
		return DisqusAction.create(bundle.getInt(DISQUS_ACTION_KEY));
	}
    
	/**
	 * Récupère le titre à afficher dans l'action bar depuis extra de l'Intent
	 * @param intent
	 * @return Le titre de la action bar ou "" si erreur
	 */
	private String getTitle(Intent intent) {
		// "" is returned only when the Intent or its extras are missing. With extras but no title,
		// getString returns null for the absent key.
		if(intent == null) {
			return "";
		}
		Bundle bundle = intent.getExtras();
		if(bundle == null) {
			return "";
		}
		return bundle.getString(TITLE_KEY);
	}
	
	/**
	 * Récupère le threadId concerné par la poste d'un commentaire depuis l'Intent
	 * @param intent
	 * @return Le threadId auquel on souhaite poster ou "" si erreur
	 */
	private String getThreadId(Intent intent) {
		if(intent == null) {
			return "";
		}
		Bundle bundle = intent.getExtras();
		if(bundle == null) {
			return "";
		}
		return bundle.getString(DISQUS_AUTHORIZATION_URL_KEY);
	}
	
	/**
	 * Vérifie si l'utilisateur a enregistré de manière permanente un access token pour l'application
	 * @return TRUE si l'utilisateur est logged on
	 */
	public static boolean isLoggedOnDisqus() {
		// Any stored token not equal to "" counts as logged on.
		String accessToken = FTVSharedPreference.getAccessTokenOfDisqus();
		return (!"".equalsIgnoreCase(accessToken));
	}
	
	/**
	 * Exécute l'action requise pat l'application
	 * @param action
	 */
	private void executeAction(DisqusAction action) {
		Log.d(TAG, "Processing action: " + action);
		
		// LOGIN adds the login fragment. POST uses replace so that, after a login in this same
		// activity, the post fragment takes the login fragment's place.
		switch(action) {
			case LOGIN: {
				DisqusLoginFragment loginFragment = DisqusLoginFragment.create(this.authorizationURL);
				this.fragmentManager.beginTransaction().add(R.id.disqus_fragment_placeholder, loginFragment).commit();
				break;
			}
			case POST: {
				DisqusPostFragment postFragment = DisqusPostFragment.create(this.threadId);
				this.fragmentManager.beginTransaction().replace(R.id.disqus_fragment_placeholder, postFragment).commit();
				break;
			}
			default: // DisqusAction.UNKNOWN
			    break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On indique que l'activité n'est plus créée
		this.isActivityCreated = false;
		
		// isActivityCreated stays false until the end of onCreate. An authorization URL delivered
		// in the meantime is only stored and does not add a login fragment.
		this.setContent(R.layout.disqus);
		
		// On récupère les champs de l'Intent
		this.action = getDisqusAction(this.getIntent());
		this.fragmentManager = getSupportFragmentManager();
		this.actionBar = getSupportActionBar();
		String title = getTitle(this.getIntent());
		this.actionBar.setTitle(title);
		this.threadId = getThreadId(this.getIntent());
		
		// Si on n'est pas logged on c'est qu'on doit gérer l'api d'autorisation
		if(!isLoggedOnDisqus()) {
			// Looking the fragment up by tag lets a recreated activity reuse the existing one and
			// its authorizationURL instead of adding a second. When not logged on, the requested
			// action does not run here; it waits for onLoginSuccess.
			DisqusHeadlessFragment headlessFragment = (DisqusHeadlessFragment) fragmentManager.findFragmentByTag(DISQUS_HEADLESS_FRAGMENT_TAG);
			if(headlessFragment == null) {
				
				// On créé le fragment et la transaction
				DisqusHeadlessFragment newHeadlessFragment = new DisqusHeadlessFragment();
				
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(newHeadlessFragment, DISQUS_HEADLESS_FRAGMENT_TAG);
				fragmentTransaction.commit();
			} else {
				// On a déjà une URL d'autorisation de la précédente instance
				this.authorizationURL = headlessFragment.authorizationURL;
			}
		} else {
			// On démarre la tâche demandée par l'activité
			executeAction(this.action);
		}
		
		// On indique que l'activité est créée
		this.isActivityCreated = true;
	}

	//-- Implémentation de DisqusAuthorizationURLCallback
	@Override
	public void onReceivedAuthorizationURL(String authorizationURL) {
		// The URL is always stored. The login fragment is added only once onCreate has completed.
		this.authorizationURL = authorizationURL;
		// On vérifie que la onCreate de la DisqusActivity est bien passée
		if(this.isActivityCreated) {
			DisqusLoginFragment loginFragment = DisqusLoginFragment.create(authorizationURL);
			this.fragmentManager.beginTransaction().add(R.id.disqus_fragment_placeholder, loginFragment).commit();
		}
	}

	//-- Implémentation de DisqusLoginCallback
	@Override
	public void onLoginSuccess() {
		Log.d(TAG, "Login successful");
		// Si l'activité est encore active
		if(!this.isFinishing()) {
			// Scénario de login : on renvoie le résultat
			if(this.action == DisqusAction.LOGIN) {
				// LOGIN returns RESULT_OK, which SocialNetworksActivity needs to refresh its
				// buttons. POST stays open and shows the post fragment now that a token exists.
				setResult(Activity.RESULT_OK);
				finish();
			// On implémente le scénario qui permettra de poster un commentaire
			} else if(this.action == DisqusAction.POST) {
				executeAction(this.action);
			} else  {
				Log.d(TAG, "Error unknow action");
			}
		}
	}
}
