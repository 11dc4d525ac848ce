/*
 * Shows a full-screen translucent dialog that holds one XAdView, and passes that view's video,
 * click, load and banner events on to listeners the app sets. show() does not open the dialog; it
 * starts an ad request, and the dialog opens only when the ad view calls isReadyToDisplay with
 * delay off, which also registers a screen on/off receiver. Losing window focus or the screen
 * turning off schedules a dismissal 20 seconds later on a Timer, posted back through a Handler;
 * regaining focus or the screen coming on cancels it. Every dismissal releases the timer,
 * receivers and ad view state, then reports the close to the interstitial listener.
 */
package com.appnexus.oas.mobilesdk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.appnexus.oas.mobilesdk.listeners.IDisplayListener;
import com.appnexus.oas.mobilesdk.listeners.IHibernationListener;
import com.appnexus.oas.mobilesdk.receiver.HibernationBroadcast;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles Interstitial ad requests.
 * The Interstitial adds the adview inside a dialog and displays View interstitially. 
 * 1) The Banner Refresh interval of the interstitial ad view is set to 0.
 * 2) Provides setter calls for IReceiveAd, IAdClickListener, IVideoAd, IHandleClickToAction
 * and IInterstitialAd listeners. 
 * 3) Schedules the Interstitial Dismiss when the window loses focus or the screen is turned off,
 * and cancels it when the window regains focus or the screen is turned on.
 * 4) Unregisters the broadcast receiver when the interstitial is dismissed.   
 * 
 * Interstitial Ad Close call back is informed to the user when the interstitial dialog is dismissed.
 */
