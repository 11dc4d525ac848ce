/*
 * Routes app launch through an optional interstitial ad to the home screen or the tutorial, and
 * sends launch statistics on the way. onCreate registers the activity on the EventBus and sends
 * the splash tag. onResume skips the ad when offline; otherwise the advertising-ID lookup runs on
 * a background thread and hands off to onEventMainThread, which builds and shows the ad dialog.
 * The SDK callbacks set isPubShown and isBrowserOpened, which decide whether the ad close or a
 * 3000 ms timer moves on. The home screen is reached only when FTVSharedPreference holds at least
 * one selected region.
 */
package fr.telrobex.regionsoutremer.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.appnexus.oas.mobilesdk.IAdClickListener;
import com.appnexus.oas.mobilesdk.IInterstitialAd;
import com.appnexus.oas.mobilesdk.IReceiveAd;
import com.appnexus.oas.mobilesdk.IVideoAd;
import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.XInterstitialAdDialog;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import de.greenrobot.event.EventBus;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;
import fr.telrobex.regionsoutremer.ui.tuto.TutoActivity;
import fr.telrobex.regionsoutremer.ui.utils.DeviceUtil;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

import java.io.IOException;
import java.util.List;

public class SplashActivity extends Activity implements IReceiveAd, IInterstitialAd, IVideoAd, IAdClickListener {

    /**
     * Fixed parameters for the ad request: the ad server domain and slot position go to the dialog
     * constructor, and the key fragments below are joined into the targeting string.
     */
    private static final String AD_DOMAIN_NAME = "pub.ftv-publicite.fr";
    private static final String AD_POSITION = "x02";
    /**
     * Example: id "abc" with limit-ad-tracking on gives "_RM_HTML_DID_=abc&_RM_HTML_ATE_=1".
     */
    private static final String AD_AVERT_ID = "_RM_HTML_DID_=";
    private static final String AD_OPT_OUT = "&_RM_HTML_ATE_=";
    private static final String AD_OPT_OUT_ENABLE = "1";
    private static final String AD_OPT_OUT_DISABLE = "0";

    private static final int INTERSTITIAL_REQUEST_CODE = 42;

    /**
     * Page labels for the statistics tags: splashPage is sent from onCreate, interstitielPage from
     * the zero-delay runnable it posts.
     */
    private static final String interstitielPage = "Lancement::Publicite_Interstitiel";
    private static final String splashPage = "Lancement::Splashscreen";
    private Handler handler;
    /**
     * Milliseconds before the fallback runnable fires; it is posted again on each onResume.
     */
    private int timeToLaunchHome = 3000;
    /**
     * Set only by xAdShouldDisplay when real ad content arrives; it stops the timed fallback from
     * navigating and changes what onInterstitialAdClose does.
     */
    private boolean isPubShown;
    /**
     * Set by onBrowserOpen after a click opens the ad in the external browser.
     */
    private boolean isBrowserOpened;

    /**
     * Fallback timer task, so the splash does not stay up when no ad is displayed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Once an ad is showing, the close and leave callbacks handle navigation instead, so
            // the timer does nothing.
            if (!isPubShown) {
                List<Region> regions = FTVSharedPreference.getSelectedRegions();
                if (regions != null && regions.size() > 0) {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);

                    startActivity(intent);
                    finish();
                } else {
                    TutoActivity.show(SplashActivity.this, false);
                    finish();
                }
            }
        }
    };

    /**
     * With no connection the ad is skipped and the app goes straight on.
     */
    private void checkConnectivity() {
        if (!DeviceUtil.isDeviceConnected(getApplicationContext())) {
            checkUpdateOrGoToHome();
        } else {
            loadInterstitial();
        }
    }

    public void adPassed() {
        Log.e("tag", "adPassed()");
        checkUpdateOrGoToHome();
    }

