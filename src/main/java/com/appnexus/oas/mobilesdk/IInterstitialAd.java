package com.appnexus.oas.mobilesdk;

/**
 * Told once when an interstitial closes, whichever way it closed.
 */
public interface IInterstitialAd {
	public void onInterstitialAdClose();
}
