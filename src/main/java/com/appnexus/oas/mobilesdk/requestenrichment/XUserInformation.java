package com.appnexus.oas.mobilesdk.requestenrichment;

/**
 * The Class XUserInformation.
 */
public class XUserInformation {
}
