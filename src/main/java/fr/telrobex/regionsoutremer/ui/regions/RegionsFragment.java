/*
 * Shows the user's regions in a drag-and-drop list that holds regions already selected and regions
 * still to choose, and can locate the device to select its region automatically. The adapter is
 * built once from stored preferences and kept across recreation because the instance is retained.
 * The drag, drop and remove listeners pass list gestures to the adapter and then redraw the rows.
 * requestLocation checks permission, the GPS provider and connectivity in that order, then asks
 * for one fix. onLocationChanged hands that fix to a geocoding request, and its callback resolves
 * a region and selects it in the adapter.
 */
package fr.telrobex.regionsoutremer.ui.regions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.callback.google.GeocoderCallback;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.google.maps.GeocodingResult;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.backend.utils.preferences.RegionProperty;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;
import fr.telrobex.regionsoutremer.ui.utils.PermissionHelper;
import fr.telrobex.regionsoutremer.ui.utils.dragdrop.DragListener;
import fr.telrobex.regionsoutremer.ui.utils.dragdrop.DropListener;
import fr.telrobex.regionsoutremer.ui.utils.dragdrop.RemoveListener;

import java.util.Collections;
import java.util.List;

public class RegionsFragment extends Fragment implements OnRegionSelectionChangedListener, LocationListener, LocationServiceCallback {

	private static final String	TAG					= "RegionsFragment";

	private static final String	BACK_ENABLED		= "back_enabled";

	private RegionsListView		regionsList;
	private View				accessView;
	private View				footerView;

	private boolean				isBackEnabled;

	private RegionsAdapter		adapter;

	// Region locate by geolocation
	private Region				locatedRegion;

	// Location objects
	private LocationManager		locationManager;

	private ProgressDialog		mDialog;

	/**
	 * Moves the adapter entry from row `from` to row `to`, then redraws every visible row so they
	 * show the new order.
	 */
	private final DropListener	dropListener		= new DropListener() {
														public void onDrop(int from, int to) {
															adapter.onDrop(from, to);
															regionsList.invalidateViews();
														}
													};

	/**
	 * Removes row `which` from the adapter's data and redraws the visible rows the same way.
	 */
	private final RemoveListener	removeListener		= new RemoveListener() {
															public void onRemove(int which) {
																adapter.onRemove(which);
																regionsList.invalidateViews();
															}
														};

	/**
	 * Tints the dragged row while it moves. The tint colour is resolved once, when the fragment
	 * object is constructed, through the application context, so no attached activity is needed.
	 */
	private final DragListener	dragListener		= new DragListener() {

														int	backgroundColor		= FranceMasterApplication.getContext().getResources()
																						.getColor(R.color.primary_color_transparent);
														int	defaultBackgroundColor;

														// Left empty because the list view draws the moving
														// row itself.
														public void onDrag(int x, int y, ListView listView) {
														}

														public void onStartDrag(View itemView) {
															itemView.setVisibility(View.INVISIBLE);
															// Keeps the row's original background so onStopDrag
															// can restore it. Only one value is stored, so this
															// relies on one drag at a time.
															defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
															itemView.setBackgroundColor(backgroundColor);
														}

														public void onStopDrag(View itemView) {
															itemView.setVisibility(View.VISIBLE);
															itemView.setBackgroundColor(defaultBackgroundColor);
														}
													};

	/**
	 * Returns a new instance of this fragment, with or without back navigation enabled.
	 */
	public static RegionsFragment newInstance(boolean backEnabled) {
		// The flag travels in the arguments bundle, so the framework hands it back when it
		// recreates the fragment.
		RegionsFragment fragment = new RegionsFragment();
		Bundle args = new Bundle();
		args.putBoolean(BACK_ENABLED, backEnabled);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps the adapter, with its selection and order, across configuration changes.
		// That is why onActivityCreated builds a new adapter only when none exists.
		setRetainInstance(true);
		// Requires creation through newInstance, because getArguments() returns null otherwise and
		// this line would throw.
		this.isBackEnabled = getArguments().getBoolean(BACK_ENABLED);
		this.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.regions_list, null);

		regionsList = (RegionsListView) rootView.findViewById(R.id.regions_list);
		accessView = rootView.findViewById(R.id.regions_list_access);
		footerView = rootView.findViewById(R.id.regions_list_footer);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Rebuilt on every activity creation because the dialog is bound to the current activity.
		// It is cancelable so the user can back out while waiting for a fix.
		mDialog = new ProgressDialog(getActivity());
		mDialog.setCancelable(true);
		mDialog.setMessage(getActivity().getResources().getString(R.string.regions_geolocation_loading));

		// Null only on the first creation; after a configuration change the retained adapter and
		// its edits are reused.
		if (adapter == null) {
			List<Region> selectedRegions = FTVSharedPreference.getSelectedRegions();
			List<Region> toSelectRegions = FTVSharedPreference.getToSelectRegions();

			// Both lists are put into Region's natural order before the adapter receives them.
			Collections.sort(selectedRegions);
			Collections.sort(toSelectRegions);

			// This fragment fills both listener arguments, matching the interfaces it implements.
			adapter = new RegionsAdapter(selectedRegions, toSelectRegions, this, this);
		}
		regionsList.setAdapter(adapter);
		regionsList.setDragListener(dragListener);
		regionsList.setDropListener(dropListener);
		regionsList.setRemoveListener(removeListener);
		regionsList.setVerticalScrollBarEnabled(false);

