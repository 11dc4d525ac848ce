/*
 * Fetches a Disqus authorization URL on a background thread as soon as the fragment is created,
 * and never shows a view. The result is stored in the public field authorizationURL and passed to
 * the host activity when that activity implements DisqusAuthorizationURLCallback. callback is set
 * in onAttach and cleared in onDetach, so a URL that arrives while detached is stored but not
 * reported.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.backend.request.disqus.DisqusAuthenticationRequest;

public class DisqusHeadlessFragment extends Fragment {

    private static final String TAG = "DisqusHeadlessFragment";

    private DisqusAuthorizationURLCallback callback = null;

    public String authorizationURL = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new task starts on every onCreate, and its result comes back through onPostExecute on
        // the main thread.
        new DisqusAuthorizationURLTask().execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DisqusAuthorizationURLCallback) {
            callback = (DisqusAuthorizationURLCallback)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without any UI.
        return null;
    }

    private class DisqusAuthorizationURLTask extends AsyncTask<String,Void,String> {

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            if (DisqusHeadlessFragment.this != null) {
                authorizationURL = url;
                if (callback != null) {
                    callback.onReceivedAuthorizationURL(authorizationURL);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            DisqusAuthenticationRequest authRequest = new DisqusAuthenticationRequest();
            // The return value of authorize() becomes the url handed to onPostExecute.
            return authRequest.authorize();
        }
    }
}
