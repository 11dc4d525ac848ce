/*
 * Runs each XTransaction on a thread of its own. execute tries the main URL and then each fallback
 * URL, each up to retries + 1 times, while send fills in the transaction's url, responseCode and
 * response. The listener's gotResponse is then called on that same thread. An I/O failure moves on
 * to the next attempt; a malformed URL, unparsable JSON, a runtime error or a non-success status
 * ends the request at once with an error entry. getBitmapFromURL downloads and decodes an image on
 * its own thread.
 */
package com.appnexus.oas.mobilesdk.communicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.appnexus.oas.mobilesdk.adcontroller.responseparser.XJSONResponseParser;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.appnexus.oas.mobilesdk.errorhandler.XErrorHandler;
import com.appnexus.oas.mobilesdk.listeners.IFileDownloadListener;
import com.appnexus.oas.mobilesdk.utilities.XConstant;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Sends the SDK's requests on a background thread and hands each transaction back to its
 * listener from that thread. An HTTP error status is mapped to its message and, like a failed
 * connection or an unreadable answer, recorded by XErrorHandler.
 */
public class XHttpConnectionManager {
	private static final String TAG = "XHttpConnectionManager";
	/**
	 * Connect and read timeouts in milliseconds, 15 s each.
	 */
	private static final int TIMEOUT = 15000;
	private final Context context;

	public XHttpConnectionManager(Context context) {
		this.context = context;
	}

	public void sendRequest(final XTransaction transaction, XAdSlotConfiguration configuration) {
		new Thread("XHttpConnectionManager") {
			@Override
			public void run() {
				execute(transaction);
				// Called after errors too; the listener finds them in transaction.response.
				if (transaction.listener != null)
					transaction.listener.gotResponse(transaction);
			}
		}.start();
	}

	public void getBitmapFromURL(final String url, final IFileDownloadListener listener) {
		new Thread("XHttpConnectionManager") {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// The stream is closed in every case. A decode that yields null, as for data that
				// is not an image, is reported like an I/O error.
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					XLogUtil.e(TAG, "getBitmapFromURL: " + e);
				}
				// Reported on the download thread, not the UI thread.
				if (bitmap != null)
					listener.onDownloadSucceeded(bitmap);
				else
					listener.onDownloadFailed(new XAdException(XConstant.STRING_BANNER_IMAGE_NULL));
			}
		}.start();
	}

	/** The message for an HTTP status that is not a success. */
	static String errorMessage(int responseCode) {
		// Example: 204 gives NO_ADS, and 500 or any code not listed gives INTERNAL_SERVER_ERROR.
		switch (responseCode) {
		case HttpURLConnection.HTTP_NO_CONTENT:
			return XConstant.NO_ADS;
		case HttpURLConnection.HTTP_BAD_REQUEST:
			return XConstant.BAD_REQUEST;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			return XConstant.UNAUTHORIZED;
		case HttpURLConnection.HTTP_FORBIDDEN:
			return XConstant.FORBIDDEN;
		case HttpURLConnection.HTTP_NOT_FOUND:
			return XConstant.NOT_FOUND;
		case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
			return XConstant.NOT_ACCEPATBLE;
		default:
			return XConstant.INTERNAL_SERVER_ERROR;
		}
	}

	private void execute(XTransaction transaction) {
		List<String> urls = new ArrayList<String>();
		urls.add(transaction.url);
		urls.addAll(transaction.fallbackUrls);
		IOException failure = null;
		for (String url : urls) {
			// retries counts extra attempts: with retries 2 each URL is tried three times, so one
			// fallback allows up to six sends.
			for (int attempt = 0; attempt <= transaction.retries; attempt++) {
				try {
					send(transaction, url);
					return;
				} catch (MalformedURLException e) {
					error(transaction, XConstant.EXP_MALFORMED_URL, 0);
					return;
				} catch (IOException e) {
					// Only the last I/O failure is kept, for the log.
					failure = e;
				} catch (JSONException e) {
					error(transaction, XConstant.EXP_JSON_PARSING, transaction.responseCode);
					return;
				} catch (RuntimeException e) {
					error(transaction, XConstant.EXP_GENERAL, 0);
					return;
				}
			}
		}
		// Reached once every attempt is used up without a return; failure holds the last I/O
		// error.
		XLogUtil.e(TAG, "sendRequest: " + failure);
		error(transaction, XConstant.EXP_IO, 0);
	}

	private void send(XTransaction transaction, String url) throws IOException, JSONException {
		XLogUtil.d(TAG, transaction.method + " " + url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(transaction.method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (transaction.userAgent != null)
				connection.setRequestProperty(XConstant.USER_AGENT_HEADER_NAME, transaction.userAgent);
			int code = connection.getResponseCode();
			// Set before the status check, so an error still records which URL answered and with
			// what code.
			transaction.url = url;
			transaction.responseCode = code;
			// Statuses outside 2xx, and 204, are errors. send then returns normally, so execute
			// does not retry them.
			if (code < 200 || code >= 300 || code == HttpURLConnection.HTTP_NO_CONTENT) {
				error(transaction, errorMessage(code), code);
				return;
			}
			try (InputStream in = connection.getInputStream()) {
				// Type 0 replaces the whole response map with the parser's result, while type 1
				// adds to the existing map.
				if (transaction.expectedResponseType == 0) {
					transaction.response = XJSONResponseParser.getInstance().parse(in, connection.getContentLength());
				} else if (transaction.expectedResponseType == 1) {
					transaction.response.put("response", XJSONResponseParser.getStringFromInputStream(in));
				}
			}
		} finally {
			// Runs on the error return and on thrown exceptions too.
			connection.disconnect();
		}
	}

	/**
	 * Stores the message and code in the transaction for its listener and passes them to a new
	 * XErrorHandler.
	 */
	private void error(XTransaction transaction, String message, int code) {
		transaction.response.put(XConstant.SERVER_ERROR_MSG, message);
		transaction.response.put(XConstant.RESPONSE_CODE, code);
		new XErrorHandler().onAdError(context, message, code);
	}
}
