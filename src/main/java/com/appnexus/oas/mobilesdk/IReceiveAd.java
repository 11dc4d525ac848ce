package com.appnexus.oas.mobilesdk;

import android.view.View;
import android.webkit.WebView;

import com.appnexus.oas.mobilesdk.errorhandler.XAdException;

/**
 * Receives the outcome of an ad request: the ad view once it is built, the question whether it may
 * be displayed now (markup is the page content of an HTML ad, null for an image ad), or the failure.
 */
public interface IReceiveAd {
	public void xAdLoaded(View adView);

	public boolean xAdShouldDisplay(View adView, WebView adWebView, String markup);

	public void xAdFailed(View adView, XAdException exception);
}
