/*
 * Sends ad tracking pings for events that arrive as local broadcasts. The constructor registers
 * eventReceiver for the action named by trackingStp. Each broadcast sets the playlist position and
 * passes its event name to sendTracking, which takes the URL list for that event from the Tracking
 * entry at that position and hands it to track. touch fetches each URL on its own thread, adds the
 * rendering type and follows one redirect by hand. A static map keeps one live receiver per action
 * across instances.
 */
package com.renvenex.utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvenex.player.Ad2playVideoView;
import com.renvenex.utilities.json.Tracking;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class Ad2playTracking extends Activity {

	/**
	 * The video view; touch uses its class to choose the rendering tag sent with each ping.
	 */
	private Object _media = null;

	private ArrayList<Tracking> trackings_ = new ArrayList<Tracking>();
	/**
	 * Per-event URL lists read by track(String); an event with no entry is fetched as if it were a
	 * URL itself.
	 */
	private HashMap<String, ArrayList<String>> _events = new HashMap<String, ArrayList<String>>();

	/**
	 * Last event sent; sendTracking skips an event equal to it, so "pause, pause, resume" pings
	 * pause once and then resume.
	 */
	private String previousState = "";
	private String trackingStp = "";

	/**
	 * Index into trackings_, overwritten by each broadcast before its event is handled.
	 */
	private int playlistPosition_ = 0;

	/**
	 * Static so a later instance for the same action can find and unregister the receiver an
	 * earlier instance registered.
	 */
	private static final HashMap<String, BroadcastReceiver> activeReceivers_ = new HashMap<String, BroadcastReceiver>();

	public Ad2playTracking(Ad2playVideoView videoView_, ArrayList<Tracking> trackings, Context context, String trackingStp_) {
		_media = videoView_;
		this.trackings_ = trackings;
		this.trackingStp = trackingStp_;

		// eventReceiver is set by a field initializer, which runs before this constructor body, so
		// it is already non-null here.
		initTrackingNotification(context);
	}

	private void initTrackingNotification(Context context) {
		 // The trackingStp string is the broadcast action this receiver listens for.
		 // A receiver left by an earlier instance for the same action is unregistered first.
		 LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		 // Holding the map lock keeps the swap, unregister and register together when two
		 // instances set up the same action at once.
		 synchronized (activeReceivers_) {
			 BroadcastReceiver previous = activeReceivers_.put(trackingStp, eventReceiver);
			 if (previous != null)
				 lbm.unregisterReceiver(previous);
			 lbm.registerReceiver(eventReceiver, new IntentFilter(trackingStp));
		 }
	}

	public void sendTracking(String event) {

		// With no tracking list every event is dropped.
		if (trackings_ == null)
			return;

		ArrayList<String> url = null;
		// A position outside the list, such as the default 0 on an empty list, sends nothing.
		if (playlistPosition_ < trackings_.size() && playlistPosition_ >= 0) {
			if (trackings_.get(playlistPosition_) != null) {
				// Each branch takes the Tracking getter for one event name and records that event
				// in previousState; a name that no branch takes leaves url null.
				if (event == "impression") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_IMPRESSION at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getImpression();
						previousState = event;
					}
				} else if (event == "clickthrough") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_CLICKTHROUGH at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getClickthrough();
						previousState = event;
					}
				} else if (event == "start") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_START at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getStart();
						previousState = event;
					}
				} else if (event == "pause") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_PAUSE at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getPause();
						previousState = event;
					}
				} else if (event == "resume") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_RESUME at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getResume();
						previousState = event;
					}
				} else if (event == "complete") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_COMPLETE at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getComplete();
						previousState = event;
					}
				} else if (event == "firstQuartile") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_FIRSTQUARTILE at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getFirstQuartile();
						previousState = event;
					}
				} else if (event == "midPoint") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_MIDPOINT at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getMidpoint();
						previousState = event;
					}
				} else if (event == "thirdQuartile") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_THIRDQUARTILE at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getThirdQuartile();
						previousState = event;
					}
				} else if (event == "almostComplete") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_ALMOSTCOMPLETE at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getAlmostComplete();
						previousState = event;
					}
				} else if (event == "rewind") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_REWIND at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getRewind();
						previousState = event;
					}
				} else if (event == "mute") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_MUTE at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getMute();
						previousState = event;
					}
				} else if (event == "unmute") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_UNMUTE at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getUnmute();
						previousState = event;
					}
				} else if (event == "fullscreen") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_FULLSCREEN at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getFullscreen();
						previousState = event;
					}
				} else if (event == "exitFullscreen") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_EXITFULLSCREEN at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getExitFullscreen();
						previousState = event;
					}
				} else if (event == "creativeView") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_CREATIVEVIEW at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getCreativeView();
						previousState = event;
					}
				} else if (event == "close") {
					if (!event.equals(previousState)) {
						Log.i(Config.TAG_TRACKING, "TRACK_CLOSE at Video Position : " + playlistPosition_);
						url = trackings_.get(playlistPosition_).getClose();
						previousState = event;
					}
				}
			}

			// url stays null for a repeated or unmatched event, or when the getter itself returns
			// null.
			if (url != null)
				track(url);
		}
	}

	/**
	 * Runs the request on a new thread so the caller never waits on the network; failures are only
	 * logged.
	 */
	private void touch(final String url, final Object _media) {
		
		final Context ctx = this;

		Thread trackingThread = new Thread("Tracking Retrieve") {
			public void run() {
				try {
					// Example: "…?id=1" with a video view becomes "…?id=1&rendering=VideoView",
					// any other media class gets "VideoPlayerView", and with no media the URL ends
					// in "&rendering=".
					String trackUrl = url + "&rendering=";

					if (_media != null) {
						if (_media.getClass().getSimpleName().equals("Ad2playVideoView")) {
							trackUrl += Config.TAG_NATIVE;
						} else {
							trackUrl += Config.TAG_AKAMAI;
						}
					}

					Log.i(Config.TAG_TRACKING, "URL : " + trackUrl);

					// Installs an in-memory cookie manager only when no process-wide handler
					// exists, so one set by Ad2playWS or HTTPClient stays in place.
					if ((CookieManager) CookieHandler.getDefault() == null) {
						CookieManager cookieManager = new CookieManager();
						CookieHandler.setDefault(cookieManager);
					}

					URL uri_ = new URL(trackUrl);
					HttpURLConnection httpConnection_ = (HttpURLConnection) uri_.openConnection();
					try {
						httpConnection_.setRequestProperty("User-Agent", Config.getUA(ctx));
						// Automatic redirects are off so the Location header can be read; at most
						// one hop is then requested with the same User-Agent.
						httpConnection_.setInstanceFollowRedirects(false);
						httpConnection_.connect();

						String locationTrack = httpConnection_.getHeaderField("Location");

						if (locationTrack != null) {
							// The two-argument URL constructor resolves a relative Location
							// against the original request.
							URL uriLoc_ = new URL(uri_, locationTrack);
							HttpURLConnection httpConnectionLoc_ = (HttpURLConnection) uriLoc_.openConnection();
							try {
								httpConnectionLoc_.setRequestProperty("User-Agent", Config.getUA(ctx));
								httpConnectionLoc_.connect();
								// Reading the response code waits for the redirect target to
								// answer; the body is never read.
								httpConnectionLoc_.getResponseCode();
							} finally {
								httpConnectionLoc_.disconnect();
							}
						}
					} finally {
						httpConnection_.disconnect();
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.e(Config.TAG_TRACKING, "MalformedURLException" + e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(Config.TAG_TRACKING, "IOException" + e.toString());
				}
			}
		};
		trackingThread.start();
	}

	/**
	 * Example: if "start" maps to two URLs, track("start") requests both with "&event = start"
	 * appended; otherwise the argument is requested as a URL.
	 */
	public void track(String event) {
		if (_events.containsKey(event)) {
			ArrayList<String> trackingsUrl = _events.get(event);
			for (String url : trackingsUrl)
				touch(url + "&event = " + event, _media);
		} else {
			touch(event, _media);
		}
	}

	/**
	 * Starts one request thread per URL, in list order.
	 */
	public void track(ArrayList<String> urls) {
		for (String url : urls)
			touch(url, _media);
	}

	private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "event" extra picks the branch in sendTracking, and a missing "position" extra
			// means index 0.
			String event = intent.getStringExtra("event");
			
			// Set before sendTracking, which reads this field to pick the Tracking entry.
			playlistPosition_ = intent.getIntExtra("position", 0);
			sendTracking(event);
		}
	};

	@Override
	protected void onPause() {
		// Stops broadcasts to this instance and clears the field; activeReceivers_ still holds its
		// entry for the action.
		LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(eventReceiver);
		if (eventReceiver != null) {
			eventReceiver = null;
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// Runs the same teardown as onPause.
		LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(eventReceiver);
		if (eventReceiver != null) {
			eventReceiver = null;
		}
		super.onStop();
	}

}