		accessView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Finishing after starting the home screen takes the regions screen off the back
				// stack.
				HomeActivity.show(getActivity());
				getActivity().finish();
			}
		});
		// Same visibility rule as onRegionSelectionChanged: the access button is hidden when back
		// navigation is on, and otherwise shown only when at least one region is selected.
		if (isBackEnabled) {
			accessView.setVisibility(View.GONE);
		} else {
			if (adapter.getSelectedRegions().size() > 0)
				accessView.setVisibility(View.VISIBLE);
			else
				accessView.setVisibility(View.GONE);
		}
		// The footer always mirrors the access button's visibility.
		footerView.setVisibility(accessView.getVisibility());

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onDestroy() {
		// Cancels any pending single-update request so a late fix cannot call back into a
		// destroyed fragment.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * Returns the adapter's own list, so it works only after onActivityCreated has run.
	 */
	public List<Region> getSelectedRegions() {
		return adapter.getSelectedRegions();
	}

	/**
	 * Reapplies the visibility rule after each selection change. Example: with back disabled,
	 * removing the last selected region gives a size of 0, so the access button and the footer are
	 * hidden.
	 */
	public void onRegionSelectionChanged() {
		if (isBackEnabled)
			accessView.setVisibility(View.GONE);
		else {
			if (adapter.getSelectedRegions().size() > 0) {
				accessView.setVisibility(View.VISIBLE);
			} else {
				accessView.setVisibility(View.GONE);
			}
		}
		footerView.setVisibility(accessView.getVisibility());
	}

	/**
	 * If the permission check returns false, nothing more happens here. GPS is checked before the
	 * network, so with both off the user sees only the GPS dialog.
	 */
	public void requestLocation() {
		if (PermissionHelper.checkLocationPermission(getActivity())) {
			if (!isGPSAvailable()) {
				alertDialogActivateGPS();
			} else if (!isNetworkAvailable()) {
				alertDialogActivateInternet();
			} else {
				mDialog.show();

				// One-shot requests go to both providers. The first one that answers calls
				// onLocationChanged, which cancels the other request.
				if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
					// A null Looper delivers the callback on the calling thread's looper, which
					// here is the UI thread.
					locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
				}

				if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
					locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
				}
			}
		}
	}

	/**
	 * The location is used only for its coordinates, and the geocoding answer arrives later
	 * through the callback.
	 */
	private void getRegionFromLocation(Location location) {

		RequestManager.getInstance().requestGeocodingResult(location.getLatitude(), location.getLongitude(), new GeocoderCallback() {

			@Override
			public void onReceveidGeocodingResult(GeocodingResult result) {
				try {
					// Builds a string resource name from a prefix plus result.shortName; for
					// example, "01" gives departement_01. When no such resource exists,
					// getIdentifier returns 0 and getString throws, which lands in the catch.
					int id1 = getResources().getIdentifier("departement_" + result.shortName, "string", FranceMasterApplication
							.getContext().getPackageName());
					String str1 = getResources().getString(id1);
					// Every failure in the lookup, including a null region making .name throw,
					// shows the fixed text "Etranger" instead of selecting a region.
					locatedRegion = DBManager.getInstance().fetchRegion(TAG, str1);
					setResultLocation(locatedRegion.name);
					adapter.selectRegion(locatedRegion);
				} catch (Exception e) {
					setResultLocation("Etranger");
				}
			}

			@Override
			public void onError() {
				// A request error passes null to the dialog helper, which is a different case from
				// the "Etranger" text.
				setResultLocation(null);
			}
		});
	}

	// Afficher le résultat de la géolocalisation
	private void setResultLocation(String location) {
		RegionProperty.alertDialogShow(getActivity(), location);
	}

	public void onLocationChanged(Location loc) {
		// Removing updates first cancels the other provider's pending request, so only the first
		// fix is handled.
		locationManager.removeUpdates(this);
		if (loc != null) {
			getRegionFromLocation(loc);
		} else {
			setResultLocation("Etranger");
		}
		// The progress dialog closes once the geocoding request has started, not when its result
		// arrives.
		mDialog.dismiss();
	}

	/**
	 * Empty provider callbacks that LocationListener requires; a provider change is not tracked
	 * here.
	 */
	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	// Lancer la fenêtre d'aide à l'activation du GPS ou WIFI ou 3G
	private void alertDialogActivateGPS() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(getString(R.string.regions_geolocation_service_title));
		alertDialogBuilder.setPositiveButton(R.string.regions_geolocation_service_settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Started from the activity with request code 0, so any result goes to the
				// activity, not to this fragment.
				getActivity().startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
			}
		}).setNegativeButton(R.string.regions_geolocation_service_cancel, new DialogInterface.OnClickListener() {
			// No action is needed here; the builder's dialog closes itself when the button is
			// pressed.
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alertDialogBuilder.show();
	}

	private void alertDialogActivateInternet() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(getActivity().getResources().getString(R.string.regions_geolocation_internet_title));
		alertDialogBuilder.setPositiveButton(R.string.regions_geolocation_service_settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Opens the wireless settings screen so the user can turn on data or Wi-Fi.
				getActivity().startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
			}
		}).setNegativeButton(R.string.regions_geolocation_service_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alertDialogBuilder.show();
	}

	private boolean isGPSAvailable() {
		// Checks only the provider named "gps", which is the value of
		// LocationManager.GPS_PROVIDER, so network location being on does not count.
		return locationManager.isProviderEnabled("gps");
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network. A connection that is
		// still being set up counts as available.
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}
}
