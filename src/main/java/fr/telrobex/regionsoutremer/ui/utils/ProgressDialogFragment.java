/*
 * Shows an indeterminate, non-cancelable loading spinner with the article-loading message.
 * newInstance takes no arguments, and onCreateDialog builds the whole dialog each time the
 * fragment needs it.
 */
package fr.telrobex.regionsoutremer.ui.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import fr.telrobex.regionsoutremer.R;

/**
 * ProgressDialogFragment used as a spinner 
 *
 */
public class ProgressDialogFragment extends DialogFragment {   
    public static ProgressDialogFragment newInstance() {
    	ProgressDialogFragment frag = new ProgressDialogFragment();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        
        progressDialog.setMessage(getString(R.string.article_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // setCancelable(false) already stops Back from dismissing the dialog; this listener also
        // consumes Back key events by returning true, while every other key returns false and is
        // handled normally.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { 
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) 
                    return true; 
                else
                    return false; // pass on to be processed as normal
            }
        });
        
        return progressDialog;
    }
}
