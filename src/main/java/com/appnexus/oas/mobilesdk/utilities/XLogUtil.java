/*
 * Sends all SDK logging through one switch, XConstant.LOGGING: while it is off, none of these
 * methods writes anything.
 */
package com.appnexus.oas.mobilesdk.utilities;

import android.util.Log;

/**
 * The SDK's log, written to the Android log while XConstant.LOGGING is on.
 */
public class XLogUtil {
	public static void d(String tag, String msg) {
		// String.valueOf passes a null message on as the text "null" rather than as null.
		if (XConstant.LOGGING)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (XConstant.LOGGING)
			Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (XConstant.LOGGING)
			Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (XConstant.LOGGING)
			Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (XConstant.LOGGING)
			Log.e(tag, String.valueOf(msg));
	}
}
