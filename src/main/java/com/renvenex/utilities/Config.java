/*
 * Holds process-wide settings for the ad library as mutable statics: network timeouts in
 * milliseconds, log tags, the rendering tags Ad2playTracking sends, and server base URLs, with ENV
 * as the one Ad2playWS requests. getUA builds the User-Agent once and returns the same cached
 * string on later calls.
 */
package com.renvenex.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class Config {
	
	public static int WS_CONNECT_TIMEOUT = 60000;
	public static int WS_READ_TIMEOUT = 60000;
	
	public static String VERSION = "1.5.2";

	public static String TAG_AKAMAI = "VideoPlayerView";
	public static String TAG_NATIVE = "VideoView";

	public static String TAG_DEFAULT = "ad2play";
	public static String TAG_WS = "AdplayWS";
	public static String TAG_TRACKING = "AdplayTracking";
	public static String TAG_COOKIES = "ad2play.cookies";
	public static String TAG_CLIENT = "ad2play.client";

	public static String ENV_PROD = "http://prod.adserver.example/";
	public static String ENV_RC = "http://rc.adserver.example/";
	public static String ENV_DV = "http://dv.adserver.example/";
	public static String ENV_DEV = "http://dv.adserver.example/";
	public static String ENV = "http://prod.adserver.example/";
	
	private static String UA;
	
	public static String getUA(Context context) {

		// Built on the first call only; later calls ignore their context.
		if (UA == null) {
			String versionName = "";
			String versionUA = "Ad2play-Android/" + VERSION;
			// Upper-cases only the manufacturer's first letter, so "acme" with product "x1" gives
			// "Acme; x1".
			String modelUA = Build.MANUFACTURER.substring(0, 1).toUpperCase()+Build.MANUFACTURER.substring(1) +"; "+ Build.PRODUCT;
			String androidVerionUA = "Android " + Build.VERSION.RELEASE;
			String infosUA = " (" + modelUA + "; " + androidVerionUA + ")";
			String appVersionUA;
			String appNameUA;

			try {
				ApplicationInfo ai = context.getApplicationInfo();
				if (ai.labelRes != 0) {
					appNameUA = context.getString(ai.labelRes);
				} else {
					// A NullPointerException from a missing label falls back to an empty name,
					// which is replaced by "unknown" below.
					appNameUA = ai.nonLocalizedLabel.toString();
				}
			} catch (NullPointerException e) {
				appNameUA = "";
			}

			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			}

			if (appNameUA.length() <= 0) {
				appNameUA = "unknown";
			}
			
			if (versionName == null || versionName.length() <= 0) {
				appVersionUA = "unknown";
			} else {
				appVersionUA = versionName;
			}

			// Result shape: "Ad2play-Android/<VERSION> (<Manufacturer>; <product>; Android
			// <release>) <app name>/<version name>".
			UA = versionUA + infosUA + ' ' + appNameUA + '/' + appVersionUA;

		}

		return UA;
	}

}
