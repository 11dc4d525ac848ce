/*
 * Shows the legal notice as a ListView built in code, with no layout file, whose rows come from
 * LegalsAdapter. newInstance gives the fragment an empty argument bundle.
 */
package fr.telrobex.regionsoutremer.ui.legals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * Fragment to display the legal notice: one list whose rows LegalsAdapter builds (the page
 * assets/legals.html).
 */
public class LegalsFragment extends Fragment {

    public static LegalsFragment newInstance() {
        LegalsFragment fragment = new LegalsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The attached activity is the context for both the list and the adapter, so this only
        // works while the fragment is attached.
        ListView list = new ListView(getActivity());
        list.setAdapter(new LegalsAdapter(getActivity()));
        return list;
    }
}
