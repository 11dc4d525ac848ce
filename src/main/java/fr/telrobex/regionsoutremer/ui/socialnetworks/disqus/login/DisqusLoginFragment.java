/*
 * Shows the Disqus authorization page in a WebView and completes the login. When the page
 * navigates to a URL with a "code" query parameter, that navigation is intercepted and the code is
 * exchanged for an access token on a background thread. The token is saved in shared preferences,
 * and the host activity is then told through DisqusLoginCallback. The page URL comes from the
 * arguments set by create, and callback is set only while a host that implements the interface is
 * attached.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.login;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.request.disqus.DisqusAuthenticationRequest;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

import org.json.JSONException;

public class DisqusLoginFragment extends Fragment {

    private static final String TAG = "DisqusLoginFragment";

    private DisqusLoginCallback callback = null;

    private WebView loginWebView = null;

    private String authorizationURL = null;

    /**
     * Factory method to create a Fragment instance and instantiate it with an authorizationURL.
     *
     * @param url a Disqus authorization app url
     * @return returns a Fragment instance
     */
    public static DisqusLoginFragment create(String url) {
        DisqusLoginFragment fragment = new DisqusLoginFragment();

        Bundle args = new Bundle();
        // Stored under the same key that getAuthorizationURL reads back in onCreateView.
        args.putString("DISQUS_AUTHORIZATION_URL_KEY",url);
        fragment.setArguments(args);

        return fragment;
    }

    private String getAuthorizationURL(Bundle args) {
        // Without arguments the URL is null, so onCreateView loads no page and only logs.
        if (args == null) return null;

        String url = args.getString("DISQUS_AUTHORIZATION_URL_KEY");
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied from a
        // container.
        View fragmentView = inflater.inflate(R.layout.disqus_login, null);

        authorizationURL = getAuthorizationURL(getArguments());
        Log.d(TAG,"Retrieved authoriztionURL: " + authorizationURL);

        loginWebView = (WebView) fragmentView.findViewById(R.id.disqus_login_webview);
        if (authorizationURL != null) {
            loginWebView.loadUrl(authorizationURL);
            loginWebView.requestFocus(View.FOCUS_DOWN);
            // On touch down or up, gives the WebView focus if it lacks it, so fields in the login
            // page can take keyboard input. Returning false lets the WebView still handle the
            // touch itself.
            loginWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // The client watches each navigation for a "code" parameter and passes it to the
            // listener below.
            loginWebView.setWebViewClient(new DisqusWebViewClient(new DisqusAuthorizationListener() {
                @Override
                public void onReceivedCode(String code) {
                    Log.d(TAG,"Retrieved accessToken with code. STARTED");
                    // Each intercepted URL carrying a code starts its own token exchange.
                    new DisqusAccessTokenTask().execute(code);
                }
            }));
        }
        else {
            Log.d(TAG,"Unexpected authorizationURL null");
        }
        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DisqusLoginCallback) {
            callback = (DisqusLoginCallback)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Implemented inline in onCreateView and called by DisqusWebViewClient on the main thread as
     * the page navigates.
     */
    public interface DisqusAuthorizationListener {

        /**
         * Listener for when authentication and authorization is sucessfull.
         *
         * @param code the code to use to request an access token
         */
        public void onReceivedCode(String code);
    }

    private class DisqusAccessTokenTask extends AsyncTask<String,Void,String> {


        @Override
        protected void onPostExecute(String accessToken) {
            super.onPostExecute(accessToken);

            // A null token after a failed exchange is neither saved nor reported as a login.
            if (accessToken == null) {
                Log.d(TAG,"Retrieved accessToken: " + "null, not saving");
                return;
            }
            Log.d(TAG,"Retrieved accessToken: " + "Saving accessToken");
            // The token is saved even when no host is attached to be told about the login.
            FTVSharedPreference.setAccessTokenForDisqus(accessToken);

            if (callback != null) {
                Log.d(TAG,"Retrieved accessToken. Calling callback");
                // Called only when the attached host activity implements DisqusLoginCallback, since
                // callback is set only in that case.
                callback.onLoginSuccess();
            }
            Log.d(TAG,"Retrieved accessToken: " + "FINISHED");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DisqusAuthenticationRequest authRequet = new DisqusAuthenticationRequest();
                // params[0] is the code from the intercepted URL. A JSONException during the
                // exchange is logged and turned into null, which onPostExecute drops.
                authRequet.requestAccessToken(params[0]);
                String accessToken = authRequet.getAccessToken().getToken();

                return accessToken;
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
                return null;
            }
        }
    }

    private class DisqusWebViewClient extends WebViewClient {
        private final DisqusAuthorizationListener listener;

        public DisqusWebViewClient(DisqusAuthorizationListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // getQueryParameter gives the decoded value, or null when the parameter is absent; for
            // example "?code=abc&state=x" yields "abc". Returning true stops the WebView from
            // loading that URL, and false lets it navigate normally.
            String code = Uri.parse(url).getQueryParameter("code");
            if (code != null) {
                if (listener != null) {
                    listener.onReceivedCode(code);
                }
                return true;
            }
            return false;
        }
    }
}
