package fr.telrobex.regionsoutremer.ui.socialnetworks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.DisqusActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.TwitterActivity;

/**
 * Fragment gérant la connexion aux réseaux sociaux
 * 
 */
public class SocialNetworksFragment extends Fragment {
	
	/**
	 * Image de Disqus
	 */
	private ImageView imgDisqus;
	
	/**
	 * Bouton pour se connecter à Disqus
	 */
	private Button btnConnectDisqus;
	
	/**
	 * Bouton pour se déconnecter de Disqus
	 */
	private Button btnDisconnectDisqus;

	/**
	 * linear layout englobant les textviews et boutons concernant disqus
	 */
	private LinearLayout disqusLinearLayout;
	    
	
	/**
	 * Image de Twitter
	 */
	private ImageView imgTwitter;
	
	/**
	 * Bouton pour se connecter à Twitter
	 */
	private Button btnConnectTwitter;
	
	/**
	 * Bouton pour se déconnecter de Twitter
	 */
	private Button btnDisconnectTwitter;
	
	/**
	 * linear layout englobant les textviews et boutons concernant twitter
	 */
	private LinearLayout twitterLinearLayout;

	/**
	 * Constructeur par défaut
	 */
	public SocialNetworksFragment() {

	}

	/**
	 * Factory, permet de s'assurer que l'on créé bien le fragment à partir d'un Bundle
	 * @return Instance du fragment
	 */
	public static SocialNetworksFragment newInstance() {
		// The arguments bundle is empty but non-null, so instances built here always carry
		// arguments.
		SocialNetworksFragment fragment = new SocialNetworksFragment();

		// On créé le bundle et on l'injecte dans le fragment
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The instance is retained across configuration changes, so the activity finds this same
		// object by tag. The view fields are reassigned on every onCreateView.
		super.onCreate(savedInstanceState);

		// On conserve l'instance
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.social_networks_frame, null);

		// On récupère les images, boutons et layouts
		imgDisqus = (ImageView) view.findViewById(R.id.social_networks_disqus_logo);
		btnConnectDisqus = (Button) view.findViewById(R.id.social_networks_disqus_connect);
		btnDisconnectDisqus = (Button) view.findViewById(R.id.social_networks_disqus_disconnect);
		disqusLinearLayout = (LinearLayout) view.findViewById(R.id.social_networks_disqus_linearlayout);
		
		imgTwitter = (ImageView) view.findViewById(R.id.social_networks_twitter_logo);
		btnConnectTwitter = (Button) view.findViewById(R.id.social_networks_twitter_connect);
		btnDisconnectTwitter = (Button) view.findViewById(R.id.social_networks_twitter_disconnect);
		twitterLinearLayout = (LinearLayout) view.findViewById(R.id.social_networks_twitter_linearlayout);

		// Traitement
		boolean isLogedOnDisqus = DisqusActivity.isLoggedOnDisqus();
		
		// - bouton connexion
		btnConnectDisqus.setEnabled(!isLogedOnDisqus);
		// The state is re-read from the stored tokens each time the view is built. Exactly one of
		// the two buttons is enabled: connect when logged out, disconnect when logged in. The
		// texts reflect the same state.
		btnDisconnectDisqus.setEnabled(isLogedOnDisqus);
		btnConnectDisqus.setText( isLogedOnDisqus ? R.string.disqus_connected : R.string.disqus_connect);
		btnDisconnectDisqus.setText( isLogedOnDisqus ? R.string.disqus_disconnect : R.string.disqus_disconnected);

		// - on masque disqus si besoin
		if ( FranceMasterApplication.isDisqusEnabled()) {
			// Visibility follows only the application switch, independently of the login state
			// computed above.
			imgDisqus.setVisibility(View.VISIBLE);
			btnConnectDisqus.setVisibility(View.VISIBLE);
			btnDisconnectDisqus.setVisibility(View.VISIBLE);
			disqusLinearLayout.setVisibility(View.VISIBLE);
		} else {
			imgDisqus.setVisibility(View.GONE);
			btnConnectDisqus.setVisibility(View.GONE);
			btnDisconnectDisqus.setVisibility(View.GONE);
			disqusLinearLayout.setVisibility(View.GONE);
		}
		
