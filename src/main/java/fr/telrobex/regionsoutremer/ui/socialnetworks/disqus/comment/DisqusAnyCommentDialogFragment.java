/*
 * Builds an alert dialog that shows the disqus_any_comment message and has a single OK button. The
 * button has no listener, so a tap only dismisses the dialog.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.comment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import fr.telrobex.regionsoutremer.R;

/** Told when an empty comment is sent (DisqusPostFragment): asks for some text. */
public class DisqusAnyCommentDialogFragment extends DialogFragment {

    public static DisqusAnyCommentDialogFragment newInstance() {
        return new DisqusAnyCommentDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the dialog is built while the fragment is not attached.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.disqus_any_comment)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
