package com.appnexus.oas.mobilesdk.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the SDK's views and managers.
 */
public class XUtility {
	private static final String TAG = "XUtility";

	/** Texts of the SDK's own dialogs, by key. */
	private static final Map<String, String> LOCAL = new HashMap<String, String>();
	static {
		LOCAL.put("STRING_ACTION_POPUP_MSG", "Save this picture to your device?");
		LOCAL.put("STRING_YES_BTN", "Yes");
		LOCAL.put("STRING_NO_BTN", "No");
	}

	/** A size in dp as pixels of this display. */
	public static int getSizeInDP(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** A size in pixels of this display as dp. */
	public static int getExpandedSizeInDP(Context context, int pixels) {
		return Math.round(pixels / context.getResources().getDisplayMetrics().density);
	}

	/** The text of one of the SDK's dialogs; an unknown key is returned as it is. */
	public static String getLocal(String key) {
		String text = LOCAL.get(key);
		return text == null ? key : text;
	}

	/** The browser's user agent, sent with every request of the SDK. */
	public static String getUserAgent(Context context) {
		try {
			return WebSettings.getDefaultUserAgent(context);
		} catch (RuntimeException e) {
			return System.getProperty("http.agent");
		}
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static void evaluateJavascript(WebView webView, String script) {
		webView.evaluateJavascript(script, null);
	}

	/**
	 * Copies a text resource of the SDK's jar (resourcePath, e.g. "/script/mraid.js") to the app's
	 * files under fileName, so that a WebView can load it from a file:// URL. Returns the file's
	 * path, or null when the resource cannot be copied.
	 */
	public static String copyTextFromJarIntoAssetDir(Context context, String fileName, String resourcePath) {
		File file = new File(context.getFilesDir(), fileName);
		InputStream resource = XUtility.class.getResourceAsStream(resourcePath);
		if (resource == null)
			return null;
		try (InputStream in = resource; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return file.getAbsolutePath();
		} catch (Exception e) {
			XLogUtil.e(TAG, "copyTextFromJarIntoAssetDir: " + e.getMessage());
			return null;
		}
	}

	/** Downloads the picture at the given URL and saves it in the device's pictures. */
	public static class StorePicture extends AsyncTask<String, Void, String> {
		private final Context context;

		public StorePicture(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... urls) {
			try (InputStream in = new URL(urls[0]).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null)
					return null;
				String title = urls[0].substring(urls[0].lastIndexOf('/') + 1);
				return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
			} catch (Exception e) {
				XLogUtil.e(TAG, "StorePicture: " + e.getMessage());
				return null;
			}
		}
	}
}
