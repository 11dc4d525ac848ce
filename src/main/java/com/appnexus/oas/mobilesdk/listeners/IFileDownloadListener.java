/*
 * XHttpConnectionManager.getBitmapFromURL calls one of these on its download thread, with the
 * decoded image or the failure.
 */
package com.appnexus.oas.mobilesdk.listeners;

import android.graphics.Bitmap;

import com.appnexus.oas.mobilesdk.errorhandler.XAdException;

/**
 * Outcome of an image download.
 */
public interface IFileDownloadListener {
	public void onDownloadSucceeded(Bitmap bitmap);

	public void onDownloadFailed(XAdException exception);
}
