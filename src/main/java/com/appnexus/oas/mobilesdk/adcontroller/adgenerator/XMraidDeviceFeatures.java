package com.appnexus.oas.mobilesdk.adcontroller.adgenerator;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;

/**
 * Which MRAID features this device offers to a creative: SMS and calls need telephony and an app
 * for them, the calendar an app that inserts events, storing pictures the storage permission, and
 * inline video a hardware accelerated WebView.
 */
public class XMraidDeviceFeatures {
	private final Context context;
	private final WebView webView;

	public XMraidDeviceFeatures(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	public boolean isSupported(XMraidConfiguration.FEATURES feature) {
		PackageManager pm = context.getPackageManager();
		switch (feature) {
		case SMS:
			return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
					&& handled(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
		case TEL:
			return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
					&& handled(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
		case CALENDAR:
			return handled(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI));
		case STORE_PICTURE:
			return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED;
		case INLINE_VIDEO:
			return webView.isHardwareAccelerated();
		default:
			return false;
		}
	}

	private boolean handled(Intent intent) {
		return intent.resolveActivity(context.getPackageManager()) != null;
	}
}
