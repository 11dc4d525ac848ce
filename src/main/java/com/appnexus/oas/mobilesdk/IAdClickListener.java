package com.appnexus.oas.mobilesdk;

/**
 * Events of a click on an ad: a browser opens on its click URL, closes, or the app is left.
 */
public interface IAdClickListener {
	public void onBrowserOpen(XAdView adView);

	public void onBrowserClose(XAdView adView);

	public void onLeaveApplication(XAdView adView);
}
