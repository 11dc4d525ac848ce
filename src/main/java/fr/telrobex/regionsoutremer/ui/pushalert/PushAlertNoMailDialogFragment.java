/*
 * Builds a plain alert dialog that shows one mail error message and closes on its OK button.
 * newInstance turns the message type into a string resource id kept in the arguments, so the
 * choice survives recreation. onCreateDialog reads the id back through getMessage and puts the
 * text in the inflated layout.
 */
package fr.telrobex.regionsoutremer.ui.pushalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;

public class PushAlertNoMailDialogFragment extends DialogFragment {

    private static final String MESSAGE = "message";

    public static PushAlertNoMailDialogFragment newInstance(PushAlertListener.MessageType messageType) {
        PushAlertNoMailDialogFragment fragment = new PushAlertNoMailDialogFragment();
        Bundle args = new Bundle();

        // Each known type maps to its own text; the default branch stores nothing, leaving the id
        // at the Bundle default of 0.
        switch (messageType) {
            case NO_MAIL:
                args.putInt(MESSAGE, R.string.alert_push_no_mail);
                break;
            case MAIL_FORMAT:
                args.putInt(MESSAGE, R.string.alert_push_error_mail);
                break;
            default:
                break;
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view =  getActivity().getLayoutInflater().inflate(R.layout.alert_push_error, null);
        TextView message = (TextView) view.findViewById(R.id.alert_push_header_description);
        message.setText(getMessage(getArguments()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // No title; the custom view carries the message.
        builder.setCustomTitle(null);

        builder.setView(view)
                .setPositiveButton(R.string.alert_push_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * An id that cannot be resolved, e.g. 0 when nothing was stored, makes getString throw
     * NotFoundException, and the dialog then shows an empty message.
     */
    private String getMessage(Bundle args) {
        int res = args.getInt(MESSAGE);

        String message;
        try {
            message = FranceMasterApplication.getContext().getResources().getString(res);
        } catch (Resources.NotFoundException e) {
            message = "";
        }
        return message;
    }
}
