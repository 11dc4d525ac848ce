/*
 * Confirmation dialog that asks before opening a URL outside the app. newInstance stores the URL
 * in the fragment arguments and onCreate reads it back; the positive button sends an ACTION_VIEW
 * intent for it, while the negative button only dismisses.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;

public class ExternBrowserDialogFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the URL; onCreate reads it with the same key.
     */
    private static final String URL_KEY = "url_key";
    private String url;

    /**
     * Construct a new instance of {@link ExternBrowserDialogFragment}
     *
     * @param url the url that must be opened
     */
    public static ExternBrowserDialogFragment newInstance(String url) {
        ExternBrowserDialogFragment externBrowserDialogFragment = new ExternBrowserDialogFragment();

        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        // Keeping the URL in the arguments rather than only a field lets it survive when the
        // system recreates the fragment.
        externBrowserDialogFragment.setArguments(args);

        return externBrowserDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        url = args.getString(URL_KEY);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The title is read from the application context resources, while the button labels are
        // resource ids resolved by the builder.
        return new AlertDialog.Builder(getActivity())
                .setTitle(FranceMasterApplication.getContext()
                        .getResources().getString(R.string.home_extern_article_alert))
                .setPositiveButton(R.string.home_extern_article_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW lets the system pick the app that handles this URI, normally
                        // a browser.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(browserIntent);
                    }
                })
                .setNegativeButton(R.string.home_extern_article_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