public class XInterstitialAdDialog extends Dialog implements IVideoAd, IBannerAd, IReceiveAd,
IHibernationListener, IAdClickListener,IDisplayListener {
	/**
	 * Id of the root RelativeLayout, so loadAd and xAdShouldDisplay can find the container again
	 * with findViewById.
	 */
	public static final int INTERSTITIAL_LAYOUT_ID = 1;
	private String TAG=this.getClass().getSimpleName();
	private Handler handler;
	/**
	 * The pending dismissal and the Timer that runs it; both are null when none is scheduled.
	 */
	private TimerTask videoDismissTask;
	private Timer videoDismissTimer;
	/**
	 * The caller's context, kept apart from the dialog's own getContext(); the receiver is
	 * registered and unregistered on this same object.
	 */
	private Context context;
	private String domainName;
	private String position;
	private IAdClickListener adClickListener;
	private IReceiveAd adListener;
	private IVideoAd videoAdListener;
	private IHandleClickToAction adClickToActionListener;
	/**
	 * Null whenever no receiver is registered; this null check keeps registration and
	 * unregistration from happening twice.
	 */
	private BroadcastReceiver receiver;
	private IInterstitialAd interstitialAdListener;
	private String pageName;
	private String queryParams;
	private String keywordParams;

	private XAdView xAdView;

	public void setAdListener(IReceiveAd adListener) {
		this.adListener = adListener;
	}

	public void setAdClickListener(IAdClickListener adClickListener) {
		this.adClickListener = adClickListener;
	}

	public void setVideoAdListener(IVideoAd videoAdEventsListener) {
		this.videoAdListener = videoAdEventsListener;
	}

	public void setClickToActionListener(
			IHandleClickToAction adClickToActionListener) {
		this.adClickToActionListener = adClickToActionListener;
	}

	public void setInterstitialAdListener(
			IInterstitialAd interstitialAdListener) {
		this.interstitialAdListener = interstitialAdListener;
	}
	/**
	 * Provide Access to Current Ad Slots Configuration
	 */
	public XAdSlotConfiguration getAdSlotConfiguration() {
		// Delegates to the current ad view, which loadAd may have swapped for a new one.
		if(xAdView!=null)
		return xAdView.getAdSlotConfiguration();
		else
			return null;
	}

	public XInterstitialAdDialog(Context context,String domainName,String pageName,String position,String queryParams,String keywordParams)
	{
		// The translucent, title-less theme leaves only the ad visible over the app.
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		initializeInterstitialView(context,domainName,pageName, position,queryParams, keywordParams);
	}

	@Override
	public void show()
	{
		// Requests an ad instead of opening the window; super.show() is called later in
		// displayInterstitial, once the ad view reports it is ready.
		loadAd();
		
	}

	private void initializeInterstitialView(final Context context,String domainName,String pageName, String position,String queryParams,String keywordParams) 
	{
		this.pageName=pageName;
		this.position = position;
		this.context = context;
		this.domainName=domainName;
		this.queryParams=queryParams;
		this.keywordParams=keywordParams;
		
		handler = new Handler();
		prepareInterstitialView();

		// Each dismissal path (timer, ad failure, preroll end, banner close) ends here, so cleanup
		// and the close callback share one place.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				releaseAdView();
				if(interstitialAdListener!=null){
					interstitialAdListener.onInterstitialAdClose();
				}
			}
		});
	}
	/*
	 * Requests for Interstitial Ad From the Server
	 */
	private void loadAd() {
		try {
			if (xAdView != null) {
				// On the first show the container is still empty, because prepareInterstitialView
				// builds the ad view but does not add it. A child at index 0 means an earlier
				// request already ran, so the container is cleared and a new XAdView is built,
				// rather than stacking two views.
				if(	((RelativeLayout) findViewById(INTERSTITIAL_LAYOUT_ID)).getChildAt(0) != null){
					((RelativeLayout) findViewById(INTERSTITIAL_LAYOUT_ID)).removeAllViews();
					xAdView = getXAdView();
				}
				xAdView.setBackgroundColor(Color.TRANSPARENT);
				xAdView.getAdSlotConfiguration().setScalable(false);
				// A refresh interval of 0 makes the interstitial show one ad instead of rotating.
				xAdView.getAdSlotConfiguration().setBannerRefreshInterval(0);
				xAdView.setAdClickToActionListener(adClickToActionListener);
				((RelativeLayout) findViewById(INTERSTITIAL_LAYOUT_ID))
						.addView(xAdView, 0);
				xAdView.loadInterstitialAd(domainName,pageName,position,queryParams, keywordParams);
			}
		} catch (Exception e) {
			// Any failure while setting up, such as a missing or wrong-typed container, reaches
			// the app as xAdFailed with the exception message.
			XLogUtil.e(TAG,"Exception: "+ e.getMessage());
			if(adListener!=null){
				adListener.xAdFailed(xAdView, new XAdException("Exception: "+ e.getMessage()));	
			}
		}
	}
	/*
	 * Prepares Interstitial view
	 */
	private void prepareInterstitialView() {
		// Requested before setContentView, as Android requires window features to be set before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		relativeLayout.setId(INTERSTITIAL_LAYOUT_ID);
		relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(relativeLayout);
		xAdView = getXAdView();
	}

	private XAdView getXAdView() {
		// The dialog passes itself to the ad view and registers itself for every event below, so
		// each event goes through this class before reaching the app's listeners.
		XAdView adview = new XAdView(context,getContext(),this);
		//Centered in the parent layout
		RelativeLayout.LayoutParams lLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			adview.setLayoutParams(lLayout);

		adview.setVideoAdListener(this);
		adview.setAdClickListener(this);
		adview.setInterstitialDisplayListener(this);
		adview.setBannerAdEventsListener(this);
		return adview;
	}

	private void scheduleDismissTask() {
		try {
			XLogUtil.d(TAG,"scheduleInterstitialDismissTask :::");
			// The old timer is cancelled and set to null first, so the null check below always
			// builds a new Timer; a cancelled Timer cannot take new tasks. Repeated focus loss
			// therefore restarts the countdown instead of stacking tasks.
			clearInterstitialDismissTimer();
			if (videoDismissTimer == null)
				videoDismissTimer = new Timer();
			
			cancelInterstitialDismissTask();
			TimerTask videoDismissTask = new TimerTask() {

				@Override
				public void run() {
					// The TimerTask runs on the Timer's own thread; posting to the Handler made in
					// the constructor moves the dismiss back to that thread's looper.
					handler.post(new Runnable() {

						@Override
						public void run() {
							XLogUtil.i(TAG,"dismissed :::");
							try{
							if (isShowing())
								dismiss();
							}catch(Exception e){}
						}
					});
				}
			};
			// Delay in milliseconds: 20000 gives 20 seconds before the hidden dialog closes.
			videoDismissTimer.schedule(videoDismissTask, 20000);
			this.videoDismissTask = videoDismissTask;
		} catch (Exception e) {
			XLogUtil.e(TAG,"Exception :::"+e.getMessage());
		}
	}
	/*
	 *Cancel the Dismiss Task
	 */
	private void cancelInterstitialDismissTask() {
		if (videoDismissTask != null) {
			XLogUtil.d(TAG,"cancelInterstitialDismissTask () :::Interstitial Dismiss task cancelled");
			videoDismissTask.cancel();
			videoDismissTask = null;
		}

	}
	/*
	 * Clear the Dismiss timer
	 */
	private void clearInterstitialDismissTimer() {
		if (videoDismissTimer != null) {
			XLogUtil.d(TAG,"clearInterstitialDismissTimer () :::Interstitial Dismiss timer cancelled");
			// purge drops cancelled tasks from the queue; cancel then stops the timer thread.
			videoDismissTimer.purge();
			videoDismissTimer.cancel();
			videoDismissTimer = null;
		}
	}

	/* Video Ad Events Listener Implementation starts*/
	@Override
	public void onVideoPlay() {
		if (videoAdListener != null) {
			videoAdListener.onVideoPlay();
		}

	}

	@Override
	public void onVideoPause(long videoCurrentTime) {
		XLogUtil.d(TAG," onVideoPause "+ videoCurrentTime);
		if (videoAdListener != null) {
			videoAdListener.onVideoPause(videoCurrentTime);
		}

	}

	@Override
	public void onVideoResume(long videoCurrentTime) {
		if (videoAdListener != null) {
			videoAdListener.onVideoResume(videoCurrentTime);
		}

	}

	@Override
	public void onVideoSkip(long videoCurrentTime) {
		if (videoAdListener != null) {
			videoAdListener.onVideoSkip(videoCurrentTime);
		}

	}

	@Override
	public void onMuteVideo() {
		if (videoAdListener != null) {
			videoAdListener.onMuteVideo();
		}

	}

	@Override
	public void onUnMuteVideo() {
		if (videoAdListener != null) {
			videoAdListener.onUnMuteVideo();
		}

	}

	@Override
	public void onQuartileFinish(int Quartile) {
		if (videoAdListener != null) {
			videoAdListener.onQuartileFinish(Quartile);
		}

	}

	@Override
	public void onVideoPlayerEnterFullScreenMode() {
		if (videoAdListener != null) {
			videoAdListener.onVideoPlayerEnterFullScreenMode();
		}

	}

	@Override
	public void onVideoPlayerExitFullScreenMode() {
		if (videoAdListener != null) {
			videoAdListener.onVideoPlayerExitFullScreenMode();
		}

	}

	@Override
	public void onVideoPlayerRewind(long currentPosition, long newPosition) {
		if (videoAdListener != null) {
			videoAdListener.onVideoPlayerRewind(currentPosition, newPosition);
		}

	}

	@Override
	public void onVideoClick(MotionEvent motionEvent) {
		if (videoAdListener != null) {
			videoAdListener.onVideoClick(motionEvent);
		}

		
	}
	/**Video Ad Events Listener Implementation ends*/

	@Override
	public void onPrerollAdFinished() {
		XLogUtil.d(this.getClass().getName(),"on Ad Finished ");
		// The preroll end closes the dialog if open, and the video listener is told afterwards.
		if (super.isShowing())
			dismiss();
		if (videoAdListener != null) {
			videoAdListener.onPrerollAdFinished();
		}
	}

	@Override
	public void xAdLoaded(View view) {
		if(adListener!=null){
			adListener.xAdLoaded(view);
		}
	}

	@Override
	public boolean xAdShouldDisplay(View view, WebView adWebView, String markup) {
		// Defaults to true, so with no adListener every ad is displayed.
		boolean shouldDispaly = true;
		//Default Implementation for pre fetch Interstitial Ad
		if (adListener != null) {
			shouldDispaly = adListener.xAdShouldDisplay(view, adWebView, markup);
		}
		// With no web view, the root layout turns black instead of staying transparent.
		if(adWebView==null) {
			findViewById(INTERSTITIAL_LAYOUT_ID).setBackgroundColor(
			Color.BLACK);
		}
		return shouldDispaly;
	}

	@Override
	public void xAdFailed(View view, XAdException exception) {
		// The failure can arrive before the dialog was ever shown, so the receiver is removed
		// directly and dismiss is called only if showing.
		unregisterReceiver();
		if (super.isShowing())
			dismiss();
		if (adListener != null) {
			adListener.xAdFailed(view, exception);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		XLogUtil.d(TAG,"onDetachedFromWindow");
		unregisterReceiver();
	}	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
			XLogUtil.d(TAG,"onWindowFocusChanged :"+ hasFocus);
		// Focus comes back when a covering window goes away; losing it starts the 20-second
		// dismissal.
		if(hasFocus){ //Window has the focus
			cancelInterstitialDismissTask();
			clearInterstitialDismissTimer();
		}
		else{
			scheduleDismissTask();
		}
	}
	
	
	/**
	 * Override Hibernation Listener Interface Methods Defination
	 */
	
	@Override
	public void onScreenDisplayOn() {
		XLogUtil.d(TAG,"onScreenDisplayOn: ");
		cancelInterstitialDismissTask();
		clearInterstitialDismissTimer();
		
	}

	@Override
	public void onScreenDisplayOff() {
		XLogUtil.d(TAG,"onScreenDisplayOff: ");
		scheduleDismissTask();
	}
	
	private void displayInterstitial(View view,boolean isShouldDisplay) {
		try{
		if (isShouldDisplay){
			// Guarded so a repeated ready callback neither registers the receiver twice nor
			// reshows the dialog.
			if(!super.isShowing()){
				registerForBroadCast();
				super.show();
			}
		}
		}catch(Exception e){
			XLogUtil.e(TAG,"Exception: "+ e.getMessage());
			// Display errors go through xAdFailed, which also unregisters the receiver and tells
			// the app.
			xAdFailed(view, new XAdException("Exception: "+ e.getMessage()));
		}
	}
	private void registerForBroadCast()
	{
		try{
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		    filter.addAction(Intent.ACTION_SCREEN_OFF);
		    filter.addAction(Intent.ACTION_MAIN);
		    // Registered once per dialog; unregisterReceiver clears the field so a later show can
		    // register again.
		    if(receiver==null){
		    	 receiver = new HibernationBroadcast(this);
		         context.registerReceiver(receiver, filter);

		    }
		}catch(Exception e){}
	}
	
	private void unregisterReceiver() {
		try{
			if(receiver!=null) {
				// Unregistering a receiver Android does not hold throws IllegalArgumentException;
				// it is caught and logged here.
				context.unregisterReceiver(receiver);
				receiver = null;
				XLogUtil.d(TAG,"UnregisterReceiver : Interstitial");
			}
		}catch(Exception e){
			XLogUtil.e(TAG,"UnregisterReceiver Exception: "+ e.getMessage());
		}
	}

		@Override
	public void onBannerClosed() {
			XLogUtil.i(TAG,"Interstitial ad closed");
		// When showing, the dismiss listener sends the close callback; when not, no dismissal
		// happens, so the close is reported here and the mediated view destroyed directly.
		if (isShowing())
			dismiss();
		else {
			if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdClose();
			}
			
			destroyMediatedAdView();
		}
	}
		
		/*
		 * Destroys the mediated ad view held by the ad view, if any
		 */
		public void destroyMediatedAdView() {
			if(xAdView!=null)
				xAdView.destroyMediatedAdView();
		}
		
		/**
		 * Stops this dialog's timer and receiver, then the ad view's own receiver, task and timer,
		 * and removes its children. The XAdView stays referenced, and the next loadAd replaces it.
		 */
		private void releaseAdView(){
			XLogUtil.i(TAG,"releaseAdView ");
			cancelInterstitialDismissTask();
			clearInterstitialDismissTimer();
			unregisterReceiver();
			if(xAdView!=null){
				xAdView.unregisterReceiver();
				xAdView.cancelTask();
				xAdView.clearAdView();
				xAdView.clearTimer();
				xAdView.removeAllViews();
			}
		}
		
	@Override
	public void onBannerResize(int finalWidth, int finalHeight) {
		
	}
	public static String getSDKVersion(){
		return "2.2.2";
	
	}
	


	@Override
	public void onBannerAdExpand(XAdView bannerAdView) {

	}


	@Override
	public void onBrowserOpen(XAdView view) {
		if(adClickListener!=null){
			adClickListener.onBrowserOpen(view);
		}
	}
	@Override
	public void onBrowserClose(XAdView view) {
		if(adClickListener!=null){
			adClickListener.onBrowserClose(view);
		}
	}
	@Override
	public void onLeaveApplication(XAdView view) {
		if(adClickListener!=null) {
			adClickListener.onLeaveApplication(view);
			XLogUtil.d(TAG,"onLeaveApplication");
		}

	}



	@Override
	public void isReadyToDisplay(View view, boolean isDelayEnabled) {
		// isDelayEnabled true means the dialog stays hidden for now; false opens it at once.
		displayInterstitial(view, !isDelayEnabled); //Display the interstitial only when isShouldDisplay delay 
		//is not set to true
	}
	
}
