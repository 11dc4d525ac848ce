/*
 * Callbacks for MRAID requests that a creative's javascript makes, such as expanding, resizing,
 * closing, opening a URL or playing a video. Properties come as name/value pairs, and calendar
 * event fields come as a Bundle.
 */
package com.appnexus.oas.mobilesdk.listeners;

import android.os.Bundle;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Requests that an MRAID creative makes through the javascript interface.
 */
public interface IMRAIDStateListener {
	public void onExpandPropertiesSet(List<NameValuePair> expandProperties);

	public void onExpand(List<NameValuePair> properties);

	public void onClose();

	public void onResize(List<NameValuePair> properties);

	public void onLoaded();

	public void onOpen(String url);

	public void onPlayVideo(String url);

	public void onOrientationChange(List<NameValuePair> properties);

	public void onCalendarOpen(Bundle extras);

	public void onStorePicture(String url);

	public void onHTMLPageFinished(String htmlContent);
}
