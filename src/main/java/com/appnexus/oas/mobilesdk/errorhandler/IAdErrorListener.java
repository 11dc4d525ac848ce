package com.appnexus.oas.mobilesdk.errorhandler;

import android.content.Context;

/**
 * Records an ad error: a message, with the HTTP code or 0, or a throwable.
 */
public interface IAdErrorListener {
	public void onAdError(Context context, String message, int errorCode);

	public void onAdError(Context context, String message);

	public void onAdError(Context context, Throwable throwable);
}