    /**
     * Leaves only when regions exist; with none it does nothing, and the tutorial is opened by the
     * onCreate runnable or the timer instead.
     */
    private void checkUpdateOrGoToHome() {
        List<Region> regions = FTVSharedPreference.getSelectedRegions();
        if (regions != null && regions.size() > 0) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Try to load interestitial ad. In case of success, we display it
     * otherwise we just call adPassed().
     *
     */
    public void loadInterstitial() {
        // Because this activity registered in onCreate, the bus delivers this event to
        // onEventBackgroundThread, which keeps the advertising-ID lookup off the main thread.
        EventBus.getDefault().post(new LoadGoogleAdvertisingIdEvent());

    }

    /**
     * EventBus runs methods with this name on a background thread, matching them by the event's
     * parameter type.
     */
    public void onEventBackgroundThread(LoadGoogleAdvertisingIdEvent event) {
        AdvertisingIdClient.Info adInfo = null;
        String advertisingId = null;
        boolean optOutEnabled = false;

        // On failure adInfo stays null, so the event below still goes out with a null id and
        // opt-out false, and the ad is requested without targeting.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
            Log.e("tag", e.getMessage());
            checkUpdateOrGoToHome();
        }
        if (adInfo != null) {
            advertisingId = adInfo.getId();
            optOutEnabled = adInfo.isLimitAdTrackingEnabled();
        }

        // Posted back through the bus so onEventMainThread builds the dialog on the main thread.
        GoogleAdvertisingIdEvent GoogleAdvertisingIdEvent = new GoogleAdvertisingIdEvent(advertisingId, optOutEnabled);
        EventBus.getDefault().post(GoogleAdvertisingIdEvent);


    }

    /**
     * Chooses the ad site string resource by form factor, with one string for tablets and another
     * for phones.
     */
    private String getAdPageName() {
        if (FranceMasterApplication.isTablet()) {
            return getResources().getString(R.string.ad2play_site_tablet);
        }
        return getResources().getString(R.string.ad2play_site);
    }


    public void onEventMainThread(GoogleAdvertisingIdEvent event) {

        String mAvertId = event.mAvertId;
        // Maps the limit-ad-tracking flag to "1" or "0".
        String mOptOut = (event.mOptOut) ? AD_OPT_OUT_ENABLE : AD_OPT_OUT_DISABLE;
        String adTargeting = null;

        // Without an id the targeting stays null.
        if (mAvertId != null) {
            adTargeting = AD_AVERT_ID + mAvertId + AD_OPT_OUT + mOptOut;
        }
        // Init interstitial ad/
        XInterstitialAdDialog mInterstitialAd = new XInterstitialAdDialog(this, AD_DOMAIN_NAME, getAdPageName(), AD_POSITION, adTargeting, null);
        // Ad clicks open outside the app, which fires onBrowserOpen and then possibly
        // onLeaveApplication.
        mInterstitialAd.getAdSlotConfiguration().setOpenInExternalBrowser(true);

        // The activity serves as every listener, so the callbacks below receive the load, close,
        // click and video events of this dialog.
        mInterstitialAd.setAdListener(this);
        mInterstitialAd.setInterstitialAdListener(this);
        mInterstitialAd.setAdClickListener(this);
        mInterstitialAd.setVideoAdListener(this);

        mInterstitialAd.show();
    }

    /**
     * Called when an Activity is created for the first time.
     *
     * @see Activity#onCreate
     * @param savedInstanceState Previous saved instance state
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        setContentView(R.layout.splash);

        // Registered before onResume can post LoadGoogleAdvertisingIdEvent and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

        // Portrait is locked only when both tablet checks are false.
        if (!FranceMasterApplication.isTablet() && !FranceMasterApplication.isTabletDevice()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The tag uses the first selected region's id in brackets, e.g. idRegion "bretagne" gives
        // "[bretagne]"; with no region it uses "[portail]".
        List<Region> regions = FTVSharedPreference.getSelectedRegions();
        if (regions != null && regions.size() > 0) {
            Region region = regions.get(0);
            FTVStatsManager.getInstance().sendATInternetTag(this.getApplicationContext(), String.format("[%s]", region.idRegion), splashPage, region);
        } else {
            FTVStatsManager.getInstance().sendATInternetTag(this.getApplicationContext(), "[portail]", splashPage, null);
        }

        Runnable checkLauchStatsRunnable = new Runnable() {
            @Override
            public void run() {

                List<Region> regions = FTVSharedPreference.getSelectedRegions();
                if (regions != null && regions.size() > 0) {
                    Region region = regions.get(0);
                    FTVStatsManager.getInstance().sendATInternetTag(SplashActivity.this.getApplicationContext(),
                            String.format("[%s]", region.idRegion), interstitielPage, region);
                } else {
                    FTVStatsManager.getInstance().sendATInternetTag(SplashActivity.this.getApplicationContext(), "[portail]", interstitielPage, null);
                    TutoActivity.show(SplashActivity.this, false);
                    finish();
                }
            }
        };

        // A zero delay still queues the task behind the current main-thread work, so it runs after
        // onCreate returns; with no region it opens the tutorial and finishes at once.
        new Handler().postDelayed(checkLauchStatsRunnable, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkConnectivity();
        // Arms the fallback timer each time the activity comes to the front.
        handler.postDelayed(runnable, timeToLaunchHome);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending fallback so a paused splash does not navigate.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /*-------- IReceiveAd implements --------*/
    @Override
    public void xAdLoaded(View adView) {
    }

