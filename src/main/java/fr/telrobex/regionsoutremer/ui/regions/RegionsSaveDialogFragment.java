/*
 * Asks whether to leave the regions screen without saving. It reuses a generic alert layout with
 * its header text replaced. Both buttons tell the host about saving through authorizeSaving:
 * quitting passes false and finishes the activity, while cancelling passes true and only closes
 * the dialog. The host must be a RegionsActivity, or the casts in the button handlers throw
 * ClassCastException.
 */
package fr.telrobex.regionsoutremer.ui.regions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;

public class RegionsSaveDialogFragment extends DialogFragment {

    /**
     * Follows the same factory pattern as the other dialogs, with an empty arguments bundle.
     */
    public static RegionsSaveDialogFragment newInstance() {
        RegionsSaveDialogFragment frag = new RegionsSaveDialogFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.alert_push_error, null);

        final TextView header_title_tv = (TextView) view.findViewById(R.id.alert_push_header_description);
        // The text comes from the application context's resources, so it does not depend on the
        // activity still being attached.
        header_title_tv.setText(FranceMasterApplication.getContext().getResources().getString(R.string.regions_not_saved));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(null);
        builder.setView(view)
                .setPositiveButton(R.string.regions_not_saved_quit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((RegionsActivity) getActivity()).authorizeSaving(false);
                        // The flag is set before finish(), so it is already in place when the
                        // activity starts closing.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.regions_not_saved_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((RegionsActivity) getActivity()).authorizeSaving(true);
                        // Only the dialog closes; the user stays on the regions screen.
                        RegionsSaveDialogFragment.this.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Same guard as in the location service dialog: a retained instance must not treat the
        // destruction of its view as a dismissal.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }


}
