/*
 * Fragment that shows the bundled licenses.html asset in a WebView. newInstance gives it an empty
 * arguments bundle, and onCreate retains the instance across configuration changes.
 */
package fr.telrobex.regionsoutremer.ui.licenses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.R;

/**
 * Fragment to display the licenses
 */
public class LicensesFragment extends Fragment
{

	private static final String TAG = LicensesFragment.class.getSimpleName();
    private static final String FILE_ANDROID_ASSET_LICENSES_HTML = "file:///android_asset/licenses.html";

    public LicensesFragment()
	{
	}

	public static LicensesFragment newInstance()
	{
		LicensesFragment fragment = new LicensesFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The retained fragment object survives rotation, but onCreateView still runs again and
		// builds a new WebView that reloads the page.
		setRetainInstance(true) ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the root's layout params from the XML are not applied
		// against the container.
		View rootView = inflater.inflate(R.layout.licenses_frame, null);

		WebView webView = (WebView) rootView.findViewById(R.id.webview);
		// A plain WebViewClient makes links load inside this WebView instead of being handed to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(FILE_ANDROID_ASSET_LICENSES_HTML);

		return rootView;
	}
}
