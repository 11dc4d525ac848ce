package com.appnexus.oas.mobilesdk.listeners;

import com.appnexus.oas.mobilesdk.communicator.XTransaction;

/**
 * Gets a transaction back once its response (or its error) is in transaction.response.
 */
public interface IHttpTransactionListener {
	public void gotResponse(XTransaction transaction);
}
