/*
 * Stand-in for the AppNexus mobile SDK (com.appnexus.opensdk): see AdView. Its log, written to
 * the Android log.
 */
package com.appnexus.opensdk.utils;

import android.util.Log;

public class Clog {
	public static void v(String tag, String message) {
		Log.v(tag, message);
	}
}
