/*
 * A VideoView that asks a web service for a playlist of preroll ads for a given video and site
 * page, plays those ads in order and then the requested video, and broadcasts tracking events for
 * playback milestones, pauses, seeks and volume changes. src() resets all state and calls
 * Ad2playWS; its callback fills the parallel lists sources_, trackings_ and clickthrough_ and
 * posts to a Handler that builds the timer and tracker, installs the internal listeners and loads
 * the first entry. Completion, or the timer's near-end callback, moves playlistPosition_ forward
 * and posts willStartNextVideo_ to load the next entry. Touching the view during an ad with a
 * click-through link pauses playback and opens a full-screen WebView overlay that closeWebView()
 * removes. stopPlayback() sets isStop, which silences tracking and every pending playlist step.
 */
package com.renvenex.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.renvenex.utilities.Ad2playTimer;
import com.renvenex.utilities.Ad2playTracking;
import com.renvenex.utilities.Ad2playWS;
import com.renvenex.utilities.Config;
import com.renvenex.utilities.LocalBroadcastManager;
import com.renvenex.utilities.OnAdEndListener;
import com.renvenex.utilities.OnAdStartListener;
import com.renvenex.utilities.json.Ad2play;
import com.renvenex.utilities.json.Preroll;
import com.renvenex.utilities.json.Tracking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Ad2playVideoView extends VideoView implements KeyEvent.Callback {
	private Intent intent_ = null;
	/**
	 * Intent action used for tracking broadcasts; the constructors and src() append the current
	 * epoch seconds, and the same string is passed to Ad2playTracking.
	 */
	private String trackingStamp = "tracking-event";
	private Boolean isFirstStart_ = false;
	private Boolean isPause_ = false;
	private Boolean isStop = false;
	private Boolean isMute_ = false;
	/**
	 * Static, so all instances share it; it only becomes true when registering the completion
	 * listener throws, and then the timer's near-end callback drives playlist advancement instead.
	 */
	private static Boolean isComplete = false;
	/**
	 * Stays false until a playlist handler runs, so no tracking event is broadcast while the web
	 * service call is pending.
	 */
	private Boolean canTrack_ = false;
	private Ad2playWS ws_ = new Ad2playWS();
	private Ad2playTracking tracking_ = null;
	private Ad2playTimer aTimer_ = null;
	private Ad2playVideoView videoView = this;
	/**
	 * Entries 0 to prerollSize_-1 are ads and the last entry is the requested video; trackings_
	 * follows the same indexing, while clickthrough_ holds ads only.
	 */
	private ArrayList<String> sources_ = new ArrayList<String>();
	private ArrayList<Tracking> trackings_ = new ArrayList<Tracking>();
	/**
	 * Sum of the parsed preroll durations from the web service response; the requested video is
	 * not included.
	 */
	private float _total = 0;
	/**
	 * Index into sources_ and trackings_ of the entry being played; also sent as the "position"
	 * extra of every tracking broadcast.
	 */
	private int playlistPosition_ = 0;
	private OnAdStartListener _startListener;
	private OnAdEndListener _endListener;
	private MediaPlayer.OnPreparedListener _preparedListener;
	private MediaPlayer.OnCompletionListener _completionListener;
	private Context ctx_;
	private int streamVolume_ = 0;
	private int prerollSize_ = 0;
	private Uri _src;
	private AudioManager audioManager_;

	/**
	 * Set once the last ad completes; after that touches no longer open the click-through overlay.
	 */
	private boolean AdEnded = false;
	private ArrayList<String> clickthrough_ = new ArrayList<String>();
	private WebView mwebView;
	/**
	 * True while the click-through overlay is open, so repeated touches don't stack a second
	 * overlay.
	 */
	private boolean TestWebView = false;
	private String Lien_Pub;
	private LinearLayout lLinLayout;
	/**
	 * Toolbar button height in pixels, computed from 45 density-independent pixels on each overlay
	 * opening.
	 */
	private int Heightbtn; 
	private String Size = "";
	private String RETOURVIDEO = "Fermer";
	private String NAVIGATEUR = "Navigateur";

	@Override
	public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }
	
	/**
	 * All three constructors do the same setup: keep the context, get the AudioManager used for
	 * mute detection, and stamp the broadcast action with the current epoch seconds.
	 */
	public Ad2playVideoView(Context ctx) {
		super(ctx);
		this.ctx_ = ctx;
		this.audioManager_ = (AudioManager)this.ctx_.getSystemService(Context.AUDIO_SERVICE);
		Long tsLong = System.currentTimeMillis()/1000;
		this.trackingStamp += tsLong.toString();
	}

	public Ad2playVideoView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.ctx_ = ctx;
		this.audioManager_ = (AudioManager)this.ctx_.getSystemService(Context.AUDIO_SERVICE);
		Long tsLong = System.currentTimeMillis()/1000;
		this.trackingStamp += tsLong.toString();
	}

	public Ad2playVideoView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		this.ctx_ = ctx;
		this.audioManager_ = (AudioManager)this.ctx_.getSystemService(Context.AUDIO_SERVICE);
		Long tsLong = System.currentTimeMillis()/1000;
		this.trackingStamp += tsLong.toString();
	}

	/**
	 * The caller's listener is only stored; the internal or temporary listeners registered on the
	 * superclass forward to it after their own work.
	 */
	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		this._preparedListener = l;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		this._completionListener = l;
	}

	/**
	 * Private function that bind VideoView listeners
	 */
	private synchronized void setInternalListeners() {
		final Ad2playVideoView instance = this;

		// If registering the completion listener throws, isComplete is set so that
		// onGoingToCompletePosition performs the advancement that completionMethod would.
		try {
			super.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				public void onCompletion(MediaPlayer mp) {
					// Normally the player is reset and the playlist advanced here; when the timer
					// has taken over advancement, only "complete" is tracked, and the caller's
					// listener runs in both cases.
					if(!isComplete) {
						mp.reset();
						completionMethod();
					}
					else
						trackEvent("complete");

					if(instance._completionListener != null) {
						instance._completionListener.onCompletion(mp);
					}
				}

				// The timer is stopped first so no milestone fires for the finished entry; onAdEnd
				// fires when the last ad ends, before the requested video is loaded.
				private void completionMethod() {
					isComplete = false;
					Log.i(Config.TAG_NATIVE, "OnCompletionListener");
					aTimer_.stop();
					if(isKind("program")) {
						if(_endListener != null)
							_endListener.onAdEnd();
						AdEnded = true;
					}
					// With two ads, sources_ has three entries: completing entry 0 or 1 tracks
					// "complete", advances the index and loads the next entry one second later;
					// completing entry 2 only tracks "complete".
					if(playlistPosition_ < sources_.size() - 1) {
						isFirstStart_ = false;
						trackEvent("complete");
						playlistPosition_++;
						handle_.postDelayed(willStartNextVideo_, 1000);
					} else {
						trackEvent("complete");
					}
				}
			});
		} catch (Exception ns) {
			isComplete = true;
		}

		// Starts the milestone timer and tracks "start" each time an entry is prepared, then
		// forwards to the caller's listener.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			public void onPrepared(MediaPlayer mp) {
				Log.i(Config.TAG_NATIVE, "OnPreparedListener");
				aTimer_.start();
				trackEvent("start");
				if (instance._preparedListener != null) {
					instance._preparedListener.onPrepared(mp);
				}
			}
		});

		// Each quartile callback of Ad2playTimer is turned into the matching tracking event name.
		aTimer_.setOnPlayingTimerListener(new Ad2playTimer.OnPlayingTimerListener() {
			public void onAlmostCompletePosition(Ad2playTimer timer) {
				trackEvent("almostComplete");
			}

			public void onThirdQuartilePosition(Ad2playTimer timer) {
				trackEvent("thirdQuartile");
			}

			public void onMidPointPosition(Ad2playTimer timer) {
				trackEvent("midPoint");
			}

			public void onFirstQuartilePosition(Ad2playTimer timer) {
				trackEvent("firstQuartile");
			}

			// This branch only acts when isComplete is already true; it then advances the playlist
			// like completionMethod, but with a 500 ms delay and without resetting the player, and
			// leaves isComplete true.
			public void onGoingToCompletePosition(Ad2playTimer timer) {
				if(isComplete) {
					Log.i(Config.TAG_NATIVE, "OnCompletionListenerEXPLOIT");
					timer.stop();
					if(isKind("program")) {
						if(_endListener != null)
							_endListener.onAdEnd();
						AdEnded = true;
					}
					if(playlistPosition_ < sources_.size() - 1) {
						isFirstStart_ = false;
						trackEvent("complete");
						playlistPosition_++;
						handle_.postDelayed(willStartNextVideo_, 500);
					}
					isComplete = true;
				} else {
					isComplete = false;
				}
			}
		});
	}

	/**
	 * Events are dropped after stopPlayback() or before a playlist handler has enabled tracking.
	 */
	private void trackEvent(String event) {
		if(isStop)
			return;
		if(!canTrack_)
			return;
		// One Intent is reused per playlist; its previous extras are removed so each broadcast
		// carries only the current event name and playlist position.
		if(intent_ == null)
			intent_ = new Intent(trackingStamp);
		else {
			intent_.removeExtra("event");
			intent_.removeExtra("position");
		}
		intent_.putExtra("event", event);
		intent_.putExtra("position", playlistPosition_);
		LocalBroadcastManager.getInstance(this.ctx_).sendBroadcastSync(intent_);
	}

	/**
	 * "program" is true while the last ad plays, e.g. with prerollSize_ 2 at position 1; "ad" is
	 * true at any position before the final entry when more than one source exists; any other
	 * argument returns false.
	 */
	public Boolean isKind(String wanted) {
		Boolean result = false;
		if("program".equals(wanted) && playlistPosition_ == prerollSize_-1) {
			result = true;
		} else if("ad".equals(wanted) && sources_.size() > 1 && playlistPosition_ < sources_.size() - 1) {
			result = true;
		}
		return result;
	}

	public void setOnAdStartListener(OnAdStartListener l) {
		this._startListener = l;
	}

	public void setOnAdEndListener(OnAdEndListener l) {
		this._endListener = l;
	}

	public float getTotalDuration() {
		return this._total;
	}

	public Uri src() {
		return this._src;
	}

	public void src(String uri, String sitePage) {
		this.src(Uri.parse(uri), sitePage);
	}

	public void src(String uri, String sitePage, Float videoDuration) {
		this.src(Uri.parse(uri), sitePage, videoDuration);
	}

	public void src(Uri uri, String sitePage) {
		this.src(uri, sitePage, null);
	}

	/**
	 * Every piece of playlist, tracking and flag state is reset so a new source starts from
	 * scratch, including a new broadcast action stamp and a new Ad2playWS.
	 */
	public void src(Uri uri, String sitePage, Float videoDuration) {
		this.intent_ = null;
		Long tsLong = System.currentTimeMillis()/1000;
		this.trackingStamp = "tracking-event" + tsLong.toString();
		this.isFirstStart_ = false;
		this.isPause_ = false;
		this.isStop = false;
		this.isMute_ = false;
		this.canTrack_ = false;
		isComplete = false;
		this.ws_ = new Ad2playWS();
		this.tracking_ = null;
		this.aTimer_ = null;
		this.sources_ = new ArrayList<String>();
		this.trackings_ = new ArrayList<Tracking>();
		this.clickthrough_ = new ArrayList<String>();
		this.playlistPosition_ = 0;
		this.streamVolume_ = 0;
		this.prerollSize_ = 0;
		this.AdEnded = false;
		this.Lien_Pub = null;
		this._total = 0;
		// Drops a pending next-entry start from the previous playlist and detaches the old
		// superclass listeners before the new request is made.
		handle_.removeCallbacks(willStartNextVideo_);
		super.setOnCompletionListener(null);
		super.setOnPreparedListener(null);

		// Request parameters: the site page, the video URI as text and, only when given, the
		// duration.
		HashMap<String,String> params = new HashMap<String,String>();
		this._src = uri;
		params.put("sitepage", sitePage);
		params.put("video", uri.toString());
		if(videoDuration != null)
			params.put("duration_vast", videoDuration.toString());

		ws_.setOnWebServiceCompletionListener(new Ad2playWS.OnWebServiceCompletionListener() {

			public void webServiceCompletion(Ad2play datas) {
				// Did we stopped
				if(isStop)
					return;
				// A null response or one without ads falls back to playing the requested video
				// alone through the failure handler.
				if (datas == null) {
					didReceivePlaylistFailedHandler_.sendEmptyMessage(0);
					return;
				} else if(datas.getAds() == null) {
					didReceivePlaylistFailedHandler_.sendEmptyMessage(0);
					return ;
				}
				// Each preroll contributes one entry to all three lists and its duration to
				// _total; a duration that is not a number makes Float.parseFloat throw here.
				for (Preroll ad : datas.getAds().getPreroll()) {
					_total += Float.parseFloat(ad.getDuration());
					sources_.add(ad.getSrc());
					trackings_.add(ad.getTracking());
					clickthrough_.add(ad.getClickthrough());
				}
				if(sources_.isEmpty()) {
					didReceivePlaylistFailedHandler_.sendEmptyMessage(0);
				} else {
					// prerollSize_ is recorded before the requested video is appended, so for two
					// ads sources_ ends with three entries and clickthrough_ with two.
					prerollSize_ = sources_.size();
					// Handle program
					sources_.add(datas.getSrc());
					trackings_.add(datas.getTracking());

					didReceivePlaylistHandler_.sendEmptyMessage(0);
				}
			}

			public void webServiceError(IOException e) {
				// Did we stopped
				if(isStop)
					return;
				didReceivePlaylistFailedHandler_.sendEmptyMessage(0);
			}
		});

		// The listener above handles the result; playback starts only once a handler message
		// arrives.
		ws_.call(params, this.ctx_);
	}

	/**
	 * Set temporary listeners that only forward to the user's listeners.
	 */
	private void setTemporaryListeners() {
		final Ad2playVideoView instance = this;

		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			public void onPrepared(MediaPlayer mp) {
				if (instance._preparedListener != null) {
					instance._preparedListener.onPrepared(mp);
				}
			}
		});
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			public void onCompletion(MediaPlayer mp) {
				if(instance._completionListener != null) {
					instance._completionListener.onCompletion(mp);
				}
			}
		});
	}

	/**
	 * Plays a path directly without the web service; the temporary listeners only forward to the
	 * caller's listeners.
	 */
	@Override
	public void setVideoPath(String path) {
		this._src = Uri.parse(path);
		setTemporaryListeners();
		super.setVideoPath(path);
	}

	public void setVideoPath(String path, String sitePage) {
		this.src(path, sitePage);
	}

	public void setVideoPath(String path, String sitePage, Float videoDuration) {
		this.src(path, sitePage, videoDuration);
	}

	/**
	 * Used by the playlist code as well, so it does not replace the internal listeners installed
	 * for the playlist.
	 */
	public void setVideoURI(Uri uri) {
		this._src = uri;
		super.setVideoURI(uri);
	}

	public void setVideoURI(Uri uri, String sitePage) {
		this.src(uri, sitePage);
	}

	public void setVideoURI(Uri uri, String sitePage, Float videoDuration) {
		this.src(uri, sitePage, videoDuration);
	}

	/**
	 * Tracks before pausing and flags the pause so the next start() reports "resume".
	 */
	@Override
	public void pause() {
		trackEvent("pause");
		isPause_ = true;
		super.pause();
	}

	/**
	 * After this, tracking, web service callbacks, playlist handlers and willStartNextVideo_ all
	 * return early.
	 */
	@Override
	public void stopPlayback() {
		super.stopPlayback();
		isStop = true;
	}

	/**
	 * Stops playback without marking the view as stopped, so the playlist can go on.
	 */
	private void stopComplete() {
		super.stopPlayback();
		isStop = false;
	}

	/**
	 * Clears isStop, so calling start() after stopPlayback() re-enables tracking and playlist
	 * steps.
	 */
	public void start() {
		super.start();
		isStop = false;
		int p = getCurrentPosition();	// in ms

		// Only ad entries have a click-through link; for the final entry Lien_Pub keeps its last
		// value.
		if(playlistPosition_ < sources_.size() - 1)
		{
			Lien_Pub = clickthrough_.get(playlistPosition_);
			
		}
		
		// The first start within the first second of a buffered entry is only recorded; otherwise
		// a start after pause() reports "resume".
		if(getBufferPercentage() > 1 && p <= 1000 && !isFirstStart_) {
			isFirstStart_ = true;
		} else if(isPause_) {
			isPause_ = false;
			trackEvent("resume");
		}
	}

	/**
	 * Seeking to an earlier position than the current one tracks "rewind"; forward seeks are not
	 * tracked.
	 */
	public void seekTo(int msec) {
		if(getCurrentPosition() > msec)
			trackEvent("rewind");
		super.seekTo(msec);
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built the view, whichever thread the web service callback used.
	 */
	private Handler didReceivePlaylistHandler_ = new Handler() {
		public void handleMessage(Message msg) {
			// Did the user stopped
			if(isStop)
				return;
			Log.i(Config.TAG_NATIVE, "Did received playlist");

			canTrack_ = true;
			aTimer_ = new Ad2playTimer(videoView);
			tracking_ = new Ad2playTracking(videoView, trackings_, ctx_, trackingStamp);

			// Start the ad.
			if(_startListener != null)
				_startListener.onAdStart();

			setInternalListeners();
			trackEvent("creativeView");
			trackEvent("impression");
			// Only loads the first entry; it does not call start() itself.
			setVideoURI(Uri.parse(sources_.get(0)));
		}
	};

	/**
	 * Same setup as the success handler but without onAdStart, and it plays the requested video
	 * from src() with an empty playlist.
	 */
	private Handler didReceivePlaylistFailedHandler_ = new Handler() {
		public void handleMessage(Message msg) {
			// Did the user stopped
			if(isStop)
				return;
			canTrack_ = true;
			aTimer_ = new Ad2playTimer(videoView);
			tracking_ = new Ad2playTracking(videoView, trackings_, ctx_, trackingStamp);
			setInternalListeners();
			trackEvent("creativeView");
			trackEvent("impression");
			setVideoURI(src());
		}
	};


	private Handler handle_ = new Handler();
	/**
	 * Loads and starts the entry at playlistPosition_, which the completion path has already
	 * advanced.
	 */
	private Runnable willStartNextVideo_ = new Runnable() {
		public void run() {
			// Did the user stopped
			if(isStop) {
				Log.i(Config.TAG_NATIVE, "Stop playback and doesn't start the next video");
				return;
			}
			Log.i(Config.TAG_NATIVE, "Will start the next video_ at position " + playlistPosition_);
			// stopComplete() stops the current player without setting isStop, so the playlist
			// keeps going.
			if (videoView.isPlaying()) {
				videoView.stopComplete();
			}
			trackEvent("creativeView");
			trackEvent("impression");
			videoView.setVideoURI(Uri.parse(sources_.get(playlistPosition_)));
			videoView.start();
		}
	};



	/**
	 * Compares the music stream volume with the last seen value; starting from 0, a first reading
	 * of 7 is only recorded, a later 0 tracks "mute", and a following 3 tracks "unmute".
	 */
	private Handler didClickOnVolumeKey = new Handler() {
		public void handleMessage(Message msg) {
			int currentVolume = audioManager_.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(streamVolume_ != currentVolume) {
				streamVolume_ = currentVolume;
				if(currentVolume == 0 && !isMute_) {
					trackEvent("mute");
					isMute_ = true;
				} else if(isMute_){
					trackEvent("unmute");
					isMute_ = false;
				}
			}
		}
	};

	/**
	 * Each volume key press queues a volume check 10 seconds later; queued checks that see an
	 * unchanged volume do nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// volume up / down
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			didClickOnVolumeKey.sendEmptyMessageDelayed(0, 10000);
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			didClickOnVolumeKey.sendEmptyMessageDelayed(0, 10000);
		if(keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
			didClickOnVolumeKey.sendEmptyMessageDelayed(0, 10000);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Opens the overlay only during an ad that has a click-through link, when no overlay is open
	 * and the ads have not ended; the event is always passed on to the superclass.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if(Lien_Pub != null && 
			!Lien_Pub.isEmpty() && !TestWebView && !AdEnded)
		{	
			TestWebView = true;
			
			// test densité
	        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	        // Converts 45 dp to pixels with rounding, e.g. density 2.0 gives 90.5, truncated to
	        // 90.
	        int densityDpi = (int)(displayMetrics.density * 45f + 0.5f);
	        Heightbtn = densityDpi;

			// test taille
			if((getResources().getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK) ==
					Configuration.SCREENLAYOUT_SIZE_LARGE)  
				Size = "large";
			else if((getResources().getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK) ==
					Configuration.SCREENLAYOUT_SIZE_NORMAL)  	    	
				Size = "normal";
			else if((getResources().getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK) ==
					Configuration.SCREENLAYOUT_SIZE_SMALL)  	    	
				Size = "small";	    
			else
				Size = "xlarge";
			// Pausing here makes the later start() in closeWebView() report "resume".
			videoView.pause();
			
			// Envoie du Tracking
			trackEvent("clickthrough");
		
			// layout principale
			lLinLayout = new LinearLayout(getContext());
			// The overlay is added to the content view of the hosting Activity, so the view's
			// context must be an Activity or the cast fails.
			lLinLayout.setId(1);
			lLinLayout.setOrientation(LinearLayout.VERTICAL);

			lLinLayout.setBackgroundColor(Color.rgb(0, 122, 173));
			WindowManager.LayoutParams rel_btn = new  WindowManager.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT , android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			lLinLayout.setLayoutParams(rel_btn);
			// This second call replaces the background color set just above.
			lLinLayout.setBackgroundColor(Color.rgb(17, 17, 17));
			((Activity)getContext()).addContentView(lLinLayout, rel_btn);
			
			RelativeLayout relLayout = new RelativeLayout(getContext());
			lLinLayout.addView(relLayout) ;
			
			// The home, back and next buttons reload the click-through link or navigate the
			// WebView history.
			Button Navig = new Button(getContext());  
			Navig.setId(1);
			Navig.setText("home");
			Navig.setTextColor(Color.WHITE);
			Navig.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mwebView.loadUrl(Lien_Pub);
				}
			});

			Button Navig2 = new Button(getContext());  
			Navig2.setId(2);
			Navig2.setText("back");
			Navig2.setTextColor(Color.WHITE);			
			Navig2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mwebView.goBack();
				}
			});					
			
			Button Navig3 = new Button(getContext());  
			Navig3.setId(3);
			Navig3.setText("next");
			Navig3.setTextColor(Color.WHITE);			
			Navig3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mwebView.goForward();
				}
			});					
			Button Retour = new Button(getContext());  
			Retour.setId(4);
			// The == checks match because Size only ever holds these same string literals;
			// "xlarge" is also used for any screen size that is not small, normal or large.
			if(Size== "large")  
			{
				Retour.setTextSize(12);
				Navig.setTextSize(12);
				Navig2.setTextSize(12);
				Navig3.setTextSize(12);
			}
	        else if(Size== "xlarge")   
	        {
	        	Retour.setTextSize(20);
	        	Navig.setTextSize(20);
	        	Navig2.setTextSize(20);
	        	Navig3.setTextSize(20);
	        }	  
	        else if(Size== "small")   
	        {
	        	Retour.setTextSize(10);
	        	Navig.setTextSize(10);
	        	Navig2.setTextSize(10);
	        	Navig3.setTextSize(10);

	        }
	        else if(Size== "normal")   
	        {
	        	Retour.setTextSize(10);
	        	Navig.setTextSize(10);
	        	Navig2.setTextSize(10);
	        	Navig3.setTextSize(10);
	        }	  	       
			Retour.setText(RETOURVIDEO);
			Retour.setTextColor(Color.WHITE);			
			Retour.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				closeWebView();
				}
			});	
			
			// Opens the WebView's current URL in an external app picked through a chooser.
			Button  btn_REFR = new Button(getContext());  
			btn_REFR.setId(5);
			if(Size== "large")  btn_REFR.setTextSize(12);
	        else if(Size== "xlarge")  btn_REFR.setTextSize(20);
	        else if(Size== "small")  btn_REFR.setTextSize(10);
	        else if(Size== "normal")  btn_REFR.setTextSize(10);
			btn_REFR.setText(NAVIGATEUR);
			btn_REFR.setTextColor(Color.WHITE);			
			btn_REFR.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
		   			 String curUrl = mwebView.getUrl();
		   	         Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(curUrl));
		   	         ctx_.startActivity(Intent.createChooser(browserIntent, "Choose browser"));
				}
			});	
			// Home sits at the left with back and next chained to its right by id; the browser
			// button sits at the right with the close button to its left.
			android.widget.RelativeLayout.LayoutParams Lparams = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Heightbtn);
			Lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);   					
			android.widget.RelativeLayout.LayoutParams LparamsH = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Heightbtn);
			LparamsH.addRule(RelativeLayout.CENTER_VERTICAL);
			LparamsH.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			android.widget.RelativeLayout.LayoutParams LparamsH2 = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Heightbtn);
			LparamsH2.addRule(RelativeLayout.CENTER_VERTICAL);
			LparamsH2.addRule(RelativeLayout.RIGHT_OF,Navig.getId());
			android.widget.RelativeLayout.LayoutParams LparamsH3 = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Heightbtn);
			LparamsH3.addRule(RelativeLayout.CENTER_VERTICAL);
			LparamsH3.addRule(RelativeLayout.RIGHT_OF,Navig2.getId());
			android.widget.RelativeLayout.LayoutParams LparamsH4 = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Heightbtn);
			LparamsH4.addRule(RelativeLayout.LEFT_OF ,btn_REFR.getId());
			Navig.setLayoutParams(LparamsH );
			Navig2.setLayoutParams(LparamsH2 );		
			Navig3.setLayoutParams(LparamsH3 );
			Retour.setLayoutParams(LparamsH4 );
			btn_REFR.setLayoutParams(Lparams);
			relLayout.addView(Navig);
			relLayout.addView(Navig2);
			relLayout.addView(Navig3);
			relLayout.addView(Retour);
			relLayout.addView(btn_REFR); 


			LinearLayout innerLayout = new LinearLayout(this.getContext()); 
			innerLayout.setId(1); 
			innerLayout.setOrientation(0);
			LinearLayout.LayoutParams rel_btn_elements_inner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			innerLayout.setLayoutParams(rel_btn_elements_inner);
			innerLayout.setBackgroundColor(Color.WHITE);
			
			// JavaScript and zoom controls are enabled, and Callback keeps link navigation inside
			// this WebView.
			mwebView = new WebView(getContext());
			mwebView.setId(3);
			WebSettings webSettings = mwebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			mwebView.setWebViewClient(new Callback());	
			mwebView.loadUrl(Lien_Pub);

			innerLayout.addView(mwebView);
			lLinLayout.addView(innerLayout);
	
		}	
		return super.onTouchEvent(event);
		
	}
	
	/**
	 * The overlay is hidden, removed from the activity and its WebView destroyed, so a later
	 * click-through builds a fresh overlay.
	 */
	public void closeWebView()  { 
		TestWebView=false;
		// Resumes the paused ad, which tracks "resume" because pause() set isPause_.
		videoView.start();
		lLinLayout.setVisibility(RelativeLayout.GONE);
		// The WebView is destroyed only when the overlay was still attached to a parent.
		if(lLinLayout.getParent() != null) {
			((android.view.ViewGroup)lLinLayout.getParent()).removeView(lLinLayout);
			mwebView.destroy();
		}
	}
	
	/**
	 * Returning false lets the WebView load every clicked URL itself instead of handing it to
	 * another app.
	 */
	class Callback extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return (false);
		}
	}	
}
