/*
 * Hosts the region alert list and answers the activity's questions about each region's push
 * choice, newsletter choice and index. The fragment is retained across recreation, so its
 * PushAlertRegionAdapter and the state holders inside it keep unsaved choices when the view is
 * rebuilt. Each query goes to the adapter first and falls back on the stored preferences when the
 * adapter has no state for that region. It also receives the adapter's mail errors and shows them
 * in a dialog.
 */
package fr.telrobex.regionsoutremer.ui.pushalert;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

public class PushAlertFragment extends Fragment implements PushAlertListener {

    private static final String TAG = "PushAlertFragment";

    private ListView listView;
    private PushAlertRegionAdapter adapter;


    public static PushAlertFragment newInstance() {
        PushAlertFragment fragment = new PushAlertFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance keeps the adapter field, which onCreateView then reuses instead of
        // reloading the choices from preferences.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Autorise toutes les opérations sur le thread principal.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.
                Builder().
                permitAll().
                build();
        StrictMode.setThreadPolicy(policy);

        View view = inflater.inflate(R.layout.alert_push_list, null);
        listView = (ListView) view.findViewById(R.id.alert_push_dialog_list);
        if (adapter == null) {
            adapter = new PushAlertRegionAdapter(FTVSharedPreference.getSelectedRegions(), this);
        }

        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Returns the stored choice when the adapter is not built yet or the region's row was never
     * displayed, because the adapter then throws NullPointerException.
     */
    public boolean isSubscribedToPushFor(Region region) {
        try {
            return adapter.isSubscribedToPushFor(region);
        } catch (NullPointerException e) {
            return FTVSharedPreference.isAlertInfoForRegion(region);
        }
    }

    /**
     * Same fallback as for push, reading the stored newsletter flag instead.
     */
    public boolean isSubcribedToNewsletterFor(Region region) {
        try {
            return adapter.isSubcribedToNewsletterFor(region);
        } catch (NullPointerException e) {
            return FTVSharedPreference.isAlertNewsletterForRegion(region);
        }
    }

    /**
     * Returns the region's place among the selected regions under the same conditions.
     */
    public int indexOf(Region region) {

        try {
            return adapter.indexOf(region);
        }
        catch (NullPointerException e) {
            // List.indexOf compares with equals and gives -1 when the region is not among the
            // selected ones.
            return FTVSharedPreference.getSelectedRegions().indexOf(region);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void showErrorMessage(MessageType messageType) {

        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        PushAlertNoMailDialogFragment.newInstance(messageType)
                .show(getChildFragmentManager(), PushAlertFragment.TAG);
    }
}
