package fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.callback.disqus.PostCommentCallback;
import fr.telrobex.regionsoutremer.backend.model.disqus.PostDetail;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

/**
 * Lets the user type and send a comment to the thread whose ID is in the arguments. Sending
 * finishes the host activity with RESULT_OK; cancelling and giving up after an error finish it
 * with RESULT_CANCELED.
 */
public class DisqusPostFragment extends Fragment {

    private static final String TAG = "DisqusPostFragment";

    private ProgressDialog progressDialog = null;

    private EditText editPost = null;
    private Button sendButton = null;
    private Button cancelButton = null;

    private String threadId = null;

    /**
     * Factory method to create a Fragment with a threadId.
     *
     * @param threadId the Disqus threadId used to do the post
     * @return returns a Fragment instance
     */
    public static DisqusPostFragment create(String threadId) {
        DisqusPostFragment fragment = new DisqusPostFragment();

        Bundle args = new Bundle();
        // The thread ID is stored under this key name, and getThreadId must read the same key.
        args.putString("DISQUS_AUTHORIZATION_URL_KEY", threadId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Get a threadId of the URL arguments.
     *
     * @param bundle arguments Bundle used to create the Fragment
     * @return returns a String with the thread id
     */
    private String getThreadId(Bundle bundle) {
        // Returns null when the fragment was created without arguments.
        if (bundle == null) return null;

        String threadId = bundle.getString("DISQUS_AUTHORIZATION_URL_KEY");
        return threadId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.disqus_post, null);

        // The dialog is shown while the request runs and dismissed in either callback.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Envoi en cours...");
        progressDialog.setIndeterminate(true);

        threadId = getThreadId(getArguments());

        editPost = (EditText) fragmentView.findViewById(R.id.disqus_post_edittext);
        sendButton = (Button) fragmentView.findViewById(R.id.disqus_post_ok_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editPost.getText().toString();
                // Empty text is never sent and opens a dialog instead. Whitespace-only text counts
                // as non-empty.
                if (message.length() > 0) {
                    sendPost(message);
                }
                else {
                    DisqusAnyCommentDialogFragment.newInstance().show(getChildFragmentManager(), TAG+"_any_comment");
                }
            }
        });

        cancelButton = (Button) fragmentView.findViewById(R.id.disqus_post_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivty(Activity.RESULT_CANCELED);
            }
        });

        return fragmentView;
    }

    /**
     * Send a comment message to a Disqus threadId.
     *
     * @param message the comment to post
     */
    public void sendPost(String message) {
        Log.d(TAG, "Posting comment for thread: " + threadId + ", and message: " + message);

        progressDialog.show();

        String accessToken = FTVSharedPreference.getAccessTokenOfDisqus();
        // The thread ID is passed as the forum argument of requestPostComment.
        String forum = threadId;
        RequestManager.getInstance().requestPostComment(false, accessToken, forum, message, new PostCommentCallback() {
            @Override
            public void onReceivedPostDetail(PostDetail postDetail) {
                Log.d(TAG, "Posting comment for thread: SUCCESS");
                // The reply can arrive after the activity is gone or finishing. UI work is skipped
                // then, and the progress dialog is dismissed in onDestroyView.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.article_post_comment_succes, Toast.LENGTH_SHORT).show();
                finishActivty(Activity.RESULT_OK);
            }

            @Override
            public void onError() {
                Log.d(TAG, "Posting comment for thread: FAIL");
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                progressDialog.dismiss();

                String title = getActivity().getResources().getString(R.string.article_post_comment_error_title);
                String message = getActivity().getResources().getString(R.string.article_post_comment_error_message);
                // The dialog offers a retry with the current text or an exit from the screen.
                showErrorDialog(title,message);
            }
        });
    }

    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder error = new AlertDialog.Builder(getActivity());
        error.setTitle(title);
        error.setMessage(message);
        error.setPositiveButton(R.string.article_post_comment_error_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rereads the field, so edits made since the failed attempt are sent. Empty text
                // is handled as with the send button.
                String message = editPost.getText().toString();
                if (message.length() > 0) {
                    sendPost(message);
                }
                else {
                    DisqusAnyCommentDialogFragment.newInstance().show(getChildFragmentManager(), TAG+"_any_comment");
                }
            }
        });
        error.setNegativeButton(R.string.article_post_comment_error_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivty(Activity.RESULT_CANCELED);
            }
        });
        error.show();
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    private void finishActivty(int resultCode) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }
}