    /**
     * Ad content holding the empty marker or a "window.location=" redirect is rejected and leaves
     * isPubShown false, so the 3000 ms fallback still runs; any other content marks the ad as
     * shown.
     */
    @Override
    public boolean xAdShouldDisplay(View arg0, WebView arg1, String adContent) {
        Log.w("tag", "Content: " + adContent);
        // The SDK passes no markup for an image ad (XAdManager.onDownloadSucceeded): real content.
        if (adContent == null) adContent = "";

        if (!adContent.contains("{\"empty\":\"true\"}") && !adContent.contains("window.location=")) {
            isPubShown = true;
        }

        // empty or redirecting content is not displayed
        return !(adContent.contains("{\"empty\":\"true\"}") || adContent.contains("window.location="));

    }

    /**
     * A failed load moves on at once through adPassed.
     */
    @Override
    public void xAdFailed(View adView, XAdException exception) {
        Log.w("tag", "INTERSTITIAL LOADING HAS FAILED: " + exception.toString());
        /* Launch Home */
        adPassed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /*-------- IInterstitialAd implements --------*/

    @Override
    public void onInterstitialAdClose() {
        Log.e("tag", "interstitiel closed");

        // After closing, the app moves on unless a click opened the browser for a displayed ad; in
        // that case onLeaveApplication finishes the activity.
        if (!isBrowserOpened || !isPubShown) {
            adPassed();
        }

    }

    @Override
    public void onBrowserOpen(XAdView arg0) {

        Log.e("tag", "interstitiel  browser opened");
        isBrowserOpened = true;
    }

    @Override
    public void onBrowserClose(XAdView arg0) {

    }

    /**
     * Finishes when the user leaves the app from the ad, so returning does not show the splash
     * again.
     */
    @Override
    public void onLeaveApplication(XAdView arg0) {

        /* Finish the activity */
        finish();
    }

    /**
     * Empty marker whose type alone routes it to onEventBackgroundThread.
     */
    private class LoadGoogleAdvertisingIdEvent {

    }

    /**
     * Carries the lookup result to the main thread; mAvertId is null when the lookup failed.
     */
    private class GoogleAdvertisingIdEvent {

        final String mAvertId;
        final boolean mOptOut;

        public GoogleAdvertisingIdEvent(String avertId, boolean optOutEnabled) {
            mAvertId = avertId;
            mOptOut = optOutEnabled;
        }
    }

    @Override
    public void onVideoPlayerEnterFullScreenMode() {

    }

    @Override
    public void onVideoPlayerExitFullScreenMode() {

    }

    @Override
    public void onVideoPlay() {

    }

    @Override
    public void onPrerollAdFinished() {

    }

    @Override
    public void onVideoSkip(long l) {

    }

    @Override
    public void onVideoResume(long l) {

    }

    @Override
    public void onVideoPause(long l) {

    }

    @Override
    public void onVideoClick(MotionEvent motionEvent) {

    }

    @Override
    public void onQuartileFinish(int i) {

    }

    @Override
    public void onVideoPlayerRewind(long l, long l1) {

    }

    @Override
    public void onMuteVideo() {

    }

    @Override
    public void onUnMuteVideo() {

    }
}
