/*
 * Stand-in for the AppNexus mobile SDK (com.appnexus.opensdk): see AdView.
 */
package com.appnexus.opensdk;

import android.content.Context;

/**
 * Settings are only stored; the SDK would reload the banner every autoRefreshInterval
 * milliseconds.
 */
public class BannerAdView extends AdView {
	private boolean shouldServePSAs;
	private boolean opensNativeBrowser;
	private int adWidth, adHeight;
	private int autoRefreshInterval;

	public BannerAdView(Context context) {
		super(context);
	}

	public void setShouldServePSAs(boolean shouldServePSAs) {
		this.shouldServePSAs = shouldServePSAs;
	}

	public void setOpensNativeBrowser(boolean opensNativeBrowser) {
		this.opensNativeBrowser = opensNativeBrowser;
	}

	public void setAdSize(int width, int height) {
		this.adWidth = width;
		this.adHeight = height;
	}

	public void setAutoRefreshInterval(int interval) {
		this.autoRefreshInterval = interval;
	}
}
