package com.appnexus.oas.mobilesdk;

/**
 * Events of a displayed ad: closed by its close button or by the creative, resized, expanded.
 */
public interface IBannerAd {
	public void onBannerClosed();

	public void onBannerResize(int finalWidth, int finalHeight);

	public void onBannerAdExpand(XAdView bannerAdView);
}