		boolean isLogedOnTwitter = TwitterActivity.isLoggedOnTwitter();
		// - bouton connexion
		btnConnectTwitter.setEnabled(!isLogedOnTwitter);
		btnDisconnectTwitter.setEnabled(isLogedOnTwitter);
		btnConnectTwitter.setText( isLogedOnTwitter ? R.string.twitter_connected : R.string.twitter_connect);
		btnDisconnectTwitter.setText( isLogedOnTwitter ? R.string.twitter_disconnect : R.string.twitter_disconnected);
		if ( FranceMasterApplication.isTwitterEnabled()) {
			imgTwitter.setVisibility(View.VISIBLE);
			btnConnectTwitter.setVisibility(View.VISIBLE);
			btnDisconnectTwitter.setVisibility(View.VISIBLE);
			twitterLinearLayout.setVisibility(View.VISIBLE);
		} else {
			imgTwitter.setVisibility(View.GONE);
			btnConnectTwitter.setVisibility(View.GONE);
			btnDisconnectTwitter.setVisibility(View.GONE);
			twitterLinearLayout.setVisibility(View.GONE);
		}
		
		btnConnectDisqus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Started from the activity rather than the fragment, so the result reaches
				// SocialNetworksActivity.onActivityResult under DISQUS_REQUEST_CODE.
				DisqusActivity.showForLoginForResult(getActivity(), getResources().getString(R.string.disqus_connect_title), SocialNetworksActivity.DISQUS_REQUEST_CODE);
			}
		});

		btnDisconnectDisqus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DisqusActivity.disconnectFromDisqus();
                // After the token is cleared, the buttons are set directly to the logged-out state
                // instead of being re-read.
                btnConnectDisqus.setEnabled(true);
                btnDisconnectDisqus.setEnabled(false);
                btnConnectDisqus.setText(R.string.disqus_connect);
                btnDisconnectDisqus.setText(R.string.disqus_disconnected);
			}
		});
		
		btnConnectTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TwitterActivity.showForLoginForResult(getActivity(), SocialNetworksActivity.TWITTER_REQUEST_CODE);
			}
		});

		btnDisconnectTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same local update as for Disqus: the token is cleared, then the logged-out state
				// is set without re-reading it.
				TwitterActivity.disconnectFromTwitter();
				btnConnectTwitter.setEnabled(true);
				btnDisconnectTwitter.setEnabled(false);
				btnConnectTwitter.setText(R.string.twitter_connect);
				btnDisconnectTwitter.setText(R.string.twitter_disconnected);
			}
		});
		
		return view;
	}
	
	/**
	 * Met a jours les elements graphique si l'utilisateur s'est connecte sur twitter
	 */
	public void loggedInTwitter() {
		// Mirrors the logged-in branch of onCreateView, so keep both in step. It is called from
		// the activity's result handler, which needs the view fields to be set already.
		btnConnectTwitter.setEnabled(false);
		btnDisconnectTwitter.setEnabled(true);
		btnConnectTwitter.setText(R.string.twitter_connected);
		btnDisconnectTwitter.setText(R.string.twitter_disconnect);
	}
	
	/**
	 * Met a jours les elements graphique si l'utilisateur s'est connecte sur disqus
	 */
	public void loggedInDisqus() {
		// Disqus counterpart of loggedInTwitter, mirroring the logged-in Disqus branch of
		// onCreateView.
		btnConnectDisqus.setEnabled(false);
		btnDisconnectDisqus.setEnabled(true);
		btnConnectDisqus.setText(R.string.disqus_connected);
		btnDisconnectDisqus.setText(R.string.disqus_disconnect);
	}
}
