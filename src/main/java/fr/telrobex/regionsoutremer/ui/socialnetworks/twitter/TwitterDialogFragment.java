package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter;

import android.app.Dialog;
import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;

import fr.telrobex.regionsoutremer.backend.request.twitter.TwitterRequest;

import twitter4j.TwitterException;

/**
 * Abstract class to load an optional tweet to be share with user
 * 
 */
public abstract class TwitterDialogFragment extends DialogFragment {
	// Tweet ID
	protected static final String STATUS_ID = "status_id";

	// Tweet cache
	protected twitter4j.Status status;

	// Dialog display
	protected Dialog dialog;

	/**
	 * AsyncTask to get the tweet object
	 *
	 */
	public class TwitterFindStatus extends AsyncTask<String, String, twitter4j.Status> {
		/**
		 * Boxed from the long constructor argument, so it is never null.
		 */
		private final Long statusId;

		public TwitterFindStatus(long id) {
			statusId = id;
		}

		@Override
		protected void onPostExecute(twitter4j.Status result) {
			// Notify the status is found
			onStatusFound(result);
		}

		@Override
		protected twitter4j.Status doInBackground(String... urls) {
			try {
				// Runs off the main thread. onStatusFound receives null when the lookup throws, so
				// subclasses must accept null.
				return TwitterRequest.findStatusBy(statusId);
			} catch (TwitterException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Notify the status is found
	 * 
	 * @param result
	 */
	protected abstract void onStatusFound(twitter4j.Status result);
}
