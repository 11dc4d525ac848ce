/*
 * Stand-in for the AppNexus mobile SDK (com.appnexus.opensdk): see AdView.
 */
package com.appnexus.opensdk;

import android.content.Context;

public class InterstitialAdView extends AdView {
	public InterstitialAdView(Context context) {
		super(context);
	}

	/** Shows a loaded interstitial; as none is ever filled here, there is nothing to show. */
	public boolean show() {
		return false;
	}
}
