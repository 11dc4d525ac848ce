/*
 * Shows a full-screen interstitial ad. onCreate builds a layout with a hidden WebView, ImageView
 * and close button, then starts RetrievePlaylist, which downloads and parses the ad description in
 * the background. Its onPostExecute stores the clickthrough target and creates two countdown
 * timers: the skip-offset timer reveals the close button, and the duration timer closes the
 * activity. It then picks a path from the first source's MIME type: load the page into the
 * WebView, or hand off to RetrieveImage to download a bitmap. LaunchTrack fetches the impression
 * URLs, the static listener gets lifecycle callbacks, and the result is RESULT_OK on close or
 * timeout and RESULT_CANCELED when nothing can be shown.
 */
package com.renvenex.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvenex.utilities.Ad2playInterstitialStateListener;
import com.renvenex.utilities.Config;
import com.renvenex.utilities.PersistentCookieStore;
import com.renvenex.utilities.json.Interstitiel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class Ad2playInterstitialActivity extends Activity {
	
	/**
	 * Intent extra key for the sitepage identifier, which is appended as a query parameter to the
	 * ad request URL.
	 */
	public static final String URL_SITEPAGE = "sitepage";
	/**
	 * Intent extra key for an optional drawable resource id for the close button; absent or 0
	 * gives a plain text "x" button instead.
	 */
	public static final String RESSOURCE_BUTTON_CLOSE = "ressource";
	
    private RelativeLayout rootLayout;
	private String urlSitepage;
	private RetrievePlaylist retrieveData;
	private RetrieveImage retrieveImage;
	private WebView webview;
	private ImageView imgview;
	private Button buttonClose;
	private String clickthrough;
	/**
	 * Values for clickthroughBrowser; its initial 0 matches neither, so an image touch with no
	 * parsed target opens nothing.
	 */
	private final int CLICKTHROUGH_INSIDE = 1;
	private final int CLICKTHROUGH_OUTSIDE = 2;
	private int ressourceButton = 0;
	private int clickthroughBrowser = 0;
	/**
	 * Set after the first image touch, so the clickthrough is followed at most once and later
	 * touches fall through to performClick.
	 */
	private boolean alreadyTouch = Boolean.FALSE;
	/**
	 * Guards the duration timer against a second cancel once a WebView touch or an inside
	 * clickthrough has stopped the automatic close.
	 */
	private boolean timerCanceled = Boolean.FALSE;
	private boolean stillDurationOK = Boolean.TRUE;
	/**
	 * Written on RetrieveImage's background thread and read in its onPostExecute; null there means
	 * the download or decode produced no image.
	 */
	private Bitmap bmp;
	private Ad2playCountdownTimer timerSkipOffset;
	private Ad2playCountdownTimer timerDuration;
	/**
	 * Parsed ad, assigned on RetrievePlaylist's background thread; LaunchTrack's marker path
	 * replaces its impression list.
	 */
	private Interstitiel interstitial;
	private LaunchTrack launchTrackImpression;
	/**
	 * Millisecond timeouts (10 s) applied to each impression tracking request.
	 */
	private static final int kConnectionTimeout = 10000;
	private static final int kSocketTimeout = 10000;
	/**
	 * Static, so it is shared by every instance and must be set before launch; every call site
	 * checks it for null.
	 */
	public static Ad2playInterstitialStateListener listener;
	public Context ctx;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
		        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
		rootLayout = new RelativeLayout(this);
        rootLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
		webview = new WebView(this);
		imgview = new ImageView(this);
		buttonClose = new Button(this);
		clickthrough = "";		
		// The launching intent must carry an extras bundle, since getExtras() is dereferenced
		// directly.
		urlSitepage = getIntent().getExtras().getString(URL_SITEPAGE);
		ressourceButton = getIntent().getExtras().getInt(RESSOURCE_BUTTON_CLOSE,0);
		retrieveData = new RetrievePlaylist();
		webview.getSettings().setJavaScriptEnabled(true);
		
		// Allow media autoplay without a user gesture, looked up reflectively for older SDKs
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			// Any failure of the reflective lookup or call is swallowed, leaving the WebView's
			// default gesture requirement in place.
			try {
				Method method = webview.getSettings().getClass().getMethod("setMediaPlaybackRequiresUserGesture", boolean.class);
				method.invoke(webview.getSettings(),false);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {}
		}
		
        // Kept so the background task can build the persistent cookie store and user agent from
        // it.
        ctx = this;
        
        ViewGroup.LayoutParams layoutWebView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams layoutImgView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Size and margins are raw pixels, not density-independent units; the rule and the root
        // gravity pin the button to the top right.
        RelativeLayout.LayoutParams layoutButtonClose = new RelativeLayout.LayoutParams(70,70);
        layoutButtonClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutButtonClose.setMargins(10, 10, 10, 10);
        if(ressourceButton != 0){
        	buttonClose.setBackgroundResource(ressourceButton);
        }else{
        	buttonClose.setText("x");
        	buttonClose.setTextColor(Color.BLACK);
        	buttonClose.setTypeface(Typeface.DEFAULT_BOLD);
        	buttonClose.setTextSize(14);
        	// Resource 0 removes the default button background, so only the black "x" shows.
        	buttonClose.setBackgroundResource(0);
        }
        
        buttonClose.setOnClickListener(new OnButtonClickListener());
        // All three views start hidden; the playlist result decides which content view appears,
        // and the close button only appears when the skip-offset timer ends.
        buttonClose.setVisibility(View.GONE);
        webview.setVisibility(View.GONE);
        imgview.setVisibility(View.GONE);
		// Add order sets drawing order, so the button added last stays above both content views.
		rootLayout.addView(webview,layoutWebView);
        rootLayout.addView(imgview,layoutImgView);
        rootLayout.addView(buttonClose,layoutButtonClose);
		setContentView(rootLayout);
		
		// The fetch starts last; its result is handled on the main thread in onPostExecute.
		retrieveData.execute(urlSitepage);
		
	}
	
	@Override
	protected void onDestroy() {
		// The timers stay null until the playlist arrives, so both checks matter when the activity
		// closes early; cancelling keeps the duration timer from calling finish later.
		if(timerSkipOffset!=null)
			timerSkipOffset.cancel();
		if(timerDuration!=null)
			timerDuration.cancel();
		super.onDestroy();
	}
	
	/**
	 * Returns true to consume the first touch and false for later ones, after forwarding them to
	 * performClick; with an empty clickthrough the first touch only sets alreadyTouch.
	 */
	public class OnImageviewTouchListener implements Button.OnTouchListener{

		public boolean onTouch(View v, MotionEvent event) {
			if(alreadyTouch == Boolean.FALSE){
				if(!clickthrough.equals("")){
					if(listener!=null)
						listener.Ad2playInterstitialGotToBrowser();
					// For example, open "outside" fires ACTION_VIEW on the link and finishes
					// without setting a result, while "inside" swaps the image for the WebView on
					// the link and stops the auto-close timer.
					switch(clickthroughBrowser){
					case CLICKTHROUGH_INSIDE:
						webview.setVisibility(View.VISIBLE);
						imgview.setVisibility(View.GONE);
						webview.loadUrl(clickthrough);
						if(timerCanceled==Boolean.FALSE){
							// Not null here, because this listener is attached only after
							// RetrieveImage, which runs after the timers are created.
							timerDuration.cancel();
							timerCanceled=Boolean.TRUE;
						}
						break;
					case CLICKTHROUGH_OUTSIDE:
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(clickthrough));
						startActivity(i);
						Ad2playInterstitialActivity.this.finish();
						break;
					}
				}	
				alreadyTouch = Boolean.TRUE;
			}else{
				v.performClick();
				return Boolean.FALSE;
			}
			return alreadyTouch;
		}

	}
	
	/**
	 * Any touch on the ad page permanently stops the auto-close, while the skip timer still
	 * reveals the close button; returning false lets the WebView handle the touch itself.
	 */
	public class OnWebviewTouchListener implements Button.OnTouchListener{

		public boolean onTouch(View v, MotionEvent event) {
			Log.i("WEBVIEW TOUCH","OK");
			if(timerCanceled==Boolean.FALSE){
				timerDuration.cancel();
				timerCanceled=Boolean.TRUE;
			}
			v.performClick();			
			return Boolean.FALSE;
		}

	}
	
	public class OnButtonClickListener implements View.OnClickListener{

		public void onClick(View v) {
			// Manual close reports Finish and returns RESULT_OK to the caller.
			if(listener!=null)
				listener.Ad2playInterstitialFinish();
			Ad2playInterstitialActivity.this.setResult(RESULT_OK);
			Ad2playInterstitialActivity.this.finish();

		}
		
	}
	
	public class RetrievePlaylist extends AsyncTask<String, Integer, Interstitiel>{

		@Override
		protected Interstitiel doInBackground(String... params) {
			// Called on the background thread, not the main thread.
			if(listener!=null)
				listener.Ad2playInterstitialStart();

			String url = Config.ENV+"interstitial.json?sitepage="+ Ad2playInterstitialActivity.this.urlSitepage;
			// Installs a process-wide default cookie handler with ACCEPT_ALL over the persistent
			// store, so this and later URLConnection requests, including the image download, keep
			// cookies.
			CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(ctx), CookiePolicy.ACCEPT_ALL));
			URLConnection connection;
			try {
				connection = new URL(url).openConnection();
				connection.setConnectTimeout(Config.WS_CONNECT_TIMEOUT);
				connection.setReadTimeout(Config.WS_READ_TIMEOUT);
				connection.setRequestProperty("User-Agent", Config.getUA(ctx));
				connection.connect();
				ObjectMapper mapper = new ObjectMapper(); 
				// Jackson maps the response stream directly to Interstitiel; on an IOException the
				// error is only logged and interstitial keeps its previous value, null on first
				// use.
				interstitial = mapper.readValue(connection.getInputStream(), Interstitiel.class);
				Log.i("Ad2playInterstitiel Jackson","Duration ="+interstitial.getDuration());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return interstitial;
			
		}
		
		@Override
	    protected void onCancelled() {
	        super.onCancelled();
	    }
		
		@Override
	    protected void onPostExecute(Interstitiel app) {
	        super.onPostExecute(app);
	        if(listener!=null)
	        	listener.Ad2playInterstitialStop();
	        // There are three give-up paths (null result, no sources, unsupported type), and each
	        // reports Finish and RESULT_CANCELED.
	        if(app!=null){
	        	if(app.getClickthrough()!=null){
	        		clickthrough = app.getClickthrough();
	        		// getOpen() is dereferenced whenever a clickthrough exists; any value other
	        		// than "outside" opens inside the WebView.
	        		if(app.getOpen().equals("outside")){
	        			clickthroughBrowser = CLICKTHROUGH_OUTSIDE;
	        		}else{
	        			clickthroughBrowser =  CLICKTHROUGH_INSIDE;
	        		}  
	        	}
	        	// Seconds become milliseconds; for example, skipoffset 5 and duration 30 give 5000
	        	// ms and 30000 ms. The timers are created here but started later on each path.
	        	timerSkipOffset = new Ad2playCountdownTimer((long) app.getSkipoffset()*1000L,Boolean.FALSE);
	        	timerDuration = new Ad2playCountdownTimer((long) app.getDuration()*1000L,Boolean.TRUE);
			
	        	if(app.getSources()!=null && !app.getSources().isEmpty()){
	        		if(listener!=null)
	        			listener.Ad2playInterstitialReceivedAds();
					if(listener!=null)
						listener.Ad2playInterstitialLoadAds();
					// Only the first source's type chooses the path; HTML and PDF both go to the
					// WebView.
					if((app.getSources().get(0).getType().equals("text/html"))||(app.getSources().get(0).getType().equals("application/pdf"))){
						if(listener!=null)
							listener.Ad2playInterstitialIsHTML();
						webview.setVisibility(View.VISIBLE);
						imgview.setVisibility(View.GONE);
						webview.setWebChromeClient(new WebChromeClient());
						webview.setWebViewClient(new WebViewClient() {
				            public void onPageFinished(WebView view, String url) {
				            	// Start autoplay videos once their data has loaded
				            	String js = "javascript:(";
				            	js += "function() { ";
				            	js += "var videos = document.getElementsByTagName('video'), i = 0, count = videos.length;";
				            	js += "for (; i < count; i++) {";
				            		js += "if (videos[i].autoplay) {";
				            			js += "videos[i].addEventListener('loadeddata', function() {";
				            				js += "this.play();";
				            			js += "}, false);";
				            			js += "videos[i].load();";
				            		js += "}";
				            	js +="}";
				            js += "}";
				        js += ")()";
				            	view.loadUrl(js);
				            }
				        });
						webview.loadUrl(app.getSources().get(0).getUrl());
						webview.setOnTouchListener(new OnWebviewTouchListener());
						
						// For web content both countdowns start when loading begins, not when the
						// page finishes.
						timerSkipOffset.start();
						timerDuration.start();
						if(listener!=null)
							listener.Ad2playInterstitialPrintAds();
						launchTrackImpression = new LaunchTrack();
						launchTrackImpression.execute(app.getImpression());
						// Called directly with the same literal that onPostExecute compares
						// against, so the impression list is emptied at once on the main thread;
						// the task's own later callback passes the response text instead.
						launchTrackImpression.onPostExecute("ad2play:impressions:remove");
					}else if((app.getSources().get(0).getType().equals("image/jpeg"))||(app.getSources().get(0).getType().equals("image/png"))||(app.getSources().get(0).getType().equals("image/gif"))||(app.getSources().get(0).getType().equals("image/tiff"))){
						if(listener!=null)
							listener.Ad2playInterstitialIsImage();
						webview.setVisibility(View.GONE);
						imgview.setVisibility(View.VISIBLE);
						// RetrieveImage starts both timers itself in onPreExecute.
						retrieveImage = new RetrieveImage();
						retrieveImage.execute(app);
						launchTrackImpression = new LaunchTrack();
						launchTrackImpression.execute(app.getImpression());
						launchTrackImpression.onPostExecute("ad2play:impressions:remove");
					}else{
						if(listener!=null)
							listener.Ad2playInterstitialFinish();
						Ad2playInterstitialActivity.this.setResult(RESULT_CANCELED);
						Ad2playInterstitialActivity.this.finish();
					}				
		        }else{					
		        	if(listener!=null)
		        		listener.Ad2playInterstitialFinish();
		        	Ad2playInterstitialActivity.this.setResult(RESULT_CANCELED);
		        	Ad2playInterstitialActivity.this.finish();
		        }
	        }else{
	        	if(listener!=null)
	        		listener.Ad2playInterstitialFinish();
	        	Ad2playInterstitialActivity.this.setResult(RESULT_CANCELED);
	        	Ad2playInterstitialActivity.this.finish();
	        }
        }	
	}
	
	public class Ad2playCountdownTimer extends CountDownTimer
	{
		/**
		 * True makes this the duration timer, which closes the activity; false makes it the skip
		 * timer, which reveals the close button.
		 */
		private boolean duration = Boolean.FALSE;
		
		public Ad2playCountdownTimer(long millisInFuture, boolean duration)
		{
			// Ticks every 250 ms, but onTick does nothing, so only onFinish has an effect.
			super(millisInFuture, 250);
			this.duration = duration;
		}
		
		public void onFinish()
		{
			if(this.duration){
				// The isFinishing check stops a second finish and a second Finish callback when
				// the activity is already closing.
				if(stillDurationOK==Boolean.TRUE && !Ad2playInterstitialActivity.this.isFinishing()){
					if(listener!=null)
						listener.Ad2playInterstitialFinish();
					Ad2playInterstitialActivity.this.setResult(RESULT_OK);
					Ad2playInterstitialActivity.this.finish();
				}
			}else{
				buttonClose.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
		
	}
	
	/**
	 * Sends a GET to each URL in turn with a fresh client, logging failures and continuing; it
	 * returns the last body read, or "" if none was read.
	 */
	public class LaunchTrack extends AsyncTask<List<String>, Integer, String> {

		@Override
		protected String doInBackground(List<String>... nativeAdLink) {
			HttpParams params;
			String text="";
			// An empty list skips every request and returns an empty string.
			if(nativeAdLink[0].size()>0){
				if(nativeAdLink[0]!=null){
					for(int i=0;i<nativeAdLink[0].size();i++){
						try {
							params = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(params, kConnectionTimeout);
							HttpConnectionParams.setSoTimeout(params, kSocketTimeout);
							HttpClient client = new DefaultHttpClient(params);
							HttpGet httpget = new HttpGet(nativeAdLink[0].get(i));
							HttpResponse response;
							response = client.execute(httpget);

							if (response.getEntity() != null) {
								text = EntityUtils.toString(response.getEntity());
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Each URL is logged whether or not its request succeeded.
						Log.i("Impression URL", nativeAdLink[0].get(i));
					}
				}
			}
			return text;
		}
		@Override
	    protected void onPostExecute(String response) {
	        super.onPostExecute(response);
	        // The marker literal is passed directly right after execute() to clear the tracked impressions
	    	if(response == "ad2play:impressions:remove"){        	
				interstitial.setImpression(new ArrayList<String>());
	        }
		}
	}
	
	/**
	 * Picks the source URL matching the current orientation, where a later match overwrites an
	 * earlier one; in any other orientation the URL stays empty, new URL("") throws, and bmp stays
	 * null.
	 */
	public class RetrieveImage extends AsyncTask<Interstitiel, Integer, Interstitiel>{

		@Override
		protected Interstitiel doInBackground(Interstitiel... params) {
			Interstitiel inter = params[0];
			String url="";
			if (Ad2playInterstitialActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				for(int i=0; i<inter.getSources().size();i++){
					if(inter.getSources().get(i).getOrientation().equals("portrait")){
						url = inter.getSources().get(i).getUrl();
					}
				}
			}
			else if (Ad2playInterstitialActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				for(int i=0; i<inter.getSources().size();i++){
					if(inter.getSources().get(i).getOrientation().equals("landscape")){
						url = inter.getSources().get(i).getUrl();
					}
				}
			}
			try {
				java.net.URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				InputStream is = conn.getInputStream();
				try {
					// decodeStream returns null for undecodable data, which onPostExecute treats
					// the same as a failed download.
					bmp = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return inter;
		}

		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The timers start before the download, so both countdowns include the image download
	        // time.
	        timerSkipOffset.start();
			timerDuration.start();
	    }
		
		@Override
	    protected void onPostExecute(Interstitiel app) {
	        super.onPostExecute(app);
	        // Without a bitmap the ad is abandoned with RESULT_CANCELED; the running timers are
	        // cancelled in onDestroy.
	        if(bmp==null){
	        	if(listener!=null)
	        		listener.Ad2playInterstitialFinish();
	        	Ad2playInterstitialActivity.this.setResult(RESULT_CANCELED);
	        	Ad2playInterstitialActivity.this.finish();
	        	return;
	        }
	        imgview.setImageBitmap(bmp);
	        // The touch listener is attached only once the image is shown, so a clickthrough
	        // cannot fire on an empty view.
	        imgview.setOnTouchListener(new OnImageviewTouchListener());
	    }
		
	}


}
