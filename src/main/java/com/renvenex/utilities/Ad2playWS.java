/*
 * Fetches the ad configuration JSON from the server chosen by Config.ENV and hands the parsed
 * Ad2play object to a registered listener. A lazily created shared instance runs each call on a
 * new thread. That thread installs a persistent cookie store as the process-wide cookie handler.
 * It then sends the query built by getURL with the configured timeouts and User-Agent and maps the
 * response with Jackson. Success and I/O failure are both reported through
 * OnWebServiceCompletionListener on that background thread.
 */
package com.renvenex.utilities;

import android.content.Context;
import android.util.Log;

import com.renvenex.utilities.json.Ad2play;
import com.renvenex.utilities.json.Playlist;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class Ad2playWS {

	private static Ad2playWS _instance = null;
	private static String THREAD_CALL = "JSON Retrieve";
	private OnWebServiceCompletionListener completionListener_;
	private Ad2play ad2play_;
	private ArrayList<Playlist> arrayPlaylist_ = null;

	public static Ad2playWS getInstance() {
		if (_instance == null) {
			_instance = new Ad2playWS();
		}
		return _instance;
	}

	/**
	 * The listener must be set before calling, since it is invoked without a null check, and its
	 * callbacks arrive off the main thread.
	 */
	public void call(final HashMap<String, String> params, final Context ctx) {

		Thread thread = new Thread(THREAD_CALL) {
			public void run() {
				try {

					java.net.CookieStore cookieStore = new PersistentCookieStore(ctx);
					CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
					CookieHandler.setDefault(cookieManager);

					URLConnection conn;
					URL url;

					url = new URL(getURL(params));
					conn = url.openConnection();

					conn.setConnectTimeout(Config.WS_CONNECT_TIMEOUT);
					conn.setReadTimeout(Config.WS_READ_TIMEOUT);
					conn.setRequestProperty("User-Agent", Config.getUA(ctx));
					conn.connect();

					ObjectMapper mapper = new ObjectMapper();
					// readValue consumes the whole stream; a JSON parse failure is an IOException
					// in Jackson and so reaches webServiceError.
					ad2play_ = mapper.readValue(conn.getInputStream(), Ad2play.class);

					completionListener_.webServiceCompletion(ad2play_);

					Thread.currentThread().interrupt();

				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.e(Config.TAG_WS, "MalformedURLException" + e.toString());
					completionListener_.webServiceError(e);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(Config.TAG_WS, "IOException" + e.toString());
					completionListener_.webServiceError(e);
				}
			}
		};
		thread.start();

	}

	public ArrayList<Playlist> findAll() {
		return arrayPlaylist_;
	}

	/**
	 * Example: params {id=7} give ENV + "preroll.json?id=7", with the substring removing the
	 * trailing "&"; parameters come in HashMap iteration order and values are appended as given.
	 */
	private String getURL(HashMap<String, String> params) {
		String url = Config.ENV + "preroll.json";

		if (!params.isEmpty()) {
			url += "?";
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url += entry.getKey() + "=" + entry.getValue() + "&";
			}
			return url.substring(0, url.length() - 1);
		} else
			return url;
	}

	public void setOnWebServiceCompletionListener(OnWebServiceCompletionListener listener) {
		completionListener_ = listener;
	}

	public interface OnWebServiceCompletionListener {

		public void webServiceCompletion(Ad2play ad2play_);

		public void webServiceError(IOException e);

	}

}
