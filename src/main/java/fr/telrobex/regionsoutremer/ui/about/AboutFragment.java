/*
 * Fragment that shows a three-row about list: legal notice, licenses and an app version line.
 * Tapping either of the first two rows opens its screen with the region taken from the host
 * activity's intent extras; the version row does nothing. The version text comes from the package
 * manager, with an empty name and code 0 when the lookup fails.
 */
package fr.telrobex.regionsoutremer.ui.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.legals.LegalsActivity;
import fr.telrobex.regionsoutremer.ui.licenses.LicensesActivity;

public class AboutFragment
        extends Fragment {

    // Logs
    private static final String TAG = AboutFragment.class.getSimpleName();

    /**
     * Attaches an empty arguments bundle; the fragment reads nothing from it.
     */
    public static AboutFragment newInstance() {
        final AboutFragment list = new AboutFragment();

        final Bundle arguments = new Bundle();
        list.setArguments(arguments);

        return list;
    }

    private final OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView,
                                final View view,
                                final int position,
                                final long id) {

            // The region is read again from the activity's intent on each click, so it matches
            // what AboutActivity.show passed, or null when none was given.
            Bundle extras = getActivity().getIntent().getExtras();

            AboutActivity aboutActivity = (AboutActivity)getActivity();

            Region region = extras == null ? null : (Region)extras.get(AboutActivity.REGION_KEY);

            // Handle the selected entry
            switch (position) {
                case 0: {
                    LegalsActivity.show(getActivity(), region);
                    break;
                }
                case 1: {
                    LicensesActivity.show(getActivity(), region);
                    break;
                }
                case 2: {
                    // about
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes instead of recreating it, so the
        // listener and its state survive rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Create the view
        final View view = inflater.inflate(R.layout.about_frame, null);

        // Row order here must match the switch in onItemClick.
        String[] values = new String[]{
                getActivity().getResources().getString(R.string.legals_title),
                getActivity().getResources().getString(R.string.licenses_title),
                getAppVersionsText()
        };

        // Find the ListView
        final ListView list = (ListView) view.findViewById(R.id.about_list);
        // Prepare the ArrayAdapter
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_1, values);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onItemClickListener);

        return view;
    }

    private String getAppVersionsText() {
        // Stay at 0 and an empty name if the package lookup throws before they are assigned.
        int versionCode = 0;
        String versionName = "";

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);


            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup throws before either field is set, so the text is formatted with an empty
            // name and code 0.
            return getActivity().getResources().getString(R.string.about_version, versionName, 0);
        } catch (Throwable e) {
            return getActivity().getResources().getString(R.string.about_version, versionName, 0);
        }

        // The name and code fill the about_version string in that order; for example "2.1" and 21
        // give that string formatted with both values.
        return getActivity().getResources().getString(R.string.about_version, versionName, versionCode);
    }
}
