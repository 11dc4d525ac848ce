/*
 * Checked exception whose constructors each pass the message and/or cause straight to Exception.
 */
package com.appnexus.oas.mobilesdk.errorhandler;

public class XAdException extends Exception {

	private static final long serialVersionUID = 1L;

	public XAdException() {
	}

	public XAdException(String detailMessage) {
		super(detailMessage);
	}

	public XAdException(Throwable throwable) {
		super(throwable);
	}

	public XAdException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
