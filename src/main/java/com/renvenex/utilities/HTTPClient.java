/*
 * Makes fire-and-forget GET requests on background threads, keeps cookies in a persistent store
 * and logs the response body. The first getInstance call creates the shared instance, whose
 * constructor sets a PersistentCookieStore-backed manager that accepts all cookies as the
 * process-wide default. Later calls return that instance and ignore their context.
 */
package com.renvenex.utilities;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTPClient {

	private static HTTPClient instance;
	private Context context;

	private HTTPClient(Context context) {
		this.context = context;
		CookieManager cookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
	}

	public static HTTPClient getInstance(Context context) {
		if (instance == null) {
			instance = new HTTPClient(context);
		}
		return instance;
	}

	public void call(final String url) {

		Thread thread = new Thread() {

			public void run() {
				URL uri;
				HttpURLConnection connection = null;
				BufferedReader r = null;
				try {

					Log.i(Config.TAG_CLIENT, "HTTP");

					// CookieSyncManager.getInstance throws IllegalStateException unless
					// CookieSyncManager.createInstance ran earlier in the process; WebView cookies
					// are synced before and after the request.
					CookieSyncManager.getInstance().sync();

					uri = new URL(url);
					connection = (HttpURLConnection) uri.openConnection();
					// Sends a fixed User-Agent rather than the one from Config.getUA.
					connection.setRequestProperty("User-Agent", "Ad2play/2");
					connection.connect();

					CookieSyncManager.getInstance().sync();

					BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
					r = new BufferedReader(new InputStreamReader(in));
					StringBuilder total = new StringBuilder();
					String line;
					// Lines are joined without separators, so the logged body loses its line
					// breaks.
					while ((line = r.readLine()) != null) {
						total.append(line);
					}
					Log.i(Config.TAG_CLIENT, total.toString());

				} catch (MalformedURLException e) {
					Log.e(Config.TAG_CLIENT, "MalformedURLException");
				} catch (IOException e) {
					Log.e(Config.TAG_CLIENT, "IOException");
				} finally {
					if (r != null) {
						try {
							r.close();
						} catch (IOException e) {
							Log.e(Config.TAG_CLIENT, "IOException");
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		};
		thread.start();
	}

}
