/*
 * Forwards the screen-off and screen-on broadcasts to an IHibernationListener. XAdView registers
 * it for both actions to stop and restart its refresh timer.
 */
package com.appnexus.oas.mobilesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appnexus.oas.mobilesdk.listeners.IHibernationListener;

/**
 * Passes the screen turning off and on to its listener.
 */
public class HibernationBroadcast extends BroadcastReceiver {
	private final IHibernationListener listener;

	public HibernationBroadcast(IHibernationListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			listener.onScreenDisplayOff();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			listener.onScreenDisplayOn();
		}
	}
}
