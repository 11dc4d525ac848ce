/*
 * Shows a confirmation dialog for retweeting one tweet, whose id is passed in the fragment
 * arguments. onCreateDialog inflates the layout and starts a TwitterFindStatus lookup for that id.
 * The onStatusFound override stores the found status in the inherited status field and shows its
 * author, text and profile picture. The Retweet button retweets that stored status in a background
 * task, which closes the dialog only when the request succeeds. Cancel cancels the dialog.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.retweet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.request.twitter.TwitterRequest;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.TwitterDialogFragment;

import twitter4j.TwitterException;

/**
 * Affiche le dialogue du retweet, le retweet peut être cancelé
 *
 */
public class TwitterRetweetDialogFragment extends TwitterDialogFragment {

    private TextView txtTweet;
    private TextView txtUser;
    private ImageView imgProfile;

    /**
     * Retourne une nouvelle instance de {@link fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.retweet.TwitterRetweetDialogFragment}
     */
    public static TwitterRetweetDialogFragment newInstance(long statusId) {
        TwitterRetweetDialogFragment fragment = new TwitterRetweetDialogFragment();
        Bundle args = new Bundle();
        args.putLong("status_id", statusId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.twitter_retweet, null);
        txtUser = (TextView) view.findViewById(R.id.twitter_retweet_user);
        txtTweet = (TextView) view.findViewById(R.id.twitter_retweet_tweet);
        imgProfile = (ImageView) view.findViewById(R.id.twitter_retweet_img);
        long statusId = getArguments().getLong("status_id");
        // The views are bound before the lookup starts, so onStatusFound can fill them in.
        new TwitterFindStatus(statusId).execute();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setPositiveButton(R.string.twitter_retweet, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The id is read from the status kept by onStatusFound. No text is passed
                        // to execute, because a retweet needs only the id.
                        new TwitterRetweetStatusTask(status.getId()).execute();
                    }
                })
                .setNegativeButton(R.string.twitter_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TwitterRetweetDialogFragment.this.getDialog().cancel();
                    }
                });
        // Unlike the reply dialog, the built dialog is returned without being assigned to the
        // inherited dialog field.
        return builder.create();
    }

    @Override
    protected void onStatusFound(twitter4j.Status status) {
        // A null status leaves both the views and the status field unchanged.
        if (status != null) {
            this.status = status;
            txtUser.setText(status.getUser().getName());
            txtTweet.setText(status.getText());
            // The picture is loaded only when the mini profile URL is non-null and non-empty.
            if (status != null && status.getUser() != null && status.getUser().getMiniProfileImageURL() != null && status.getUser().getMiniProfileImageURL().length() > 0) {
                PicassoImageLoader.INSTANCE.load(imgProfile.getContext(), status.getUser().getMiniProfileImageURL(), imgProfile);
            }
        }
    }

    private class TwitterRetweetStatusTask extends AsyncTask<String, Void, Boolean> {

        private long statusId;

        public TwitterRetweetStatusTask(long statusId) {
            this.statusId = statusId;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // When the retweet fails, the dialog stays open so the user can retry or cancel.
            if (aBoolean) {
                dismiss();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // Success means retweetStatus returned without throwing. A TwitterException is
                // logged and reported as false.
                TwitterRequest.retweetStatus(statusId);
                return true;
            } catch (TwitterException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

}
