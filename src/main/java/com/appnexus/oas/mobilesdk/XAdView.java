/*
 * Hosts one ad slot in a RelativeLayout. loadInterstitialAd marks the placement and calls loadAd,
 * which hands the request either to a MediationAdManager or to a new XAdManager with a page, pos
 * and keywords query. The managers report back through the IReceiveAd and
 * IMediatedAdEventsListener methods here, which place the ad view beneath the close button and
 * pass events on to the app's listeners. Once xAdShouldDisplay approves a display, tracking goes
 * out through the manager and the stored refreshTask is posted after the slot's refresh interval.
 * A screen on/off receiver, registered with the first refresh, stops and restarts that timer.
 */
package com.appnexus.oas.mobilesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration;
import com.appnexus.oas.mobilesdk.admanager.MediationAdManager;
import com.appnexus.oas.mobilesdk.admanager.XAdManager;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.configuration.XGlobalConfiguration;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.appnexus.oas.mobilesdk.listeners.IDisplayListener;
import com.appnexus.oas.mobilesdk.listeners.IHibernationListener;
import com.appnexus.oas.mobilesdk.listeners.IMediatedAdEventsListener;
import com.appnexus.oas.mobilesdk.receiver.HibernationBroadcast;
import com.appnexus.oas.mobilesdk.ui.adview.XVideoView;
import com.appnexus.oas.mobilesdk.utilities.XConstant;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.ResultCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The container of one ad slot. It asks the ad server for the ad of a page and position
 * (URL_PREFIX + domain + URL_SUFFIX, with the caller's query parameters), or the mediated network
 * when mediation is on, shows the view that comes back under a close button (id 1102), counts the
 * impression once the app lets the ad display, and passes the events on to the app's listeners.
 */
public class XAdView extends RelativeLayout implements IReceiveAd, IMediatedAdEventsListener,
		IHibernationListener {
	private static final int CLOSE_BUTTON_ID = 1102;
	/**
	 * The simple name of the runtime class, so a subclass logs under its own name.
	 */
	private final String TAG = getClass().getSimpleName();

	/** The width and height of the layout params given to this view. */
	public int layoutWidth = LayoutParams.WRAP_CONTENT;
	public int layoutHeight = LayoutParams.WRAP_CONTENT;

	private final Context context;
	/**
	 * Only handed to XAdManager; context serves everything else, including registering and
	 * unregistering the receiver.
	 */
	private final Context interstitialContext;
	/**
	 * May be null: then every ad is allowed to display, and loads and failures are not reported to
	 * anyone.
	 */
	private final IReceiveAd adListener;
	/**
	 * Created once per slot and shared with every manager this view creates, so settings made
	 * through getAdSlotConfiguration apply from the next request.
	 */
	private final XAdSlotConfiguration adSlotConfiguration = new XAdSlotConfiguration();
	/**
	 * The click, click-to-action and banner listeners are copied into each XAdManager as loadAd
	 * creates it, so for a non-mediated ad a listener set later takes effect from the next load.
	 * The mediated callbacks read these fields when they fire.
	 */
	private IAdClickListener adClickListener;
	private IHandleClickToAction adClickToActionListener;
	private IBannerAd bannerAdEventsListener;
	private IDisplayListener interstitialDisplayListener;
	private IVideoAd videoAdListener;

	/**
	 * Set by loadInterstitialAd before it loads. It is passed to the manager, and xAdShouldDisplay
	 * checks it to decide whether to show the close button.
	 */
	private XMraidConfiguration.PLACEMENT_TYPES placementType;
	/**
	 * cancelTask, which loadAd calls first, leaves this null, so it stays null when the request
	 * goes to mediation; tracking in xAdShouldDisplay is sent only through it.
	 */
	private XAdManager adManager;
	private MediationAdManager mediationAdManager;
	/**
	 * The ad view now hosted: xAdLoaded replaces it and clearAdView releases it.
	 */
	private View adContentView;
	private final Button closeButton;
	/**
	 * Bound to the main looper. Refreshes run there, and xAdFailed reposts itself there when
	 * called from another thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Requests the same ad again; scheduled after each display when a refresh interval is set. */
	private Runnable refreshTask;
	/**
	 * Registered with the first scheduled refresh and kept until unregisterReceiver; null means no
	 * receiver is registered.
	 */
	private BroadcastReceiver receiver;

	/**
	 * The close button starts hidden and pinned to the top right corner; it becomes visible when
	 * an interstitial is approved for display.
	 */
	public XAdView(Context context, Context interstitialContext, IReceiveAd adListener) {
		super(context);
		this.context = context;
		this.interstitialContext = interstitialContext;
		this.adListener = adListener;
		closeButton = new Button(context);
		closeButton.setId(CLOSE_BUTTON_ID);
		closeButton.setText(XConstant.STRING_CLOSE);
		closeButton.setTextColor(Color.WHITE);
		closeButton.setBackgroundColor(Color.DKGRAY);
		closeButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(closeButton, params);
	}

	/**
	 * Keeps the requested width and height for getDefaultWidth and getDefaultHeight.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		layoutWidth = params.width;
		layoutHeight = params.height;
	}

	/** The width given in pixels by the layout params, 0 when they give none. */
	public int getDefaultWidth() {
		// Example: a width of 320 gives 320, while MATCH_PARENT (-1) or WRAP_CONTENT (-2) gives 0.
		return layoutWidth > 0 ? layoutWidth : 0;
	}

	/**
	 * Same rule for the height.
	 */
	public int getDefaultHeight() {
		return layoutHeight > 0 ? layoutHeight : 0;
	}

	public XAdSlotConfiguration getAdSlotConfiguration() {
		return adSlotConfiguration;
	}

	public void setAdClickListener(IAdClickListener adClickListener) {
		this.adClickListener = adClickListener;
	}

	public void setAdClickToActionListener(IHandleClickToAction adClickToActionListener) {
		this.adClickToActionListener = adClickToActionListener;
	}

	public void setBannerAdEventsListener(IBannerAd bannerAdEventsListener) {
		this.bannerAdEventsListener = bannerAdEventsListener;
	}

	public void setInterstitialDisplayListener(IDisplayListener interstitialDisplayListener) {
		this.interstitialDisplayListener = interstitialDisplayListener;
	}

	public void setVideoAdListener(IVideoAd videoAdListener) {
		this.videoAdListener = videoAdListener;
	}

	/**
	 * Requests the interstitial of a page and position; queryParams (targeting, "k=v&k2=v2") go to
	 * the query as they are, keywordParams under "keywords".
	 */
	public void loadInterstitialAd(String domainName, String pageName, String position,
			String queryParams, String keywordParams) {
		// Set before loadAd, so the manager and the refreshTask built there both use the
		// interstitial placement.
		placementType = XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL;
		loadAd(domainName, pageName, position, queryParams, keywordParams);
	}

	private void loadAd(final String domainName, final String pageName, final String position,
			final String queryParams, final String keywordParams) {
		// Detaches the earlier manager and removes its pending refresh, so an older request or
		// timer does not also deliver an ad.
		cancelTask();
		clearTimer();
		// Captures this call's arguments so each refresh repeats the same request. It is replaced
		// on every load, which is why clearTimer must run first, while the old task can still be
		// removed.
		refreshTask = new Runnable() {
			@Override
			public void run() {
				loadAd(domainName, pageName, position, queryParams, keywordParams);
			}
		};
		// Results of a mediated request arrive in the onMediated methods below. An exception
		// thrown while starting the request is reported as an ordinary failure, and the ad server
		// is not asked as well.
		if (isMediationEnabled()) {
			mediationAdManager = new MediationAdManager();
			try {
				mediationAdManager.requestMediatedAd(this, placementType, context, this, adSlotConfiguration);
			} catch (Exception e) {
				xAdFailed(this, new XAdException(e));
			}
			return;
		}
		// A new manager for each load; the listeners current at this moment are copied into it.
		adManager = new XAdManager(context, this, this, placementType, adSlotConfiguration, interstitialContext);
		adManager.setAdClickListener(adClickListener);
		adManager.setBannerAdEventsListener(bannerAdEventsListener);
		adManager.setAdClickToActionListener(adClickToActionListener);
		// A blank domain gives a null base URL. Otherwise the slot's RTB flag picks the suffix:
		// domain "d" gives URL_PREFIX + "d" + URL_SUFFIX_RTB, or + URL_SUFFIX when RTB is off.
		String baseUrl = XUtility.isNullOrEmpty(domainName) ? null : XConstant.URL_PREFIX + domainName
				+ (adSlotConfiguration.isRTB() ? XConstant.URL_SUFFIX_RTB : XConstant.URL_SUFFIX);
		// Built as "?page=…&pos=…&keywords=…", with null or blank values left out. With only
		// position "top" given, it is "?pos=top".
		String uri = "";
		uri = addParam(uri, "page", pageName);
		uri = addParam(uri, "pos", position);
		uri = addParam(uri, "keywords", keywordParams);
		// queryParams are passed as given, without the encoding that the values in uri get.
		adManager.sendAdRequest(baseUrl, null, null, queryParams, uri, 0);
	}

	/**
	 * Uses "?" before the first parameter and "&" before the rest; the value is URL-encoded, so
	 * "home page" becomes "home+page".
	 */
	private static String addParam(String uri, String name, String value) {
		if (XUtility.isNullOrEmpty(value))
			return uri;
		try {
			return uri + (uri.isEmpty() ? "?" : "&") + name + "=" + URLEncoder.encode(value, XConstant.STRING_UTF);
		} catch (UnsupportedEncodingException e) {
			// The checked exception is rethrown unchecked, so an unknown encoding name surfaces
			// from loadAd as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The slot's setting decides; while it is unset, the global one. The mediated network must be in
	 * the app too.
	 */
	private boolean isMediationEnabled() {
		// 0 means off and -1 means unset, which falls back to the global flag; any other value
		// means on. For example, -1 with the global flag on goes on to the class check.
		int slot = adSlotConfiguration.getMediationEnabledValue();
		if (slot == 0 || (slot == -1 && !XGlobalConfiguration.getInstance().isGlobalMediationEnabled()))
			return false;
		try {
			// Loading the class by name checks that the mediated network's SDK is bundled, without
			// linking to it. If it is missing, loadAd uses the ad server path instead.
			Class.forName(XConstant.APPNEXUS_MEDIATION_CLASS);
			return true;
		} catch (ClassNotFoundException e) {
			XLogUtil.w(TAG, "Mediation is on but its SDK is missing");
			return false;
		}
	}

	@Override
	public void xAdLoaded(View view) {
		// A null view is not added, but it is still passed on to the app below.
		if (view != null) {
			// A different view replaces the old one, which is destroyed or stopped first; the same
			// view delivered again is kept.
			if (adContentView != null && adContentView != view)
				clearAdView();
			// Index 0 keeps the ad beneath the close button. A view that already has a parent is
			// not added, as addView would throw.
			if (view.getParent() == null)
				addView(view, 0);
			adContentView = view;
			// Only an XVideoView gets the completion hook that reports onPrerollAdFinished.
			if (view instanceof XVideoView) {
				((VideoView) view).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (videoAdListener != null)
							videoAdListener.onPrerollAdFinished();
					}
				});
			}
		}
		if (adListener != null)
			adListener.xAdLoaded(view);
	}

	/**
	 * The app decides whether the ad displays now; if it does, the impression is counted, the close
	 * button of an interstitial shows, and the next refresh is scheduled.
	 */
	@Override
	public boolean xAdShouldDisplay(View view, WebView adWebView, String markup) {
		// When no app listener is set, the ad displays.
		boolean display = adListener == null || adListener.xAdShouldDisplay(view, adWebView, markup);
		if (display) {
			if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
				closeButton.setVisibility(View.VISIBLE);
				closeButton.bringToFront();
			}
			// Null for a mediated ad or after cancelTask, so no tracking request is sent then.
			if (adManager != null)
				adManager.handleTrackingRequest();
			// Every approved display restarts the refresh timer.
			scheduleRefresh();
		}
		// Called whether or not the ad displays, and given the negation of the decision.
		if (interstitialDisplayListener != null)
			interstitialDisplayListener.isReadyToDisplay(view, !display);
		return display;
	}

	/** Passed on from the UI thread, whichever thread the failure comes from (a download's). */
	@Override
	public void xAdFailed(View view, final XAdException exception) {
		// From any other thread, the call is reposted to the main looper with this slot as the
		// view, and returns at once.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					xAdFailed(XAdView.this, exception);
				}
			});
			return;
		}
		XLogUtil.w(TAG, "xAdFailed: " + exception.getMessage());
		// The app always receives this slot as the view, not the view that was passed in.
		if (adListener != null)
			adListener.xAdFailed(this, exception);
	}

	private void scheduleRefresh() {
		// The interval is in seconds: 30 gives 30000 ms. A value of 0 or less turns refresh off,
		// and before any load there is no task to post.
		long interval = (long) (adSlotConfiguration.getBannerRefreshInterval() * 1000);
		if (interval <= 0 || refreshTask == null)
			return;
		// Removing the task before posting keeps at most one refresh pending when both a display
		// and screen-on schedule one.
		clearTimer();
		handler.postDelayed(refreshTask, interval);
		// Registered once; later schedules reuse it until unregisterReceiver clears the field.
		if (receiver == null) {
			receiver = new HibernationBroadcast(this);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(receiver, filter);
		}
	}

	/** No refresh while the screen is off. */
	@Override
	public void onScreenDisplayOff() {
		clearTimer();
	}

	@Override
	public void onScreenDisplayOn() {
		// Screen-on starts the full interval again rather than the time that was left.
		scheduleRefresh();
	}

	/** The answer of a pending request is dropped. */
	public void cancelTask() {
		// Leaves the refresh timer and the mediation manager alone; loadAd pairs this with
		// clearTimer.
		if (adManager != null) {
			adManager.setAdListener(null);
			adManager = null;
		}
	}

	public void clearTimer() {
		// Null before the first load. The task itself is kept, so a later schedule can post it
		// again.
		if (refreshTask != null)
			handler.removeCallbacks(refreshTask);
	}

	public void unregisterReceiver() {
		if (receiver != null) {
			// Unregistering a receiver the context does not hold throws IllegalArgumentException.
			// It is logged, and the field is cleared either way, so the next refresh registers
			// again.
			try {
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				XLogUtil.e(TAG, "unregisterReceiver: " + e.getMessage());
			}
			receiver = null;
		}
	}

	/** Releases the ad view shown in this slot. */
	public void clearAdView() {
		// A WebView is destroyed and a VideoView stopped before removal; any other view is only
		// removed.
		if (adContentView instanceof WebView) {
			((WebView) adContentView).destroy();
		} else if (adContentView instanceof VideoView) {
			((VideoView) adContentView).stopPlayback();
		}
		if (adContentView != null)
			removeView(adContentView);
		adContentView = null;
	}

	public void destroyMediatedAdView() {
		if (mediationAdManager != null)
			mediationAdManager.destroyMediatedAdView();
	}

	/**
	 * A mediated ad view goes straight to the app; here it is neither added to this layout nor
	 * stored as adContentView.
	 */
	@Override
	public void onMediatedAdLoaded(AdView adView) {
		if (adListener != null)
			adListener.xAdLoaded(adView);
	}

	@Override
	public void onMediatedAdFailed(AdView adView, ResultCode resultCode) {
		// The result code becomes the message of an XAdException, which then goes through
		// xAdFailed's main-thread handling.
		xAdFailed(this, new XAdException("Mediated ad failed: " + resultCode));
	}

	@Override
	public void onMediatedAdClicked(AdView adView) {
		// A click on a mediated ad is reported as a browser opening.
		if (adClickListener != null)
			adClickListener.onBrowserOpen(this);
	}

	@Override
	public void onMediatedAdExpanded(AdView adView) {
		if (bannerAdEventsListener != null)
			bannerAdEventsListener.onBannerAdExpand(this);
	}

	/**
	 * A collapse is reported as onBannerClosed, the same as a close.
	 */
	@Override
	public void onMediatedAdCollapsed(AdView adView) {
		if (bannerAdEventsListener != null)
			bannerAdEventsListener.onBannerClosed();
	}

	@Override
	public void onMediatedAdClosed(AdView adView) {
		if (bannerAdEventsListener != null)
			bannerAdEventsListener.onBannerClosed();
	}
}
