/*
 * Runs a Twitter login screen that is started for a result. showForLoginForResult puts the LOGIN
 * id in the intent, and onCreate reads it back. For LOGIN, onCreate adds TwitterLoginFragment to
 * content_frame. A verifier handed to onReceivedVerifier starts TwitterAccessTokenTask, which
 * calls TwitterRequest.getAccessToken off the main thread. The activity then finishes with
 * RESULT_OK or RESULT_CANCELED. The static helpers read or clear the login state kept in
 * FTVSharedPreference.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.request.twitter.TwitterRequest;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.login.TwitterLoginCallback;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.login.TwitterLoginFragment;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.login.TwitterVerifierCallback;

import twitter4j.TwitterException;

public class TwitterActivity extends FTVNavigationUpActivity implements TwitterVerifierCallback, TwitterLoginCallback {

	/**
	 * Extra key under which showForLoginForResult stores the action id and getTwitterAction reads
	 * it back.
	 */
	private static final String TWITTER_ACTION_KEY = "TWITTER_ACTION_KEY";


    private TwitterFragment fragment;
	/**
	 * Starts as UNKNOWN, so a launch without a recognised extra never adds a fragment.
	 */
	private TwitterAction action = TwitterAction.UNKNOWN;

    /**
     * The caller gets RESULT_OK for requestCode once the access token task has succeeded.
     */
    public static void showForLoginForResult(Activity from, int requestCode) {
        Intent intent = new Intent(from, TwitterActivity.class);
        intent.putExtra(TWITTER_ACTION_KEY, TwitterAction.LOGIN.getValue());
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes empty values over the stored token and secret and marks the user logged out. It then
     * replaces the TwitterUtil singleton, so that object no longer holds the old client or cached
     * request token.
     */
    public static void disconnectFromTwitter(){
		FTVSharedPreference.setAccessTokenForTwitter("");
		FTVSharedPreference.setAccessTokenSecretForTwitter("");
        FTVSharedPreference.setLoginAtTwitter(false);
        TwitterUtil.getInstance().reset();
    }

    public static boolean isLoggedOnTwitter(){
        return FTVSharedPreference.isLoginAtTwitter();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContent(R.layout.twitter);
		action = getTwitterAction(getIntent());
        // Only LOGIN is acted on; UNKNOWN leaves the layout with nothing in content_frame.
        if(action == TwitterAction.LOGIN){
            executeAction(action);
        }
    }

	@Override
	public void onReceivedVerifier(String oauth_verifier){
        // Both branches start the token task. A null or empty verifier is passed as "", which
        // doInBackground skips, so the activity ends with RESULT_CANCELED.
        if(oauth_verifier != null && !oauth_verifier.equals("")){
            new TwitterActivity.TwitterAccessTokenTask().execute(oauth_verifier);
        }
        else{
            new TwitterActivity.TwitterAccessTokenTask().execute("");
        }
	}

    @Override
    public void onLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Falls back to UNKNOWN when the intent or its extras are missing. A bundle without the key
     * gives getInt's default 0, which create also maps to UNKNOWN.
     */
    private TwitterAction getTwitterAction(Intent intent) {
        if (intent == null) {
            return TwitterAction.UNKNOWN;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return TwitterAction.UNKNOWN;
        }

        return TwitterAction.create(extras.getInt(TWITTER_ACTION_KEY));
    }

	/**
	 * Handle action
	 * 
	 * @param action
	 */
    private void executeAction(TwitterAction action) {
        // Records the action being run so the field matches what the screen shows.
        this.action = action;
        switch (action) {
            case LOGIN:
                getSupportActionBar().setTitle(R.string.twitter_connect_title);
                fragment = TwitterLoginFragment.create();

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, fragment)
                        .commit();
                break;
        }
    }

	/**
	 * Twitter AccessToken Task
	 */
	private class TwitterAccessTokenTask extends AsyncTask<String, String, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
		 * doInBackground returns, so the value set there is seen.
		 */
		private boolean success = false;

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread. The result is RESULT_OK only when getAccessToken succeeded.
			if (success) {
				onLoginSuccess();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}

		@Override
		protected Void doInBackground(String... urls) {
			try {
				// An empty verifier makes no request, so success stays false.
				if (urls[0] != null && !urls[0].equals("")) {
					TwitterRequest.getAccessToken(urls[0]);
					success = true;
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

    public enum TwitterAction {
        UNKNOWN(0),
        LOGIN(1);

        private int actionId = 0;

        TwitterAction(int actionId) {
            this.actionId = actionId;
        }

        /**
         * Returns the same ids the constants are built with (LOGIN 1, UNKNOWN 0), so
         * create(getValue()) gives back the same constant.
         */
        public int getValue() {
            if (this == LOGIN) {
                return 1;
            }
            return 0;
        }

        /**
         * Scans values() in order; an id with no match, for example 5, yields UNKNOWN rather than
         * null.
         */
        public static TwitterAction create(int actionId) {
            for (TwitterAction action : TwitterAction.values()) {
                if (action.actionId == actionId) {
                    return action;
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            if (this == LOGIN) {
                return "LOGIN";
            } else {
                return "UNKNOWN";
            }
        }
    }
}
