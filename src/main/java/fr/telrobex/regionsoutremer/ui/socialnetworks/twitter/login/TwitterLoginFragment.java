/*
 * Shows the Twitter authorization page in a WebView and returns the OAuth verifier to the hosting
 * activity. When the view is created, the WebView is configured and a background task fetches a
 * request token. onTokenReceived then loads that token's authentication URL. When the page
 * redirects to the configured callback URL, the WebViewClient intercepts it and completeVerify
 * reads the oauth_verifier query parameter and passes it to the activity through
 * TwitterVerifierCallback. A null token instead asks the FTVActivity host to show its connection
 * status.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.login;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.Config;
import fr.telrobex.regionsoutremer.backend.request.twitter.TwitterRequest;
import fr.telrobex.regionsoutremer.ui.FTVActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.TwitterFragment;

import twitter4j.auth.RequestToken;

/**
 * Fragment contenant le formulaire de login twitter
 * Il va afficher une webview dans laquelle le client demandera directement l'autorisation sur twitter.
 *
 */
public class TwitterLoginFragment extends TwitterFragment {

    private WebView webView;
    /**
     * Set in onAttach only when the activity implements TwitterVerifierCallback. completeVerify
     * calls it directly, so the host activity must implement the interface.
     */
    private TwitterVerifierCallback callback;

    /**
     * Retourne une nouvelle instance de {@link TwitterLoginFragment}
     */
    public static TwitterLoginFragment create() {
        TwitterLoginFragment fragment = new TwitterLoginFragment();
        // Gives the fragment an empty arguments bundle, so getArguments() returns a bundle rather
        // than null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.twitter_login, null);
        webView = (WebView) root.findViewById(R.id.twitter_login_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For a URL starting with the callback prefix, returning true keeps the WebView
                // from loading it and the verifier is taken from its query instead. Every other
                // URL returns false, so the WebView loads it normally.
                if (url.startsWith(Config.getTwitterCallbackUrl())) {
                    Uri uri = Uri.parse(url);
                    completeVerify(uri);
                    return true;
                }
                return false;
            }
        });
        // Turning off the app cache and clearing the cache and form data means each login page
        // starts without stored page data or filled-in fields.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.clearFormData();
        // Must run after webView is assigned above, because onPostExecute passes the token to
        // onTokenReceived, which loads the URL into webView.
        new TwitterAuthenticateTask().execute();
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TwitterVerifierCallback) {
            callback = (TwitterVerifierCallback) activity;
        }
    }

    /**
     * Cette méthode est appelée lorsque la webview est redirigée vers l'url de callback
     */
    private void completeVerify(Uri uri) {
        // Repeats the prefix check made in shouldOverrideUrlLoading. If the redirect has no
        // oauth_verifier parameter, getQueryParameter returns null and null is passed on, the same
        // as the else branch.
        if (uri != null && uri.toString().startsWith(Config.getTwitterCallbackUrl())) {
            // oauth_verifier
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            callback.onReceivedVerifier(oauthVerifier);
        } else {
            callback.onReceivedVerifier(null);
        }
    }

    /**
     * Cette tâche permet d'obtenir un tocken.
     */
    private class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

        @Override
        protected void onPostExecute(RequestToken requestToken) {
            onTokenReceived(requestToken);
        }

        @Override
        protected RequestToken doInBackground(String... strings) {
            return TwitterRequest.getRequestToken();
        }
    }

    /**
     * Lorsque le token est reçu
     */
    public void onTokenReceived(RequestToken requestToken) {
        if (requestToken != null) {
            Log.d("TwitterAuthenticateTask", "request token received");
            // The authentication URL is parsed into a Uri and turned back into a string before it
            // is loaded.
            String uriString = Uri.parse(requestToken.getAuthenticationURL()).toString();
            webView.loadUrl(uriString.toString());
        } else {
            Log.d("TwitterAuthenticateTask", "request token null");
            // Un problème est survenu, on affiche l'état de la connexion
            if (isAdded()) {
                ((FTVActivity) getActivity()).showConnectionStatus();
            }
        }
    }

}
