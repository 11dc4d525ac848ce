/*
 * Loads a fallback ad through the AppNexus open SDK and relays its events to an
 * IMediatedAdEventsListener. requestMediatedAd sends interstitial placements to
 * showInterstitialAdFromAppNexusSDK and every other placement to showBannerAdFromAppNexusSDK. Both
 * build an SDK view from the slot configuration's placement id, age and gender, push the global
 * mediation location into the SDK, attach a listener and call loadAd. The created views are kept
 * in bav and iav so destroyMediatedAdView can destroy them later. A new request of the same kind
 * replaces the held reference.
 */
package com.appnexus.oas.mobilesdk.admanager;

import android.content.Context;
import android.util.Pair;

import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.configuration.XGlobalConfiguration;
import com.appnexus.oas.mobilesdk.listeners.IMediatedAdEventsListener;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.SDKSettings;
import com.appnexus.opensdk.utils.Clog;

/**
 * The Class MediationAdManager.
 * 
 */
public class MediationAdManager {

    /**
     * Banner view from the latest banner request. destroyMediatedAdView destroys whichever banner
     * this holds at that time.
     */
    private BannerAdView bav;
    /**
     * Interstitial view from the latest interstitial request. It is set back to null when its
     * setup throws.
     */
    private InterstitialAdView iav;

    public void requestMediatedAd(XAdView containerView, XMraidConfiguration.PLACEMENT_TYPES adPlacementType,
                                  Context mAdContext, IMediatedAdEventsListener mediatedAdEventsListener,
                                  XAdSlotConfiguration slotConfig) throws Exception {
        // Any value other than INTERSTITIAL, including null, takes the banner path.
        if (adPlacementType != XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
            showBannerAdFromAppNexusSDK(mAdContext, containerView, mediatedAdEventsListener, slotConfig);
        } else {
            showInterstitialAdFromAppNexusSDK(mAdContext, mediatedAdEventsListener, slotConfig);
        }
    }

    /**
     * Builds a banner, adds it to containerView and starts its load. The listener below forwards
     * load, failure, expand, collapse and click events, each only when mediatedAdEventsListener is
     * not null.
     */
    private void showBannerAdFromAppNexusSDK(Context mAdContext, XAdView containerView,
                                             final IMediatedAdEventsListener mediatedAdEventsListener, XAdSlotConfiguration slotConfig) {
        bav = new BannerAdView(mAdContext);
        bav.setPlacementID(slotConfig.getMediationPlacementId());
        bav.setShouldServePSAs(false);

        bav.setOpensNativeBrowser(slotConfig.isOpenInExternalBrowser());

        bav.setAdSize(slotConfig.getMediatedBannerWidth(),
                slotConfig.getMediatedBannerHeight());

        AdListener adListener = new AdListener() {
            @Override
            public void onAdRequestFailed(AdView adView,
                                          ResultCode errorCode) {
                // A null error code is logged as a failed loadAd call. The listener still receives
                // the null code unchanged.
                if (errorCode == null) {
                    XLogUtil.d("BANNER", "Call to loadAd failed");
                } else {
                    XLogUtil.d("BANNER", "Ad request failed: " + errorCode);
                }
                if (mediatedAdEventsListener != null) {
                    mediatedAdEventsListener.onMediatedAdFailed(adView, errorCode);
                }

            }

            @Override
            public void onAdLoaded(AdView adView) {
                XLogUtil.d("BANNER", "The Ad Loaded!");
                if (mediatedAdEventsListener != null) {
                    mediatedAdEventsListener.onMediatedAdLoaded(adView);
                }
            }

            @Override
            public void onAdExpanded(AdView adView) {
                XLogUtil.d("BANNER", "Ad expanded");
                if (mediatedAdEventsListener != null) {
                    mediatedAdEventsListener.onMediatedAdExpanded(adView);

                }
            }

            @Override
            public void onAdCollapsed(AdView adView) {
                XLogUtil.d("BANNER", "Ad collapsed");

                if (mediatedAdEventsListener != null) {
                    mediatedAdEventsListener.onMediatedAdCollapsed(adView);
                }
            }

            @Override
            public void onAdClicked(AdView adView) {
                // The listener is told of the click before the click is logged.
                if (mediatedAdEventsListener != null) {
                    mediatedAdEventsListener.onMediatedAdClicked(adView);
                }
                Clog.v("BANNER", "Ad clicked; opening browser");
            }
        };
        bav.setAdListener(adListener);

        // Turn off the refresh interval
        bav.setAutoRefreshInterval(0);

        // SDKSettings.setLocation is a static setting, so the location applies to every later
        // AppNexus request, not only this view. When no location is configured, the SDK keeps
        // whatever location was set before.
        if (XGlobalConfiguration.getInstance().getMediationTargetLocation() != null) {
            SDKSettings.setLocation(XGlobalConfiguration.getInstance().getMediationTargetLocation());
        }

        // Age is sent only when configured. Gender is always sent and falls back to UNKNOWN.
        if (slotConfig.getAgeForMediation() != null) {
            bav.setAge(slotConfig.getAgeForMediation());
        }

        bav.setGender(getGenderForMediation(slotConfig));

        // The banner is attached to the container before loadAd and loads only once, because auto
        // refresh is off. The result arrives later through the listener.
        containerView.addView(bav);

        // Initiate a generic request to load it with an ad
        bav.loadAd();

    }

