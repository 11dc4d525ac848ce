/*
 * Stand-in for the AppNexus mobile SDK (com.appnexus.opensdk): see AdView.
 */
package com.appnexus.opensdk;

import android.location.Location;

/** Settings shared by every ad view of the process. */
public class SDKSettings {
	private static Location location;

	public static void setLocation(Location location) {
		SDKSettings.location = location;
	}
}
