/*
 * Provides a manual test screen that drives the TwitterRequest calls through buttons and shows
 * their results. onCreate binds the views and then calls initControl. If the activity was opened
 * with a data URI starting with the configured callback URL, initControl exchanges that URI's
 * oauth_verifier for an access token and shows the returned username; otherwise it runs the
 * exchange with "". Each button starts an AsyncTask that does the network call in doInBackground
 * and updates toasts, the text field or the list in onPostExecute on the main thread. Reply and
 * retweet target the status id and user stored in FTVSharedPreference.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.Config;
import fr.telrobex.regionsoutremer.backend.request.twitter.TwitterRequest;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.timeline.TwitterSimpleStatusAdapter;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterTestActivity extends FTVNavigationUpActivity {

	/**
	 * Log tag for the Log.d calls in this activity.
	 */
	private final static String TAG = "TwitterActivity";

	private Button btnLog, btnTimeline, btnTweets, btnTweetStatus, btnReplyStatus, btnRetweetStatus;
	private ListView listTweets;
	private TextView txtUsername;
	private EditText editStatus;

	public static void show(Context from) {
		from.startActivity(new Intent(from, TwitterTestActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContent(R.layout.twitter_test);
		btnLog = (Button) findViewById(R.id.twitter_test_log);
		btnTimeline = (Button) findViewById(R.id.twitter_test_timeline);
		btnTweets = (Button) findViewById(R.id.twitter_test_tweets);
		btnTweetStatus = (Button) findViewById(R.id.twitter_test_tweet_status);
		btnReplyStatus = (Button) findViewById(R.id.twitter_test_reply_status);
		btnRetweetStatus = (Button) findViewById(R.id.twitter_test_retweet_status);
		listTweets = (ListView) findViewById(R.id.twitter_test_list);
		txtUsername = (TextView) findViewById(R.id.twitter_test_username);
		editStatus = (EditText) findViewById(R.id.twitter_test_status);
		// initControl needs every view field above already bound, because the listeners and tasks
		// it sets up use them.
		initControl();
	}

	/**
	 * Initialize Twitter activity
	 */
	private void initControl() {
		Intent intent = getIntent();
		Uri uri = intent.getData();

		// Prefix match, so a callback URI with any query string (carrying oauth_verifier) is
		// accepted.
		if (uri != null && uri.toString().startsWith(Config.getTwitterCallbackUrl())) {
			// oAuth verifier
			String verifier = uri.getQueryParameter("oauth_verifier");
			// getQueryParameter can return null when the URI lacks oauth_verifier; that value goes
			// to the task unchanged.
			new TwitterAccessTokenTask().execute(verifier);
		} else {
			// Without a callback URI the task still runs, with "" as the verifier, and its result
			// goes into the username view.
			new TwitterAccessTokenTask().execute("");
		}

		// Listeners are attached right after the token task is started, without waiting for it to
		// finish.
		initializeComponent();
	}

	private void initializeComponent() {
		btnLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored login flag decides whether a click starts authentication or clears
				// the session.
				if (!FTVSharedPreference.isLoginAtTwitter()) {
					// The label changes at once, before the request token is fetched or the
					// browser opens.
					new TwitterAuthenticateTask().execute();
					btnLog.setText("Disconnect");
				} else {
					// Same clearing steps as TwitterActivity.disconnectFromTwitter: empty token
					// and secret, logged-out flag, then a fresh TwitterUtil singleton.
					FTVSharedPreference.setAccessTokenForTwitter("");
					FTVSharedPreference.setAccessTokenSecretForTwitter("");
					FTVSharedPreference.setLoginAtTwitter(false);

					TwitterUtil.getInstance().reset();

					btnLog.setText("Connect");
				}
			}
		});

		btnTweetStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String status = editStatus.getText().toString();
				// Empty input shows a toast and sends nothing.
				if (status != null && !status.equals("")) {
					new TwitterUpdateStatusTask().execute(status);
				} else {
					Toast.makeText(getApplicationContext(), "Please enter a status", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnReplyStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String status = editStatus.getText().toString();
				if (status != null && !status.equals("")) {
					// Replies go to the status id and author stored in preferences, not to a row
					// chosen in the list.
					long replyId = FTVSharedPreference.getStatusIdOfTwitter();
					String username = FTVSharedPreference.getStatusUserOfTwitter();

					new TwitterReplyStatusTask(replyId, username).execute(status);
				} else {
					Toast.makeText(getApplicationContext(), "Please enter a status", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnRetweetStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retweet needs no text; it only uses the stored status id.
				long replyId = FTVSharedPreference.getStatusIdOfTwitter();

				new TwitterRetweetStatusTask(replyId).execute();
			}
		});
		btnTimeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TwitterTimelineTask().execute();
			}
		});
		btnTweets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searches the fixed tag "#test" with a count of 10.
				new TwitterTweetsTask("#test", 10).execute();
			}
		});
	}

	/**
	 * Search tweets by hashtags Task
	 */
	private class TwitterTweetsTask extends AsyncTask<String, String, List<twitter4j.Status>> {

		/**
		 * Search arguments are set in the constructor, so execute() is called with no parameters.
		 */
		private String hashtags;
		private int count;

		public TwitterTweetsTask(String hashtags, int count) {
			this.hashtags = hashtags;
			this.count = count;
		}

		@Override
		protected void onPostExecute(List<twitter4j.Status> list) {
			// Each completed search or timeline load replaces the list's adapter with one built
			// from that result.
			TwitterSimpleStatusAdapter mAdapter = new TwitterSimpleStatusAdapter(list);
			listTweets.setAdapter(mAdapter);
		}

		@Override
		protected List<twitter4j.Status> doInBackground(String... urls) {

			try {
				return TwitterRequest.getTweetsBy(hashtags, count);
			} catch (TwitterException e) {
				// A failed search is only logged; doInBackground then returns null.
				Log.d(TAG, "Failed to search tweets: " + e.getMessage());
			}
			return null;
		}
	}

	/**
	 * TimeLine Task load all tweet
	 */
	private class TwitterTimelineTask extends AsyncTask<String, String, List<twitter4j.Status>> {
		@Override
		protected void onPostExecute(List<twitter4j.Status> list) {
			TwitterSimpleStatusAdapter mAdapter = new TwitterSimpleStatusAdapter(list);
			listTweets.setAdapter(mAdapter);
		}

		@Override
		protected List<twitter4j.Status> doInBackground(String... urls) {
			try {
				return TwitterRequest.getTimeline();
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Twit a new status
	 */
	private class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPostExecute(Boolean result) {
			// The Boolean is unboxed here; doInBackground returns false when TwitterRequest
			// throws.
			if (result) {
				Toast.makeText(getApplicationContext(), "TwitterActivity Tweet successfully", Toast.LENGTH_SHORT).show();
				// The input is cleared only after a successful tweet, so failed text can be
				// retried.
				editStatus.setText("");
			} else {
				Toast.makeText(getApplicationContext(), "TwitterActivity Tweet failed", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				return TwitterRequest.updateStatus(urls[0]);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	private class TwitterReplyStatusTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Boxed Long, while the click handler passes a primitive long read from preferences, so it
		 * is autoboxed.
		 */
		private Long statusId;
		private String statusUser;

		public TwitterReplyStatusTask(Long statusId, String statusUser) {
			this.statusId = statusId;
			this.statusUser = statusUser;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(getApplicationContext(), "TwitterActivity Reply successfully", Toast.LENGTH_SHORT).show();
				editStatus.setText("");
			} else {
				Toast.makeText(getApplicationContext(), "TwitterActivity Reply failed", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				return TwitterRequest.replyStatus(statusId, statusUser, urls[0]);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Twitter retweet status Task
	 */
	private class TwitterRetweetStatusTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Status id fixed at construction; execute() passes no parameters.
		 */
		private long statusId;

		public TwitterRetweetStatusTask(long id) {
			statusId = id;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(getApplicationContext(), "Retweet successfully", Toast.LENGTH_SHORT).show();
				editStatus.setText("");
			} else {
				Toast.makeText(getApplicationContext(), "Retweet failed", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String token = FTVSharedPreference.getAccessTokenOfTwitter();
				String tokenSecret = FTVSharedPreference.getAccessTokenSecretOfTwitter();

				// Both the stored token and secret must be non-empty; otherwise the task returns
				// false without any network call.
				if (!"".equals(token) && !"".equals(tokenSecret)) {
					// Builds a client for the stored user credentials from the singleton's
					// factory, which carries the consumer key and secret.
					AccessToken mAccessToken = new AccessToken(token, tokenSecret);
					TwitterFactory factory = TwitterUtil.getInstance().getTwitterFactory();
					Twitter twitter = factory.getInstance(mAccessToken);
					twitter.retweetStatus(statusId);
					// True once retweetStatus returns; a TwitterException goes to the catch and
					// gives false.
					return true;
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Twitter AccessToken Task
	 */
	private class TwitterAccessTokenTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String username) {
			// Shows whatever getAccessToken returned; null when the exchange threw.
			txtUsername.setText(username);
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				// urls[0] is the verifier from the callback URI, or "" on a normal launch.
				return TwitterRequest.getAccessToken(urls[0]);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Authenticate user Task
	 */
	private class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {
		@Override
		protected void onPostExecute(RequestToken token) {
			Log.d(TAG, "request token : " + token.getToken());
			// Opens the request token's authentication URL in an external activity via
			// ACTION_VIEW.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(token.getAuthenticationURL()));
			startActivity(i);
		}

		@Override
		protected RequestToken doInBackground(String... args) {
			// Fetched on the background thread, because the request token needs a network round
			// trip.
			return TwitterRequest.getRequestToken();
		}

	}

}
