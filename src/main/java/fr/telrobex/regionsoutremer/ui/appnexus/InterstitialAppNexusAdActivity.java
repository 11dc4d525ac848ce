/*
 * Shows a full-screen AppNexus interstitial ad and then hands over to HomeActivity. onCreate
 * builds three SDK listeners and passes them to an XInterstitialAdDialog that
 * initInterstitialDialog configures and shows. The listeners record what happened in three shared
 * flags: whether ad content was accepted, whether the ad was closed, and whether its browser was
 * opened. On a load failure or a close, startHomeActivity reads those flags to decide whether to
 * open the home screen. Leaving the app from an ad click only finishes this activity.
 */
package fr.telrobex.regionsoutremer.ui.appnexus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.appnexus.oas.mobilesdk.IAdClickListener;
import com.appnexus.oas.mobilesdk.IInterstitialAd;
import com.appnexus.oas.mobilesdk.IReceiveAd;
import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.XInterstitialAdDialog;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;

public class InterstitialAppNexusAdActivity extends Activity {

    private static final String TAG = "INTERSTITIAL LISTENER";

    private static final String URL_SITE_PAGE_TABLET = "www.tablet-news.example/accueil";
    private static final String URL_SITE_PAGE_SMARTPHONE = "www.mobile-news.example/accueil";
    /**
     * These three flags are written by the SDK callbacks and read together by startHomeActivity.
     */
    public boolean isPubShown = false;
    public boolean closed = false;
    public boolean isBrowserOpened = false;
    private IReceiveAd adListener;
    private IInterstitialAd interstitialAdListener;
    private IAdClickListener interstitialAdClickListener;

    /**
     * Starts the activity with no extras, because the ad needs no input; a null context fails fast
     * with IllegalArgumentException.
     */
    public static void start(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }

        context.startActivity(new Intent(context, InterstitialAppNexusAdActivity.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_interstitial);

        adListener = new IReceiveAd() {
            @Override
            public boolean xAdShouldDisplay(View adView, WebView webView, String s) {
                // isPubShown becomes true whenever content is offered, and is cleared again if
                // display is refused below.
                isPubShown = true;
                Log.w(TAG, "Content: " + s);
                boolean shouldShow = true;
                // Content carrying the empty-ad JSON marker, or a script that assigns
                // window.location, is refused, so the SDK gets false and isPubShown stays false
                // for startHomeActivity.
                if (s.contains("{\"empty\":\"true\"}") || s.contains("window.location=")) {
                    shouldShow = false;
                    isPubShown = false;
                } else {
                    isPubShown = true;
                }
                return shouldShow;
            }

            @Override
            public void xAdLoaded(View adView) {
                Log.w(TAG, "INTERSTITIAL IS LOADED" + String.valueOf(adView.getVisibility()));
            }

            @Override
            public void xAdFailed(View adView, XAdException adException) {
                // No ad was accepted in the usual failure case, so startHomeActivity takes its
                // !isPubShown branch and opens the home screen.
                Log.w(TAG, "INTERSTITIAL LOADING HAS FAILED: " + adException.toString());

                startHomeActivity();
            }
        };
        interstitialAdListener = new IInterstitialAd() {
            @Override
            public void onInterstitialAdClose() {
                Log.w(TAG, "INTERSTITIAL HAS BEEN CLOSED");
                // This flag is set before the call so that the branch for an accepted ad that was
                // closed can match.
                closed = true;
                startHomeActivity();
            }
        };
        interstitialAdClickListener = new IAdClickListener() {
            @Override
            public void onBrowserOpen(XAdView adView) {
                Log.w(TAG, "BROWSER OPENED");
                // Once set, the flag stops a later close from opening the home screen, because
                // both branches that check it need it false.
                isBrowserOpened = true;
            }

            @Override
            public void onBrowserClose(XAdView adView) {
                Log.w(TAG, "BROWSER CLOSED");
            }

            @Override
            public void onLeaveApplication(XAdView adView) {
                Log.w(TAG, "LEFT APPLICATION");
                // This only finishes the activity and does not open HomeActivity, since the user
                // has gone to another app.
                finish();

            }
        };

        initInterstitialDialog();
    }

    protected void initInterstitialDialog() {
        String siteURL;
        // The site page is chosen by device class and sent to the ad server along with the host
        // and slot arguments.
        if (FranceMasterApplication.isTablet()) {
            siteURL = URL_SITE_PAGE_TABLET;
        } else {
            siteURL = URL_SITE_PAGE_SMARTPHONE;
        }
        final XInterstitialAdDialog interstitialDialog =
                new XInterstitialAdDialog(this, "ads.publisher.example", siteURL, "x02", null, null);
        // Ad clicks open outside the app, and onBrowserOpen and onLeaveApplication report that.
        interstitialDialog.getAdSlotConfiguration().setOpenInExternalBrowser(true);
        // The listeners are attached before show(), so callbacks from the first load reach them.
        interstitialDialog.setAdListener(adListener);
        interstitialDialog.setInterstitialAdListener(interstitialAdListener);
        interstitialDialog.setAdClickListener(interstitialAdClickListener);
        interstitialDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w(TAG, "ON PAUSE");
    }

    public void startHomeActivity() {
        Log.w("INTERSTITIAL ", "isPubShown" + String.valueOf(isPubShown) + " closed" + String.valueOf(closed) + " browser" + String.valueOf(isBrowserOpened));
        // In effect, home opens when no ad was accepted, or when an accepted ad was closed with no
        // browser opened. For example, if the ad was shown, tapped and then closed, the flags are
        // true/true/true, so nothing happens here. The second branch is contained in the third,
        // which already covers any state with isPubShown false.
        if (isPubShown && closed && !isBrowserOpened) {
            Log.e("test", "splashscreen");
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else if (!isPubShown && !closed && !isBrowserOpened) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else if (!isPubShown) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

}
