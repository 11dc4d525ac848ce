/*
 * Shows a custom-layout dialog that offers to open the system location settings. The positive
 * button starts the settings screen from this fragment and then dismisses the dialog; the negative
 * button cancels it. onDestroyView stops the dismissal from being delivered only when the instance
 * is retained, and nothing in this class turns retaining on.
 */
package fr.telrobex.regionsoutremer.ui.regions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import fr.telrobex.regionsoutremer.R;

public class RegionsLocationServiceDialogFragment extends DialogFragment {

    /**
     * The arguments bundle is empty; nothing is read back from it.
     */
    public static RegionsLocationServiceDialogFragment newInstance() {
        RegionsLocationServiceDialogFragment frag = new RegionsLocationServiceDialogFragment();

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
        View view = li.inflate(R.layout.regions_geolocation_service, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // No title is set, so the inflated layout supplies all the dialog's content.
        builder.setCustomTitle(null);
        builder.setView(view)
                .setPositiveButton(R.string.regions_geolocation_service_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Called on the fragment, so any result with request code 0 comes back to
                        // this fragment.
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                        RegionsLocationServiceDialogFragment.this.dismiss();
                    }
                })
                .setNegativeButton(R.string.regions_geolocation_service_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling, unlike dismissing, also runs the dialog's cancel handling,
                        // which DialogFragment passes to onCancel.
                        RegionsLocationServiceDialogFragment.this.getDialog().cancel();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained fragment from treating the destruction of
        // its view as the user closing the dialog.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }


}
