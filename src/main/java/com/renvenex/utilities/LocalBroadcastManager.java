package com.renvenex.utilities;

import android.content.Context;
import android.content.Intent;

/**
 * The SDK's in-process broadcasts (the player's tracking events), handed on to AndroidX's
 * LocalBroadcastManager, on which Ad2playTracking registers its receiver.
 */
public class LocalBroadcastManager {

	private static LocalBroadcastManager instance;
	private final androidx.localbroadcastmanager.content.LocalBroadcastManager manager;

	private LocalBroadcastManager(Context context) {
		manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalBroadcastManager(context.getApplicationContext());
		}
		return instance;
	}

	/** Delivers the intent to the matching receivers before returning. */
	public void sendBroadcastSync(Intent intent) {
		manager.sendBroadcastSync(intent);
	}
}
