package com.appnexus.oas.mobilesdk;

import android.content.Intent;

import com.appnexus.oas.mobilesdk.utilities.XConstant;

/**
 * Lets the app take over a click that would leave it (mail, SMS, call, store, calendar, app):
 * returning true means the app handled the intent and the SDK starts nothing.
 */
public interface IHandleClickToAction {
	public boolean shouldHandleClickToAction(XConstant.ACTION_TYPE actionType, Intent intent);
}
