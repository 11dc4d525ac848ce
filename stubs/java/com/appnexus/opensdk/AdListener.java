/*
 * Stand-in for the AppNexus mobile SDK (com.appnexus.opensdk), which no registry here serves: only
 * the members that the OAS SDK's MediationAdManager calls. See AdView.
 */
package com.appnexus.opensdk;

/** What an ad view reports about its ad. */
public interface AdListener {
	void onAdRequestFailed(AdView adView, ResultCode resultCode);

	void onAdLoaded(AdView adView);

	void onAdExpanded(AdView adView);

	void onAdCollapsed(AdView adView);

	void onAdClicked(AdView adView);
}
