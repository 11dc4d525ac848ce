/*
 * Builds a dialog for replying to one tweet, whose id is passed in the fragment arguments.
 * onCreateDialog inflates the form, reads the id and starts a TwitterFindStatus lookup for it.
 * onStatusFound overrides the parent's hook: it keeps the status in the inherited status field and
 * fills in the author name, the tweet text, a reply hint and the profile picture. The Reply button
 * posts the typed text as a reply to that stored status in a background task. Cancel cancels the
 * dialog.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.reply;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.request.twitter.TwitterRequest;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.TwitterDialogFragment;

import twitter4j.TwitterException;

/**
 * Ce dialogue est affiché lorsqu'on répond à un tweet
 */
public class TwitterReplyDialogFragment extends TwitterDialogFragment {

    private EditText editText;
    private TextView txtTweet;
    private TextView txtUser;
    private ImageView imgProfile;

    /**
     * Retourne une nouvelle instance de {@link fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.reply.TwitterReplyDialogFragment}
     */
    public static TwitterReplyDialogFragment newInstance(long statusId) {
        TwitterReplyDialogFragment fragment = new TwitterReplyDialogFragment();
        Bundle args = new Bundle();
        // Saved under "status_id" so onCreateDialog can read it back from the arguments, including
        // when the fragment is recreated.
        args.putLong("status_id", statusId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Construit le dialogue de réponse au tweet
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.twitter_reply, null);
        txtUser = (TextView) view.findViewById(R.id.twitter_reply_user);
        txtTweet = (TextView) view.findViewById(R.id.twitter_reply_tweet);
        imgProfile = (ImageView) view.findViewById(R.id.twitter_reply_img);
        editText = (EditText) view.findViewById(R.id.twitter_reply_text);
        long statusId = getArguments().getLong("status_id");
        // Starts the lookup before the dialog is built. The text fields are already bound here, so
        // the found status can be written into them.
        new TwitterFindStatus(statusId).execute();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setPositiveButton(R.string.twitter_reply, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the id and screen name from the status that onStatusFound stored,
                        // at the moment of the click. The text typed in editText becomes params[0]
                        // of the task.
                        new TwitterReplyStatusTask(status.getId(), status.getUser().getScreenName()).execute(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.twitter_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TwitterReplyDialogFragment.this.getDialog().cancel();
                    }
                });
        // Also kept in the inherited dialog field, besides being returned to the framework.
        dialog = builder.create();
        return dialog;
    }

    @Override
    protected void onStatusFound(twitter4j.Status status) {
        // A null status changes nothing: the views keep their inflated content and the status
        // field is not updated.
        if (status != null) {
            this.status = status;
            txtUser.setText(status.getUser().getName());
            txtTweet.setText(status.getText());
            // The hint joins the reply_to string resource, a space, "@" and the screen name, so a
            // user named alice shows "<reply_to> @alice".
            editText.setHint(getResources().getString(R.string.twitter_reply_to) + " @" + status.getUser().getScreenName());
            // The picture is loaded only when the mini profile URL is non-null and non-empty.
            if (status != null && status.getUser() != null && status.getUser().getMiniProfileImageURL() != null && status.getUser().getMiniProfileImageURL().length() > 0) {
                PicassoImageLoader.INSTANCE.load(imgProfile.getContext(), status.getUser().getMiniProfileImageURL(), imgProfile);
            }
        }
    }

    /**
     * Cette tâche répond au tweet
     */
    private class TwitterReplyStatusTask extends AsyncTask<String, String, Boolean> {

        private Long statusId;
        private String statusUser;

        /**
         * Constructeur
         */
        public TwitterReplyStatusTask(Long statusId, String statusUser) {
            this.statusId = statusId;
            this.statusUser = statusUser;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On false the dialog stays open with the typed text, so the user can press Reply
            // again.
            if (success) {
                dismiss();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Returns whatever replyStatus reports. A TwitterException is logged and turned
                // into false, so onPostExecute never receives null from this path.
                return TwitterRequest.replyStatus(statusId, this.statusUser, params[0]);
            } catch (TwitterException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
