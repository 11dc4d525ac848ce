/*
 * Sends GET requests to tracking URLs. pingOnBackgroundThread filters a list and calls trackURL
 * for each usable entry. trackURL builds a transaction carrying the device user agent and hands
 * it, with the stored slot configuration, to a new connection manager; no response is examined
 * here.
 */
package com.appnexus.oas.mobilesdk.tracker;

import android.content.Context;

import com.appnexus.oas.mobilesdk.communicator.XHttpConnectionManager;
import com.appnexus.oas.mobilesdk.communicator.XTransaction;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.util.List;

public class XAdTracker {

	XAdSlotConfiguration xAdSlotConfiguration;
	private String TAG=getClass().getSimpleName();
	public XAdTracker(XAdSlotConfiguration xAdSlotConfiguration){
		this.xAdSlotConfiguration=xAdSlotConfiguration;
		
	}
	
	
	
	public void trackURL(String url,Context context) {

		XTransaction transaction = new XTransaction(0, "GET",
				null, url, null, 3, -1,
				null, XUtility.getUserAgent(context), null, null);
		
		new XHttpConnectionManager(context).sendRequest(transaction,xAdSlotConfiguration);

	}

	


	public void pingOnBackgroundThread(List<String> urls,Context context) {

		// A null list returns before the loop; inside it, null, empty and whitespace-only entries
		// are skipped.
		if (urls == null) {
			return;
		}

		for (String url : urls) {
			if (url != null && url.trim().length() > 0) {
				XLogUtil.v(TAG, "Tracking URL: " + url);
				trackURL(url,context);
			}
		}

	}

}
