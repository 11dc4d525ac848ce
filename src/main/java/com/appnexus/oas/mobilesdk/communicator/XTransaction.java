package com.appnexus.oas.mobilesdk.communicator;

import com.appnexus.oas.mobilesdk.listeners.IHttpTransactionListener;
import com.appnexus.oas.mobilesdk.model.AdJsonModel;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One HTTP request of the SDK and, once XHttpConnectionManager has sent it, its response.
 * expectedResponseType tells how the body is read: 0 the ad server's JSON (response holds the
 * list of AdJsonModel under "response"), 1 the body as text under "response", anything else not
 * read (tracking). An error leaves its message under XConstant.SERVER_ERROR_MSG.
 */
public class XTransaction {
	public final int requestType;
	public final String method;
	/** The URL requested: the base URL with the uri and the query parameters, or the given URL. */
	public String url;
	public final int expectedResponseType;
	public final int retries;
	public final String userAgent;
	public final IHttpTransactionListener listener;
	public final AdJsonModel adJsonModel;
	/** URLs tried in turn when url cannot be reached, built like url from the given bases. */
	final List<String> fallbackUrls = new ArrayList<String>();
	public int responseCode;
	public HashMap<String, Object> response = new HashMap<String, Object>();

	/**
	 * An ad request: baseUrl + uri, with queryParams as its query.
	 */
	public XTransaction(int requestType, String method, String baseUrl, String url,
			int expectedResponseType, int retries, String[] baseURLAtLocation, String userAgent,
			IHttpTransactionListener listener, String queryParams, String uri) {
		this(requestType, method, url, expectedResponseType, retries, userAgent, listener, null);
		if (baseUrl != null) {
			this.url = buildUrl(baseUrl, uri, queryParams);
		}
		if (baseURLAtLocation != null) {
			for (String location : baseURLAtLocation) {
				if (!XUtility.isNullOrEmpty(location))
					fallbackUrls.add(buildUrl(location, uri, queryParams));
			}
		}
	}

	/**
	 * A request to a URL given whole (a redirect's file or a tracking pixel); adJsonModel is the
	 * ad it belongs to, if any.
	 */
	public XTransaction(int requestType, String method, String baseUrl, String url,
			String queryParams, int retries, int expectedResponseType, String[] baseURLAtLocation,
			String userAgent, IHttpTransactionListener listener, AdJsonModel adJsonModel) {
		this(requestType, method, url, expectedResponseType, retries, userAgent, listener, adJsonModel);
		if (baseUrl != null)
			this.url = buildUrl(baseUrl, null, queryParams);
	}

	private XTransaction(int requestType, String method, String url, int expectedResponseType,
			int retries, String userAgent, IHttpTransactionListener listener, AdJsonModel adJsonModel) {
		this.requestType = requestType;
		this.method = method;
		this.url = url;
		this.expectedResponseType = expectedResponseType;
		this.retries = retries;
		this.userAgent = userAgent;
		this.listener = listener;
		this.adJsonModel = adJsonModel;
	}

	private static String buildUrl(String base, String uri, String queryParams) {
		String result = base + (uri == null ? "" : uri);
		if (!XUtility.isNullOrEmpty(queryParams))
			result += (result.indexOf('?') < 0 ? "?" : "&") + queryParams;
		return result;
	}
}