    /**
     * Builds an interstitial, attaches its listener and targeting, and starts its load. Any
     * exception during setup clears iav and is rethrown to the requestMediatedAd caller.
     */
    private void showInterstitialAdFromAppNexusSDK(Context mAdContext,
                                                   final IMediatedAdEventsListener mediatedAdEventsListener, XAdSlotConfiguration slotConfig) throws Exception {
        try {
            // A final local is kept beside the field so the listener always acts on this request's
            // view, even if a later request replaces iav.
            final InterstitialAdView interstitial = new InterstitialAdView(mAdContext);
            iav = interstitial;
            iav.setPlacementID(slotConfig.getMediationPlacementId());

            AdListener adListener = new AdListener() {

                @Override
                public void onAdRequestFailed(AdView adView, ResultCode errorCode) {
                    if (errorCode == null) {
                        XLogUtil.v("INTERSTITIAL AD",
                                "Mediated Call to loadAd failed");
                    } else {
                        XLogUtil.v("INTERSTITIAL AD", "Mediated Ad request failed: "
                                + errorCode);
                    }
                    // The failed interstitial is destroyed before the listener hears of the
                    // failure.
                    interstitial.destroy();
                    if (mediatedAdEventsListener != null) {
                        mediatedAdEventsListener.onMediatedAdFailed(adView, errorCode);
                    }

                }

                @Override
                public void onAdLoaded(AdView adView) {
                    XLogUtil.v("INTERSTITIAL AD", "Mediated Ad Loaded!");
                    // Display the Ad as soon as it is loaded

                    interstitial.show(); // Since this is inside onAdLoaded, it will
                    // only be called in case of a successful Ad
                    // request.
                    if (mediatedAdEventsListener != null) {
                        // The listener gets this request's view rather than the callback's adView,
                        // and only once the ad is already showing.
                        mediatedAdEventsListener.onMediatedAdLoaded(interstitial);

                    }
                }

                // Expansion is only logged here. Unlike the banner path, it is not forwarded to
                // the listener.
                @Override
                public void onAdExpanded(AdView adView) {
                    XLogUtil.v("INTERSTITIAL AD", "Mediated Ad expanded");
                }

                @Override
                public void onAdCollapsed(AdView adView) {
                    XLogUtil.v("INTERSTITIAL AD", "Mediated Ad collapsed");
                    // For an interstitial, a collapse is reported to the listener as a close.
                    if (mediatedAdEventsListener != null) {
                        mediatedAdEventsListener.onMediatedAdClosed(adView);
                    }
                }

                @Override
                public void onAdClicked(AdView adView) {
                    if (mediatedAdEventsListener != null) {
                        mediatedAdEventsListener.onMediatedAdClicked(adView);
                    }
                    XLogUtil.v("INTERSTITIAL AD", "Mediated Ad clicked; opening browser");
                }
            };

            // Set the AdListener to handle the callbacks
            iav.setAdListener(adListener);

            if (slotConfig.getAgeForMediation() != null) {
                iav.setAge(slotConfig.getAgeForMediation());
            }

            iav.setGender(getGenderForMediation(slotConfig));

            if (XGlobalConfiguration.getInstance().getMediationTargetLocation() != null) {
                SDKSettings
                        .setLocation(XGlobalConfiguration.getInstance().getMediationTargetLocation());
            }

            // Each keyword pair is cast to two Strings. A pair holding another type makes the cast
            // throw, and the catch below logs and rethrows that exception. Custom keywords are set
            // only on this interstitial path.
            for (Pair keyValue : slotConfig.getMediatedCustomKeywords()) {
                iav.addCustomKeywords((String) keyValue.first,
                        (String) keyValue.second);
            }

            iav.loadAd();
        } catch (Exception e) {
            // Clearing the field keeps destroyMediatedAdView from touching a view whose setup did
            // not finish.
            iav = null;
            XLogUtil.e("", "Exception initiating mediated ads "
                    + e.getMessage());
            throw e;
        }
    }

    /**
     * Maps the slot configuration's gender onto the SDK enum. MALE and FEMALE map by name, and
     * null or any other value gives UNKNOWN.
     */
    private AdView.GENDER getGenderForMediation(XAdSlotConfiguration slotConfig) {
        AdView.GENDER gender = AdView.GENDER.UNKNOWN;

        if (slotConfig.getGenderForMediation() != null) {
            switch (slotConfig.getGenderForMediation()) {
                case MALE:
                    gender = AdView.GENDER.MALE;
                    break;
                case FEMALE:
                    gender = AdView.GENDER.FEMALE;
                    break;
                case UNKNOWN:
                    gender = AdView.GENDER.UNKNOWN;
                    break;
            }
        }
        return gender;
    }

    /**
     * Destroys the interstitial and then the banner, if each was created. The fields keep their
     * references after this call.
     */
    public void destroyMediatedAdView() {
        if(null != iav){
            iav.destroy();
        }
        if(null != bav){
            bav.destroy();
        }
          XLogUtil.i("", "<<---- Mediated Adview destroyed ---->>");
    }

}
