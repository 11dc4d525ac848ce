/*
 * Fetches a banner ad description as JSON for a given sitepage, picks one source that suits the
 * screen orientation, and shows it either as a bitmap in an ImageView or as a page in a WebView,
 * with a close button on top. sitepage() starts RetrieveConfig in the background, and its
 * onPostExecute stores the config, fires impression tracking, chooses the candidate and calls
 * load(). load() either loads the WebView or starts RetrieveImage, and both paths end by calling
 * the ad-loaded listener, whose default makes the view visible and calls countdown() to start the
 * duration and skip-offset timers. Tracker requests each URL in a JSON array, and track() feeds it
 * the array for a named event under "tracking". The view stays GONE until an ad has loaded and is
 * hidden again by the default finished listener.
 */
package com.renvenex.banner;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvenex.utilities.Config;
import com.renvenex.utilities.PersistentCookieStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ad2playBannerView extends RelativeLayout {
	
	/**
	 * Read only in init when the close button is built, so changing it affects views constructed
	 * afterwards, not existing ones.
	 */
	public static int closeResource = android.R.drawable.ic_notification_clear_all;
	private Context context = null;
	/**
	 * Self reference used by the inner listener classes to toggle the banner's visibility.
	 */
	private Ad2playBannerView banner = null;
	/**
	 * Whole server response; stays null until RetrieveConfig parses one, and countdown, track and
	 * the image click all read it.
	 */
	private JSONObject config = null;
	/**
	 * The entry of "sources" chosen in RetrieveConfig.onPostExecute; load and onLayout read its
	 * "type", "url" and "height".
	 */
	private JSONObject candidate = null;
	private ImageView imageView = null;
	private WebView webView = null;
	private ImageView close = null;
	/**
	 * Created in countdown; cancelled by a close click or the first web view touch so it cannot
	 * report the end a second time.
	 */
	CountDownTimer durationTimer;
	CountDownTimer skipoffsetTimer;

	
	// Listeners
	private OnReceivedAdsListener receivedAdsListener;
	private OnLoadingAdListener loadingAdListener;
	private OnAdLoadedListener adLoadedListener;
	private OnAdFinishedListener adFinishedListener;
	private OnBrowserListener browserListener;
	private OnErrorListener errorListener;
	
	public Ad2playBannerView(Context context) {
        super(context);
        init(context);
    }

    public Ad2playBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Ad2playBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Children are added as image, web view, then close, so the close button is drawn above both
     * ad views.
     */
    private void init(Context context){
    	this.banner = this;
    	this.context = context;
    	
    	// Stays hidden until an ad-loaded listener makes it visible; the default one does.
    	this.setVisibility(View.GONE);
    	
    	imageView = new ImageView(context);
    	imageView.setOnClickListener(new OnClickImageViewListener());
    	android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
    			android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView.setLayoutParams(params);
    	this.addView(imageView);
    	
    	webView = new WebView(context);
    	webView.setVisibility(View.GONE);
    	webView.setOnTouchListener(new OnTouchWebViewListener());
    	webView.getSettings().setJavaScriptEnabled(true);
    	
    	this.addView(webView);
    	
    	close = new ImageView(context);
    	close.setVisibility(View.GONE);
    	close.setImageResource(closeResource);
    	close.setOnClickListener(new OnClickCloseListener());
    	params = new android.widget.RelativeLayout.LayoutParams(
    			android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// Pinned to the right edge of the banner; onLayout moves it onto the image's right edge
    	// for image ads.
    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	close.setLayoutParams(params);
    	this.addView(close);
    	
    	// Default listeners
    	this.setOnAdLoadedListener(new DefaultOnAdLoadedListener());
    	this.setOnAdFinishedListener(new DefaultOnAdFinishedListener());
	}
    
    /********************
     * Listener Classes *
     ********************/
    
    private class DefaultOnAdLoadedListener implements OnAdLoadedListener {
		@Override
		public void OnAdLoaded() {
			banner.setVisibility(View.VISIBLE);
			countdown();
		}
    }

    private class DefaultOnAdFinishedListener implements OnAdFinishedListener {
		@Override
		public void OnAdFinished(boolean complete) {
			banner.setVisibility(View.GONE);
		}
    }
    
    private class OnClickCloseListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Reports a complete finish first, then sends the "skip" tracking URLs.
			if(durationTimer != null)
				durationTimer.cancel();
			
			if(adFinishedListener != null)
				adFinishedListener.OnAdFinished(true);
			
			track("skip");
		}
	}
    
    private class OnTouchWebViewListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The first touch counts as engagement: both timers stop and the close button shows at
			// once instead of waiting for the skip offset.
			if(durationTimer != null)
				durationTimer.cancel();
			
			if(skipoffsetTimer != null){
				skipoffsetTimer.cancel();
				close.setVisibility(View.VISIBLE);
			}
			
			// Removing the listener means only the first touch does this; returning false lets the
			// WebView handle the touch as usual.
			webView.setOnTouchListener(null);
			v.performClick();
			return false;
		}
	}
    
    private class OnClickImageViewListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The click target comes from the top-level config, not from the candidate; a
				// missing key goes to the error listener and no browser is opened.
				String clickthrough = config.getString("clickthrough");
				if(browserListener != null)
					browserListener.OnBrowser();
				
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickthrough)));
			} catch (JSONException e) {
				if(errorListener != null)
					errorListener.OnError(e);
			}
		}
    }
    
    /******************
     * Inner classes  *
     ******************/
    
    // Retrieve config
 	private class RetrieveConfig extends AsyncTask<String, Void, Void> {
 		/**
 		 * Set on the worker thread; stays null after any network or parse failure, so
 		 * onPostExecute then does nothing.
 		 */
 		private JSONObject fetched = null;

 		@Override
 		protected Void doInBackground(String... args) {

 			String sitepage = args[0];
 			try {
 				
 				// CookieHandler.setDefault is process-wide, so every URLConnection in the app
 				// shares this persistent store afterwards.
 				CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL));
 				
 				URL url = new URL(Config.ENV + "banner.json?sitepage=" + sitepage);
 				URLConnection connection = url.openConnection();
     			connection.setConnectTimeout(Config.WS_CONNECT_TIMEOUT);
     			connection.setReadTimeout(Config.WS_READ_TIMEOUT);
     			connection.setRequestProperty("User-Agent", Config.getUA(context));
 				connection.connect();

 				// Read the input stream into a String
 				InputStream inputStream = connection.getInputStream();
 				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
 				StringBuilder buffer = new StringBuilder();
 				String line;
 				try {
 					// readLine drops line breaks, so the lines are joined with no separator, which
 					// JSON parsing tolerates.
 					while ((line = reader.readLine()) != null) {
 						buffer.append(line);
 					}
 				} finally {
 					reader.close();
 				}
 				try{
 					fetched = new JSONObject(buffer.toString());
 				} catch (JSONException e) {
 					// Runs on the background thread, so error listeners can be called off the UI
 					// thread.
 					if(errorListener != null)
 						errorListener.OnError(e);
 				}
 			} catch (MalformedURLException e) {
 				if(errorListener != null)
					errorListener.OnError(e);
 			} catch (IOException e) {
 				if(errorListener != null)
					errorListener.OnError(e);
 			}

 			return null;
 		}

 		@Override
 		protected void onPostExecute(Void result) {
 			super.onPostExecute(result);
 			if(fetched != null){
 				config = fetched;
 				// An empty object means no ad: the finished listener gets false and no impression
 				// is tracked.
 				if(config.length() == 0){
 					if(adFinishedListener != null)
 						adFinishedListener.OnAdFinished(false);
 					
 					return;
 				}
 				try {
 					// Impressions are sent before a source is chosen; a missing "impression" array
 					// is ignored.
 					new Tracker().execute(new JSONArray[]{ config.getJSONArray("impression") });
 				} catch (JSONException e) {}
 				try {
 					JSONArray sources = config.getJSONArray("sources");
 					int size = sources.length();
 					String orientation = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape" );
 					// Images are compared on the side that runs along the screen's long axis:
 					// height in portrait, width in landscape.
 					String dimension = (orientation.equals("portrait") ? "height" : "width" );
 					
 					candidate = null;
 					for(int i = 0; i < size; i++){
 						JSONObject item = sources.getJSONObject(i);
 						String type = item.getString("type");
 						String o = (item.has("orientation") ? item.getString("orientation") : null);
 						
 						// The first HTML source wins at once, even over image candidates found
 						// earlier.
 						if(type.equals("text/html")){
 							// HTML ad
 							candidate = item;
 							break;
 						}else if(type.startsWith("image/")){
 							if(o == null && item.has("width") && item.has("height")){
 								// Orientation is inferred from size: 320x480 gives portrait, while
 								// 480x320 and a square 300x300 both give landscape.
 								o = (item.getLong("width") < item.getLong("height") ? "portrait" : "landscape");
 							}
 							if(o != null && o.equals(orientation)){
 								if(candidate == null)
 	 								candidate = item;
 								else{
 									// Keeps the larger image along that side, with ties keeping
 									// the earlier one; in portrait, heights 50 then 100 give the
 									// 100 entry.
 									candidate = (item.getLong(dimension) > candidate.getLong(dimension) ? item : candidate);
 								}
 							}
 						}
 					}
 					// No candidates: default first one
 					if(candidate == null)
 						candidate = sources.getJSONObject(0);
 					if(receivedAdsListener != null)
 						receivedAdsListener.OnReceivedAds();
 					// Display it
 					load();
 				} catch (JSONException e) {
 					if(errorListener != null)
						errorListener.OnError(e);
 				}
 			}
 			cancel(true);
 		}

 	}
 	
 	// Retrieve image
 	private class RetrieveImage extends AsyncTask<String, Void, Bitmap> {

 		/**
 		 * When the request fails the bitmap stays null, and onPostExecute still sets it and still
 		 * reports the ad as loaded.
 		 */
 		protected Bitmap doInBackground(String ... url) {
 			Bitmap bitmap = null;
 			try {
 				InputStream in = new URL(url[0]).openConnection().getInputStream();
 				bitmap = BitmapFactory.decodeStream(in);
 				in.close();
 			} catch (IOException e) {
 				if(errorListener != null)
					errorListener.OnError(e);
 			}
 			return bitmap;
 		}

 		protected void onPostExecute(Bitmap result) {
 			super.onPostExecute(result);
 			imageView.setImageBitmap(result);
 			
 			if(adLoadedListener != null)
 				adLoadedListener.OnAdLoaded();
 		}
 	}
 	
 	// Tracker
 	private class Tracker extends AsyncTask<JSONArray, Void, Void> {
 		@Override
 		protected Void doInBackground(JSONArray... array) {
 			// A null array, as when a tracking key is absent, sends nothing.
 			if(array[0] == null)
 				return null;
 			
 			CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL));
 			
 			int size = array[0].length();
 			URLConnection urlConn;
 			for(int i = 0; i < size; i++){
 				try {
 			        urlConn = new URL(array[0].getString(i)).openConnection();
 			        //setUserAgent
 	 				urlConn.setRequestProperty("User-Agent", Config.getUA(context));
 			        // Asking for the content length forces the request out; the body is closed
 			        // unread and any failure just moves on to the next URL without reporting.
 			        urlConn.getContentLength();
 			        urlConn.getInputStream().close();
 				} catch (JSONException | IOException e) {
 					continue;
 				}
 			}
 			return null;
 		}
 	}
 	
    /*******************
     * Public methods  *
     *******************/
    
    public void countdown(){
    	// Does nothing before a config has arrived.
    	if(config == null)
    		return;
    	
		try {
			// Track
			this.track("creativeView");
			
			// Seconds become milliseconds, so a duration of 15 gives 15000 ms; a missing
			// "duration" throws before either timer starts.
			durationTimer = new CountDownTimer(config.getLong("duration")*1000, 1000) {
	            public void onTick(long millisUntilFinished) {
	            }
	
	            public void onFinish() {
	            	if(adFinishedListener != null)
						adFinishedListener.OnAdFinished(true);
	            }
	         }.start();
	      // If "skipoffset" is missing, the duration timer is already running but the close button
	      // is never shown by a timer.
	      skipoffsetTimer = new CountDownTimer(config.getLong("skipoffset")*1000, 1000) {
	            public void onTick(long millisUntilFinished) {
	            }
	
	            public void onFinish() {
	            	close.setVisibility(View.VISIBLE);
	            }
	         }.start();
		} catch (JSONException e) {
			if(errorListener != null)
				errorListener.OnError(e);
		}
    }
    
    /**
     * Types that are neither HTML nor image are skipped, so after the loading callback no loaded
     * callback follows.
     */
    private void load(){
    	
    	if(loadingAdListener != null)
			loadingAdListener.OnLoadingAd();
		
		
		try {
			String url = candidate.getString("url");
	    	String type = candidate.getString("type");
	    	
			if(type.equals("text/html")){
				webView.setWebViewClient(new WebViewClient(){
					// onPageFinished can fire more than once for a page, so this flag lets the
					// loaded listener run only once per load.
					private boolean shown = false;
					
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						if(adLoadedListener != null && !shown){
							shown = true;
							adLoadedListener.OnAdLoaded();
						}
					}
				});
				webView.loadUrl(url);
				// Full width, with the height taken from the candidate or 60 when absent, in
				// layout-parameter pixels.
				webView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(candidate.has("height") ? candidate.getInt("height") : 60)));
				webView.setVisibility(View.VISIBLE);
				
			}else{
				if(type.startsWith("image/"))
					new RetrieveImage().execute(url);
			}
		} catch (JSONException e) {
			if(errorListener != null)
				errorListener.OnError(e);
		}
    }
    
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		try {
			// Shifts the close button left by the image's left offset: in a 1080-wide banner with
			// a 320-wide centred image (left 380), a close at 1032..1080 moves to 652..700, ending
			// at the image's right edge.
			if(candidate != null && candidate.getString("type").startsWith("image/"))
				close.layout(close.getLeft() - imageView.getLeft(), close.getTop(), 
						close.getRight() - imageView.getLeft(), close.getBottom());
		} catch (JSONException e) {}
	}
    
    /***************************
     * Set Listeners  *
     ***************************/
    
    public void setOnReceivedAdsListener(OnReceivedAdsListener listener) {
 		this.receivedAdsListener = listener;
 	}
    
    public void setOnLoadingAdListener(OnLoadingAdListener listener){
    	this.loadingAdListener = listener;
    }
    
 	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
 		this.adLoadedListener = listener;
 	}


 	/**
 	 * Replacing this listener also removes the default that hides the banner.
 	 */
 	public void setOnAdFinishedListener(OnAdFinishedListener listener) {
 		this.adFinishedListener = listener;
 	}
 	
 	public void setOnBrowserListener(OnBrowserListener listener) {
 		this.browserListener = listener;
 	}
 	
 	public void setOnErrorListener(OnErrorListener listener) {
 		this.errorListener = listener;
 	}
 	
 	/**********************
     * Listener Interface *
     **********************/
 	
 	public interface OnReceivedAdsListener {
 		public void OnReceivedAds();
 	}
 	
 	public interface OnLoadingAdListener {
 		public void OnLoadingAd();
 	}
 	
 	public interface OnAdLoadedListener {
 		public void OnAdLoaded();
 	}
 	
 	public interface OnAdFinishedListener {
 		/**
 		 * complete is true when the duration timer ends or close is tapped, and false when the
 		 * server returned an empty config.
 		 */
 		public void OnAdFinished(boolean complete);
 	}
 	
 	public interface OnBrowserListener {
 		public void OnBrowser();
 	}
 	
 	public interface OnErrorListener {
 		/**
 		 * May be called from a background thread during fetching or from the UI thread.
 		 */
 		public void OnError(Exception e);
 	}
 	/**
	 * Public methods
	 * */
	public void sitepage(String sitepage){
		// Get banner config
		new RetrieveConfig().execute(sitepage);
	}
	
	/**
	 * Private methods
	 * */
	private void track(String event){
		try {
			new Tracker().execute(new JSONArray[]{ config.getJSONObject("tracking").getJSONArray(event) });
		} catch (JSONException e) {
			if(errorListener != null)
				errorListener.OnError(e);
		}
	}
    
}
