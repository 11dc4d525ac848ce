/*
 * Stand-in for the AppNexus mobile SDK (com.appnexus.opensdk), which no registry here serves: only
 * the members that the OAS SDK's MediationAdManager calls. The mediated ad network is an ad service
 * that is not rebuilt: an ad view keeps its settings, and a request is answered "unable to fill",
 * as the network answers when it has no ad for the placement.
 */
package com.appnexus.opensdk;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** The common part of banner and interstitial views. */
public abstract class AdView extends FrameLayout {
	public enum GENDER {
		UNKNOWN, MALE, FEMALE
	}

	private String placementID;
	private AdListener adListener;
	private String age;
	private GENDER gender = GENDER.UNKNOWN;
	private final List<String[]> customKeywords = new ArrayList<String[]>();

	AdView(Context context) {
		super(context);
	}

	public void setPlacementID(String placementID) {
		this.placementID = placementID;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setGender(GENDER gender) {
		this.gender = gender;
	}

	public void addCustomKeywords(String key, String value) {
		customKeywords.add(new String[] { key, value });
	}

	/** Requests an ad for the placement; no network is reachable here, so none is filled. */
	public boolean loadAd() {
		if (adListener != null)
			adListener.onAdRequestFailed(this, ResultCode.UNABLE_TO_FILL);
		return false;
	}

	public void destroy() {
		adListener = null;
		removeAllViews();
	}
}
