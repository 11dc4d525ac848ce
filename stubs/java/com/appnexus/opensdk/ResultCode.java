/*
 * Stand-in for the AppNexus mobile SDK (com.appnexus.opensdk): see AdView.
 */
package com.appnexus.opensdk;

/** Why an ad request failed. */
public enum ResultCode {
	UNABLE_TO_FILL
}
