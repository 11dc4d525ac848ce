/*
 * Shows an MRAID ad creative in a WebView inside an ad container view, and turns the creative's
 * MRAID requests into layout changes, Android intents and listener callbacks. The constructor
 * wraps the ad markup in a page that loads a local copy of mraid.js. It then sizes the view for an
 * interstitial or an inline placement and loads the page. Callbacks such as onExpand, onResize and
 * onClose set the isExpanded and isResized flags and post layout updates through a Handler, so
 * size changes run on the thread that built the view. Opened links are routed by URI scheme to
 * email, SMS, dialer, store, app or browser intents, and the non-web ones are first offered to an
 * optional click-to-action listener, which can take them over.
 */
package com.appnexus.oas.mobilesdk.ui.adview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;

import com.appnexus.oas.mobilesdk.IAdClickListener;
import com.appnexus.oas.mobilesdk.IBannerAd;
import com.appnexus.oas.mobilesdk.IHandleClickToAction;
import com.appnexus.oas.mobilesdk.IReceiveAd;
import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration;
import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidWebView;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.listeners.IMRAIDStateListener;
import com.appnexus.oas.mobilesdk.requestenrichment.XDeviceInformation;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowser;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowserMaterialDesign;
import com.appnexus.oas.mobilesdk.utilities.XConstant;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * Serves as its own MRAID state listener, gesture listener and touch listener. Touch handling only
 * feeds a gesture detector, so taps can set isClicked without consuming the event.
 */
public class XBannerMraidView extends XMraidWebView implements
        IMRAIDStateListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        View.OnTouchListener {

    private String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * Chooses interstitial or inline behaviour in setup, in the expand paths, in onLoaded and for
     * the dialog context in showAlertDialog.
     */
    private XMraidConfiguration.PLACEMENT_TYPES placementType;
    /**
     * Together these decide what a close does. With both false the ad is hidden entirely; with
     * either true it returns to its default size. setBackToDefaultState clears both, and onExpand
     * sets isExpanded even for interstitials.
     */
    private boolean isExpanded, isResized;
    /**
     * The size requested by the creative, as returned by getValueFromNVP. expand and onResize
     * share these fields, and parsing only overwrites names that are present, so values from an
     * earlier resize carry into a later expand that omits them.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Set when a link is opened in a browser. onWindowVisibilityChanged uses it to report the
     * browser as closed once the window becomes visible again.
     */
    private boolean isInBrowserLaunched = false;
    /**
     * Used only as the AlertDialog context for interstitial placements.
     */
    private Context interstitialContext;
    /**
     * Compared case-insensitively with "false" in handleCustomClose. Any other value hides the
     * container's close button.
     */
    private String useCustomClose = "false";
    /**
     * Set by parseOrientationProperties. onOrientationChange locks the orientation only when this
     * holds "false", ignoring case.
     */
    private String allowOrientationChange = "";
    private String forceOrientation = "";

    private IBannerAd bannerAdEventsListener;
    private IAdClickListener adClickListener;
    private XAdSlotConfiguration xAdSlotConfiguration;
    private IReceiveAd adListener;

    /**
     * Static, so mraid.js is copied once and every instance reuses the path. It stays null until
     * the first setup.
     */
    private static String scriptPath;

    private IHandleClickToAction adClickToActionListener;

    /**
     * Both strings are appended to every page head by getInjectionHeaderCode. The viewport pins
     * the width to the device width and blocks user scaling, and the style removes the body margin
     * and padding.
     */
    private final static String defaultBody = "<style>body{margin: 0px; padding: 0px;}</style>";
    private final static String defaultViewport = "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\"/>";

    /**
     * parseDate tries these patterns in order. The first includes seconds and the second does not;
     * both expect a zone offset written with ZZZZZ.
     */
    private static final String[] DATE_FORMATS = new String[] {
            "yyyy-MM-dd'T'HH:mm:ssZZZZZ", "yyyy-MM-dd'T'HH:mmZZZZZ" };
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that built the view.
     * Layout and MRAID state changes are posted through it.
     */
    private Handler handler;

    private GestureDetectorCompat mDetector;

    /**
     * Matches a meta refresh tag with http-equiv before content and captures the target URL.
     * isMetaRefreshPresent adds case-insensitive matching through its flags.
     */
    private static final String META_REFRESH_REGEX_1 = "<\\s*?meta\\s+?http-equiv\\s*?=\\s*?\"refresh\"\\s*?content\\s*?=\\s*?\"[0-9]+?\\s*?;\\s*?url\\s*?=\\s*?(.+?)\"\\s*?>";
    /**
     * The same tag with the content attribute first and http-equiv second, so either attribute
     * order is detected.
     */
    private static final String META_REFRESH_REGEX_2 = "<\\s*?meta\\s+?content\\s*?=\\s*?\"[0-9]+?\\s*?;\\s*?url\\s*?=\\s*?(.+?)\"\\s*?http-equiv\\s*?=\\s*?\"refresh\"\\s*?>";

    /**
     * Stores the listeners and contexts, wires touch and gesture handling, then calls setup, which
     * starts loading the page. webData must be assigned before setup because setup reads the field
     * and passes it to injectBodyIntoHtml.
     */
    public XBannerMraidView(Context context, Context interstitialContext,
            XAdView adViewContainer, String webData,
            XMraidConfiguration.PLACEMENT_TYPES placementType,
            IBannerAd bannerAdEventsListener, IAdClickListener adClickListener,
            XAdSlotConfiguration xAdSlotConfiguration, IReceiveAd adListener,
            IHandleClickToAction adClickToActionListener, String baseUrl) {
        super(adViewContainer, true, placementType);
        this.context = context;
        this.interstitialContext = interstitialContext;
        this.placementType = placementType;
        this.bannerAdEventsListener = bannerAdEventsListener;
        this.adClickListener = adClickListener;
        this.xAdSlotConfiguration = xAdSlotConfiguration;
        this.adListener = adListener;
        this.adClickToActionListener = adClickToActionListener;
        // new Handler() with no arguments needs a Looper on the current thread, so the view has to
        // be constructed on a Looper thread such as the main thread.
        handler = new Handler();
        this.webData = webData;
		
		// Touches reach onTouch, which forwards them to mDetector and returns false, so the
		// WebView still handles them normally.
		this.setOnTouchListener(this);
        mDetector = new GestureDetectorCompat(context,this);
        mDetector.setOnDoubleTapListener(this);
        setup(context, adViewContainer, this.placementType, baseUrl);

    }

    /**
     * Picks the starting size from the placement type, records it as defaultWidth and
     * defaultHeight for later restores, and then loads the wrapped markup. Interstitials fill the
     * screen; inline ads take the container's default size, with fallbacks.
     */
    private void setup(Context context, XAdView adViewContainer,
            XMraidConfiguration.PLACEMENT_TYPES placementType, String baseUrl) {
        this.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams adContainerLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
            XLogUtil.i(TAG, "INTERSTITIAL");

            adContainerLayoutParams.height = LayoutParams.MATCH_PARENT;
            adContainerLayoutParams.width = LayoutParams.MATCH_PARENT;
            adContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            defaultWidth = XDeviceInformation.getScreenWidth(context);
            defaultHeight = XDeviceInformation.getScreenHeight(context, placementType);

        } else {
            XLogUtil.i(TAG, "INLINE ");
            adContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            defaultHeight = this.adViewContainer.getDefaultHeight();
            defaultWidth = this.adViewContainer.getDefaultWidth();
            // A wrap_content container or a zero default gives no usable size, so 50 tall and 320
            // wide are passed through XUtility.getSizeInDP. For example, a wrap_content height
            // with a nonzero default width keeps that width and takes the 50 fallback for the
            // height.
            if (adViewContainer.getLayoutParams().height
                    == LayoutParams.WRAP_CONTENT
                    || this.defaultHeight == 0) {
                defaultHeight = XUtility.getSizeInDP(context, 50);
            }
            if (adViewContainer.getLayoutParams().width
                    == LayoutParams.WRAP_CONTENT
                    || defaultWidth == 0) {
                defaultWidth = XUtility.getSizeInDP(context, 320);
            }
            adContainerLayoutParams.width = this.defaultWidth;
            adContainerLayoutParams.height = this.defaultHeight;

        }

        // Must run before injectBodyIntoHtml, because the script tag embeds scriptPath and would
        // otherwise hold the text null on first use.
        setScriptPath();
        disableScrollingAndZoom();
        this.setLayoutParams(adContainerLayoutParams);
        String htmlData = injectBodyIntoHtml(false, webData);
        // Attaches close handling to the container's view with id 1102, if that view exists. The
        // same id is used by every handleCustomClose call.
        initializeCloseButton(1102);
        loadDataWithBaseURL(baseUrl, htmlData, "text/html", "UTF-8", null);
    }

    /**
     * Hides all scrollbars, turns zoom off, fits content to the view and uses a single-column
     * layout. From API 17 it also lets media play without a user gesture.
     */
    private void disableScrollingAndZoom() {
        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalScrollbarOverlay(false);
        this.setVerticalScrollBarEnabled(false);
        this.setVerticalScrollbarOverlay(false);
        getSettings().setSupportZoom(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= 17) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Only delegates to the WebView.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Reacts only when not expanded. The view becomes match_parent in both directions, and the
     * container is set to match_parent in any dimension it declared that way. After 100 ms the
     * measured size is reported to MRAID and stored as the new default, which a later close
     * restores.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	
        super.onConfigurationChanged(newConfig);
        XLogUtil.d(TAG, "onConfigurationChanged");

        if (!isExpanded) {
        	if (adViewContainer.layoutWidth == LayoutParams.MATCH_PARENT) {
                this.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                setLayoutParams(this.getLayoutParams());
                adViewContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            } else {
                this.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                setLayoutParams(this.getLayoutParams());
            }

            if (adViewContainer.layoutHeight == LayoutParams.MATCH_PARENT) {
                this.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                setLayoutParams(this.getLayoutParams());
                adViewContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            } else {
                this.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                setLayoutParams(this.getLayoutParams());
            }
            this.requestLayout();
            // Posted with a delay so the measured size is read after the requestLayout above has
            // had a chance to run.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getXMRAIDProperties().setCurrentPosition(0, 0,
                            getMeasuredWidth(), getMeasuredHeight());
                    getXMRAIDProperties().fireSizeChangeEvent(
                            getMeasuredWidth(), getMeasuredHeight());
                    defaultWidth = getMeasuredWidth();
                    defaultHeight = getMeasuredHeight();
                }
            }, 100);
            // After 100 ms delay need to update Default width and height
        }
    }

    /**
     * Builds a page of the form html, head holding the mraid.js script tag plus the viewport and
     * style, then body holding tempData. If forceInjectHeaderCode is true or tempData is null, the
     * body is empty and only the script and header code load. For example, tempData "<p>ad</p>"
     * ends up as the only body content.
     */
    public String injectBodyIntoHtml(boolean forceInjectHeaderCode,
            String tempData) {
        // inject code to set viewport
        StringBuffer injectedHTML = new StringBuffer("<html>");
        injectedHTML.append("<head>");
        {
            // inject mraid.js
            injectedHTML.append("<script src=\"file://");
            injectedHTML.append(scriptPath);
            injectedHTML
                    .append("\" type=\"text/javascript\"></script>");
            injectedHTML.append(getInjectionHeaderCode());
        }
        injectedHTML.append("</head>");
        injectedHTML.append("<body>");
        {
            // inject html body
            if (!forceInjectHeaderCode && tempData != null)
                injectedHTML.append(tempData);
        }
        injectedHTML.append("</body>");
        injectedHTML.append("</html>");
        return injectedHTML.toString();
    }

    private synchronized void setScriptPath(){

        if (scriptPath == null){
            scriptPath = XUtility.copyTextFromJarIntoAssetDir(context,
                "mraid.js", "/script/mraid.js");
        }
    }

    /**
     * Only interstitials apply these properties at once, parsing useCustomClose and refreshing the
     * close button. Inline ads apply the properties passed to onExpand when expand runs.
     */
    @Override
    public void onExpandPropertiesSet(final List<NameValuePair> expandProperties) {
        XLogUtil.i(TAG, "onExpandPropertiesSet");

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
                    parseExpandProperties(expandProperties);
                    handleCustomClose(1102);
                }
            }
        });

    }

    /**
     * isExpanded is set before anything is posted, so a close arriving afterwards goes to
     * setBackToDefaultState. Interstitials are marked expanded but their layout is not changed
     * here.
     */
    @Override
    public void onExpand(List<NameValuePair> properties) {
        XLogUtil.i(TAG, "onExpand: " + properties);
        isExpanded = true;
        if (placementType != XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
            expand(properties);
        }
    }

    /**
     * The work is posted to the handler, so onBannerAdExpand below fires before the layout
     * actually changes. With no properties, an MRAID error is fired but expansion still goes ahead
     * with the stored width and height.
     */
    private void expand(final List<NameValuePair> nameValuePair) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                hideActionBar();
                if (nameValuePair != null && !nameValuePair.isEmpty()) {
                    parseExpandProperties(nameValuePair);
                } else {
                    getXMRAIDProperties().fireErrorEvent(
                            "Expand parameters not set", "expand");
                }
                // A height of 0 means no size has been requested so far. For example, an expand
                // with no height after no resize leaves height at 0, so both this view and the
                // container take the screen size from XDeviceInformation.
                if (height == 0) {
                    getLayoutParams().height = XDeviceInformation
                            .getScreenHeight(context, placementType);
                    getLayoutParams().width = XDeviceInformation
                            .getScreenWidth(context);
                    XLogUtil.i(TAG, "width : " + getLayoutParams().width);
                    XLogUtil.i(TAG, "height : " + getLayoutParams().height);
                    adViewContainer.getLayoutParams().height = XDeviceInformation
                            .getScreenHeight(context, placementType);
                    adViewContainer.getLayoutParams().width = XDeviceInformation
                            .getScreenWidth(context);
                } else {
                    getLayoutParams().height = height;
                    getLayoutParams().width = width;
                    adViewContainer.getLayoutParams().height = height;
                    adViewContainer.getLayoutParams().width = width;
                }

                // The close button is refreshed after the state change, so it reflects any
                // useCustomClose value parsed above.
                getXMRAIDProperties().setState(
                        XMraidConfiguration.MRAID_STATES.EXPANDED);
                handleCustomClose(1102);
                requestLayout();
            }
        });

        if (bannerAdEventsListener != null) {
            bannerAdEventsListener.onBannerAdExpand(adViewContainer);
        }

    }

    /**
     * When useCustomClose is "false" in any case, the container's button is shown and brought to
     * the front. Any other value makes it invisible with a transparent background, still marked
     * clickable and brought to the front. Does nothing if the container has no view with this id.
     */
    private void handleCustomClose(int buttonId) {
        View imgCloseButton = adViewContainer.findViewById(buttonId);
        if (imgCloseButton != null) {
            if (useCustomClose.equalsIgnoreCase("false")) {
                imgCloseButton.setVisibility(View.VISIBLE);
                imgCloseButton.bringToFront();
            } else {
                imgCloseButton.setVisibility(View.INVISIBLE);
                imgCloseButton.setBackgroundColor(Color.TRANSPARENT);
                imgCloseButton.setClickable(true);
                imgCloseButton.bringToFront();
            }
        }
    }

    /**
     * Registered once from setup. A click sets the button to GONE and runs handleCloseAction.
     * Exceptions while finding the view or setting the listener are only logged.
     */
    private void initializeCloseButton(int buttonId) {
        try {
            final View imgCloseButton = adViewContainer.findViewById(buttonId);
            if (imgCloseButton != null) {
                imgCloseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XLogUtil.d(TAG,
                                "AdContainer's close button click event");
                        if (imgCloseButton != null) {
                            imgCloseButton.setVisibility(View.GONE);
                            handleCloseAction();
                        }
                    }
                });
            }
        } catch (Exception e) {
            XLogUtil.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * A close request from the creative takes the same path as a tap on the container's close
     * button.
     */
    @Override
    public void onClose() {
        XLogUtil.d(TAG, "MRAID close event");
        handleCloseAction();
    }

    /**
     * For example, after onResize isResized is true, so a close shrinks the ad back to
     * defaultWidth by defaultHeight instead of hiding it. Before any expand or resize, the ad is
     * hidden.
     */
    private void handleCloseAction() {
        if (!isExpanded && !isResized) {
            closeAd();
        } else {
            setBackToDefaultState();
        }
    }

    /**
     * Collapses both views to 0 by 0 and reports the HIDDEN state with a zero position.
     * onBannerClosed fires right away, before the posted runnable runs.
     */
    private void closeAd() {
        XLogUtil.i(TAG, "Close Ad");
        handler.post(new Runnable() {
            @Override
            public void run() {
                getXMRAIDProperties().setState(
                        XMraidConfiguration.MRAID_STATES.HIDDEN);
                getXMRAIDProperties().setCurrentPosition(0, 0, 0, 0);
                getLayoutParams().height = 0;
                getLayoutParams().width = 0;
                adViewContainer.getLayoutParams().height = 0;
                adViewContainer.getLayoutParams().width = 0;
                requestLayout();
            }
        });
        if (bannerAdEventsListener != null) {
            bannerAdEventsListener.onBannerClosed();
        }
    }

    /**
     * Refreshes each default from the container's measured size where the container is
     * match_parent, clears both flags, unlocks the orientation and reports the DEFAULT state,
     * position and size. onBannerClosed fires here too, before the posted work.
     */
    private void setBackToDefaultState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                	if(adViewContainer.layoutWidth == LayoutParams.MATCH_PARENT){
                		defaultWidth = adViewContainer.getMeasuredWidth();
                	}
                	if(adViewContainer.layoutHeight == LayoutParams.MATCH_PARENT){
                		defaultHeight =  adViewContainer.getMeasuredHeight();
                	}
                    isExpanded = isResized = false;
                    XLogUtil.d(TAG, "setBackToDefaultState: " + defaultWidth + ", " + defaultHeight);
                    showActionBar();
                    forceOrientationChange(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    getXMRAIDProperties().setState(
                            XMraidConfiguration.MRAID_STATES.DEFAULT);
                    getXMRAIDProperties().setDefaultPosition(0, 0, defaultWidth,
                            defaultHeight);
                    getXMRAIDProperties().setCurrentPosition(0, 0, defaultWidth,
                            defaultHeight);
                    getXMRAIDProperties().fireSizeChangeEvent(defaultWidth,
                            defaultHeight);
                } catch (Exception e) {
                    XLogUtil.e(TAG, "Close Ad Exception: " + e.getMessage());
                }

                // These lines sit outside the try, so the views return to the default size even if
                // one of the MRAID calls above throws.
                getLayoutParams().height = defaultHeight;
                getLayoutParams().width = defaultWidth;
                adViewContainer.getLayoutParams().height = defaultHeight;
                adViewContainer.getLayoutParams().width = defaultWidth;
                requestLayout();
            }
        });
        if (bannerAdEventsListener != null) {
            bannerAdEventsListener.onBannerClosed();
        }
    }

    /**
     * The RESIZED state is set before parsing. Only a height or width that is present replaces the
     * stored value; a missing one keeps the earlier value. Unlike expand, the listener is notified
     * inside the runnable, after the layout request.
     */
    @Override
    public void onResize(final List<NameValuePair> properties) {
        XLogUtil.i(TAG, "On Banner resize");
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                getXMRAIDProperties().setState(
                        XMraidConfiguration.MRAID_STATES.RESIZED);
                isResized = true;
                for (NameValuePair nameValuePair : properties) {
                    if (nameValuePair != null && nameValuePair.getName() != null) {
                        if (nameValuePair
                                .getName()
                                .compareTo(
                                        XMraidConfiguration
                                                .getResizeProperties(XMraidConfiguration.RESIZE_PROPERTIES.HEIGHT)) == 0) {
                            int value = getValueFromNVP(nameValuePair);
                            height = value;
                        } else if (nameValuePair
                                .getName()
                                .compareTo(
                                        XMraidConfiguration
                                                .getResizeProperties(XMraidConfiguration.RESIZE_PROPERTIES.WIDTH)) == 0) {
                            int value = getValueFromNVP(nameValuePair);
                            width = value;
                        }
                    }
                }

                getLayoutParams().height = height;
                getLayoutParams().width = width;

                XLogUtil.i(TAG, "On banner resize - height: " + height);

                adViewContainer.getLayoutParams().height = height;
                adViewContainer.getLayoutParams().width = width;
                handleCustomClose(1102);
                requestLayout();
                if (bannerAdEventsListener != null) {
                    bannerAdEventsListener.onBannerResize(width, height);
                }
            }
        });

    }

    /**
     * Trims and parses the value as an int, then returns it passed through XUtility.getSizeInDP.
     * For example, " 250 " parses to 250. A null value passes 0. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException, which this method does not catch.
     */
    private int getValueFromNVP(NameValuePair nameValuePair) {
        int temp = 0;

        String tempHeight = nameValuePair.getValue();

        if (tempHeight != null) {
            temp = Integer.parseInt(tempHeight.trim());
        }

        XLogUtil.i(TAG, "value :" + tempHeight);

        return XUtility.getSizeInDP(context, temp);
    }

    /**
     * Device features are reported once the page has loaded. Interstitials also refresh their
     * close button, since onExpandPropertiesSet may already have set useCustomClose.
     */
    @Override
    public void onLoaded() {

        XLogUtil.i(TAG, "onLoaded ");
        handler.post(new Runnable() {
            @Override
            public void run() {
                getXMRAIDProperties().setDeviceFeatures(context);
                if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
                    handleCustomClose(1102);
                }
            }
        });
    }

    /**
     * After the URL is handed off, the orientation is unlocked to follow the sensor. Any exception
     * from either step is dropped silently.
     */
    @Override
    public void onOpen(String urlStr) {
        try {

            openUrl(urlStr);
            forceOrientationChange(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } catch (Exception e) {

        }
    }

    /**
     * A null URL is ignored.
     */
    @Override
    public void onPlayVideo(String urlStr) {
        if (urlStr != null)
            openInNativeVideoPlayer(urlStr);
    }

    /**
     * The values persist between calls. For example, allow "false" with force "landscape" locks
     * landscape; allow "false" with any other or null force locks portrait; any other allow value,
     * "true" included, follows the sensor.
     */
    @Override
    public void onOrientationChange(final List<NameValuePair> properties) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                parseOrientationProperties(properties);
                if (allowOrientationChange != null
                        && allowOrientationChange.equalsIgnoreCase("false")) {
                    if (forceOrientation != null
                            && forceOrientation.equalsIgnoreCase("landscape")) {
                        forceOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else { // portrait
                        forceOrientationChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    forceOrientationChange(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                XLogUtil.d(TAG,
                        "onOrientationChange    allowOrientationChange: "
                                + allowOrientationChange + " || forceOrientation: "
                                + forceOrientation);
            }
        });
    }

    /**
     * Names must match exactly through compareTo. Values, null included, are stored as given, and
     * names it does not recognise are skipped.
     */
    private void parseOrientationProperties(List<NameValuePair> nameValuePair) {
        for (NameValuePair pair : nameValuePair) {
            if (pair != null && pair.getName() != null) {
                if (pair.getName()
                        .compareTo(
                                XMraidConfiguration
                                        .getOrientationProperties(XMraidConfiguration.ORIENTATION_PROPERTIES.ALLOW_ORIENTATION_CHANGE)) == 0) {
                    allowOrientationChange = pair.getValue();

                } else if (pair
                        .getName()
                        .compareTo(
                                XMraidConfiguration
                                        .getOrientationProperties(XMraidConfiguration.ORIENTATION_PROPERTIES.FORCE_ORIENTATION)) == 0) {
                    forceOrientation = pair.getValue();
                }
            }
        }
    }

    private void openInNativeVideoPlayer(String playUrl) {
        try {
            XLogUtil.i(TAG, "openInNativeVideoPlayer " + playUrl);
            final Intent playVideoIntent = new Intent(Intent.ACTION_VIEW);
            playVideoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            playVideoIntent.setDataAndType(Uri.parse(playUrl), "video/*");
            context.startActivity(playVideoIntent);

        } catch (Exception e) {

            XLogUtil.e(TAG, "Error while opening native video player - " + e.getMessage());

        }
    }

    /**
     * Has an effect only when context is an Activity. Otherwise the ClassCastException is caught
     * and the orientation stays as it was.
     */
    private void forceOrientationChange(int orientation) {
        try {
            Activity actity = ((Activity) context);
            actity.setRequestedOrientation(orientation);
        } catch (ClassCastException e) {

        }
    }

    /**
     * Every layout pass ends in handleOrientationChange, so the MRAID screen size and the expanded
     * geometry are refreshed after each layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        handleOrientationChange();
    }

    /**
     * Always refreshes the max screen size. While expanded, it reports full-screen position and
     * size plus the current orientation, then sizes both this view and the container to the screen
     * layout dimensions, anchored top and centred horizontally.
     */
    protected void handleOrientationChange() {
        final int orientation = context.getResources().getConfiguration().orientation;
        XLogUtil.i(TAG, "---- handleOrientationChange isExpanded " + isExpanded);
        getXMRAIDProperties().setMaxScreenSize();

        if (isExpanded) {

            getXMRAIDProperties().setCurrentPosition(0, 0,
                    XDeviceInformation.getScreenWidth(context),
                    XDeviceInformation.getScreenHeight(context, placementType));
            getXMRAIDProperties().fireSizeChangeEvent(
                    XDeviceInformation.getScreenWidth(context),
                    XDeviceInformation.getScreenHeight(context, placementType));
            getXMRAIDProperties().setOrientation(orientation);

            int screenWidth2 = XDeviceInformation.getScreenLayoutWidth(context);
            int screenHeight2 = XDeviceInformation.getScreenLayoutHeight(context);
            XLogUtil.e(TAG, "---- Width in dp " + screenWidth2);
            XLogUtil.e(TAG, "---- Height in dp " + screenHeight2);
            getLayoutParams().width = screenWidth2;
            getLayoutParams().height = screenHeight2;
            adViewContainer.getLayoutParams().width = screenWidth2;
            adViewContainer.getLayoutParams().height = screenHeight2;
            ((RelativeLayout.LayoutParams) getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams) getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

    }

    /**
     * Only logs.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        XLogUtil.d("XBannerMraidView", "onVisibilityChanged: " + visibility);

    }

    /**
     * The window becoming visible after a browser launch is taken as the user returning, so
     * onBrowserClose fires once. The flag is cleared only when adClickListener is set.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        XLogUtil.d("XBannerMraidView", "onWindowVisibilityChanged: " + visibility);

        if (isInBrowserLaunched) {
            if (visibility == View.VISIBLE) {
                if (adClickListener != null) {
                    adClickListener.onBrowserClose(adViewContainer);
                    XLogUtil.d(TAG, "onBrowserClose::::::onWindowVisibilityChanged");
                    isInBrowserLaunched = false;
                }
            }
        }
    }

    private void openUrl(String urlStr) {

        try {

            urlStr = URLDecoder.decode(urlStr, "UTF-8");
            XLogUtil.d(TAG, "URL:" + urlStr.toString());
            Uri uri = Uri.parse(urlStr);
            if (uri.getScheme() == null) {

                urlStr = "http://" + urlStr;
                uri = Uri.parse(urlStr);
            }
            XLogUtil.d(TAG, "OPEN_URL:" + uri.getScheme().toString());

            if (uri.getScheme().equalsIgnoreCase("mailto")) {
                openEmailClient(urlStr, uri);
            }

            else if (uri.getScheme().equalsIgnoreCase("sms")) {
                openSMSapp(urlStr, uri);
            }

            else if (uri.getScheme().equalsIgnoreCase("tel")) {
                openPhoneApp(uri);

            }

            else if (uri.getScheme().equalsIgnoreCase("market")) {
                openPlaystoreApp(uri);
            }
            else if (uri.getScheme().equalsIgnoreCase("app")) {
                openApplicationActivity(uri);
            }
            else {
                // consider anything else as a web URL to open in a browser
                if (this.xAdSlotConfiguration.isOpenInExternalBrowser()) {
                    openInExternalBrowser(urlStr, context);
                } else {
                    openInAppBrowser(urlStr, context);
                }
                // Set for any web URL, whether or not a click listener exists, so the next visible
                // window change reports the browser as closed.
                isInBrowserLaunched = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            XLogUtil.e("Open URL", "url=" + urlStr + "\nError=" + e.getMessage());
        }

    }

    /**
     * The intent carries only the URI. It is handed to the click-to-action listener and never
     * started here, so with no listener nothing happens.
     */
    private void openApplicationActivity(Uri uri) {
        Intent openActivityIntent = new Intent();
        openActivityIntent.setData(uri);
        if (adClickToActionListener != null) {
            adClickToActionListener.shouldHandleClickToAction(
                    XConstant.ACTION_TYPE.APP, openActivityIntent);
        }
    }

    /**
     * The store id is the text from 3 characters past the first "id", skipping "id=". For example,
     * a URI ending in "details?id=x.y" yields "x.y". If the listener takes the intent, nothing
     * else runs; otherwise the market intent starts, falls back to the Play web page when no
     * activity handles it, and reports onLeaveApplication.
     */
    private void openPlaystoreApp(Uri uri) {
        XLogUtil.d(TAG, "market:" + uri);
        String id = uri.toString();
        id.indexOf("id");
        XLogUtil.d(TAG, "index:" + id.indexOf("id") + "3");
        id.substring(id.indexOf("id") + 3, id.length());
        XLogUtil.d(TAG, "market:"
                + id.substring(id.indexOf("id") + 3, id.length()));
        Intent in = new Intent(Intent.ACTION_VIEW);
        try {
            in.setData(Uri.parse(uri.toString()));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (ActivityNotFoundException e) {
            in.setData(Uri.parse("http://play.google.com/store/apps/details?id="
                    + id.substring(id.indexOf("id") + 3, id.length())));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (adClickToActionListener != null
                && adClickToActionListener.shouldHandleClickToAction(
                        XConstant.ACTION_TYPE.MARKET, in)) {         
        } else {
            try {
                context.startActivity(in);
            } catch (ActivityNotFoundException e) {
                in.setData(Uri.parse("http://play.google.com/store/apps/details?id="
                        + id.substring(id.indexOf("id") + 3, id.length())));
                context.startActivity(in);
            }
            if (adClickListener != null) {
            	adClickListener.onLeaveApplication(adViewContainer);
            	XLogUtil.d(TAG, "onLeaveApplication");
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     * onLeaveApplication fires only when this class starts the activity itself.
     */
    private void openPhoneApp(Uri uri) {
        XLogUtil.d(TAG, "tel" + uri.getScheme().toString());
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        XLogUtil.d(TAG, "adClickToActionListener "+adClickToActionListener);
        if(adClickToActionListener !=null && adClickToActionListener.shouldHandleClickToAction(
        		XConstant.ACTION_TYPE.TEL, intent)){
        } else {
        	context.startActivity(intent);
            if (adClickListener != null) {
        	adClickListener.onLeaveApplication(adViewContainer);
        	XLogUtil.d(TAG, "onLeaveApplication");
            }
        }
    	
    }

    /**
     * substring(4) drops the first four characters, the "sms:" prefix, and the rest goes in the
     * address extra. For example, "sms:5551234" gives "5551234".
     */
    private void openSMSapp(String smsuri, Uri uri) {
        XLogUtil.d(TAG, "sms" + uri.getScheme().toString());
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", smsuri.substring(4));
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(adClickToActionListener !=null && adClickToActionListener.shouldHandleClickToAction(
        		XConstant.ACTION_TYPE.SMS, sendIntent)){
        }else{
        	context.startActivity(sendIntent);
            if (adClickListener != null) {
            	adClickListener.onLeaveApplication(adViewContainer);
            	XLogUtil.d(TAG, "onLeaveApplication");
            }
        }
    }

    /**
     * MailTo.parse splits the recipient, subject, cc and body from the URL. The recipient and cc
     * go in as one-element arrays, and cc only when it is present.
     */
    private void openEmailClient(String urlStr, Uri uri) {
        XLogUtil.d(TAG, "mailto:" + uri.getScheme().toString());
        MailTo mailto = MailTo.parse(urlStr);
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] {
                    mailto.getTo()
                });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                mailto.getSubject());
        if (mailto.getCc() != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_CC,
                    new String[] {
                        mailto.getCc()
                    });
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                mailto.getBody());
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(adClickToActionListener !=null && adClickToActionListener.shouldHandleClickToAction(
        		XConstant.ACTION_TYPE.EMAIL, emailIntent)){
        } else {
        	context.startActivity(emailIntent);
            if (adClickListener != null) {
            	adClickListener.onLeaveApplication(adViewContainer);
            	XLogUtil.d(TAG, "onLeaveApplication");
            }
        }
    }

    /**
     * Uses the material design browser when the AppCompatActivity class can be loaded at runtime,
     * and XInAppBrowser otherwise. The page URL travels in the landingPageUrl extra.
     */
    @Override
    protected void openInAppBrowser(String url, Context context) {
        Class browserClass = XInAppBrowser.class;
        try {
            // support library can be imported or not, find the class and use accordingly.
            Class.forName("androidx.appcompat.app.AppCompatActivity");
            browserClass = XInAppBrowserMaterialDesign.class;
        } catch (ClassNotFoundException e) {
            XLogUtil.i(TAG, "AppCompatActivity Not found -- Will try XInAppBrowser class");
        }

        try {
            if (adClickListener != null) {
                adClickListener.onBrowserOpen(adViewContainer);
                XLogUtil.d(TAG, "onBrowserOpen");
                isInBrowserLaunched = true;
            }
            Intent intent = new Intent(context, browserClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("landingPageUrl", url);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            XLogUtil.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * onBrowserOpen fires before the browser starts and onLeaveApplication after. An
     * ActivityNotFoundException from startActivity is not caught here and ends up in openUrl's
     * catch.
     */
    @Override
    protected void openInExternalBrowser(String url, Context context) {
        // If external browser is to be used, open up the device's default browser
        Intent externalBrowserIntent = new Intent(
                Intent.ACTION_VIEW);
        externalBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        externalBrowserIntent.setData(Uri.parse(url));
        if (adClickListener != null) {
            adClickListener.onBrowserOpen(adViewContainer);
            XLogUtil.d(TAG, "onBrowserOpen");
            isInBrowserLaunched = true;
        }
        context.startActivity(externalBrowserIntent);
        if (adClickListener != null) {
            adClickListener.onLeaveApplication(this.adViewContainer);
            XLogUtil.d(TAG, "onLeaveApplication");
        }
    }

    /**
     * A null list is ignored. Names are compared exactly. Height and width are converted through
     * getValueFromNVP, while useCustomClose is stored as the raw string.
     */
    private void parseExpandProperties(List<NameValuePair> properties) {
        if (properties != null) {
            for (NameValuePair nameValuePair : properties) {
                if (nameValuePair != null && nameValuePair.getName() != null) {
                    if (nameValuePair
                            .getName()
                            .compareTo(
                                    XMraidConfiguration
                                            .getExpandProperties(XMraidConfiguration.MRAID_EXPAND_PROPERTIES.HEIGHT)) == 0) {
                        int value = getValueFromNVP(nameValuePair);
                        height = value;
                    } else if (nameValuePair
                            .getName()
                            .compareTo(
                                    XMraidConfiguration
                                            .getExpandProperties(XMraidConfiguration.MRAID_EXPAND_PROPERTIES.WIDTH)) == 0) {
                        int value = getValueFromNVP(nameValuePair);
                        width = value;
                    } else if (nameValuePair
                            .getName()
                            .compareTo(
                                    XMraidConfiguration
                                            .getExpandProperties(XMraidConfiguration.MRAID_EXPAND_PROPERTIES.USE_CUSTOM_CLOSE)) == 0) {
                        String value = nameValuePair.getValue();
                        useCustomClose = value;
                    }
                }
            }
        }

    }

    /**
     * Returns null when the event was handed off, or an error message otherwise. A missing
     * description or location becomes empty and a missing summary becomes "summary", but a missing
     * start or end stops the method with a message.
     */
    public String createCalendarEvent(Bundle extras) {
        try {
            String description = extras
                    .getString(XMraidConfiguration
                            .get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.DESCRIPTION));
            XLogUtil.d(TAG, "description:" + description);
            if (description == null) {
                description = "";
            }
            String summary = extras
                    .getString(XMraidConfiguration
                            .get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.SUMMARY));
            XLogUtil.d(TAG, "summary:" + summary);
            if (summary == null) {
                summary = "summary";
            }
            String location = extras
                    .getString(XMraidConfiguration
                            .get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.LOCATION));
            XLogUtil.d(TAG, "location:" + location);
            if (location == null) {
                location = "";
            }
            String start = extras
                    .getString(XMraidConfiguration
                            .get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.START));
            XLogUtil.d(TAG, "start:" + start);
            if (start == null) {
                String errString = "Missing calendar event start date/time, cannot continue";
                XLogUtil.d(TAG, "createCalendar START:" + errString);
                return errString;
            }
            String end = extras
                    .getString(XMraidConfiguration
                            .get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.END));
            XLogUtil.d(TAG, "end:" + end);
            if (end == null) {
                String errString = "Missing calendar event end date/time, cannot continue";
                XLogUtil.d(TAG, "createCalendar END:" + errString);
                return errString;
            }

            return createCalendarInteractive(description, location, summary,
                    start, end);

        } catch (Exception e) {
            String errString = "Error getting parameters for calendar event: "
                    + e.getMessage();
            XLogUtil.e(TAG, "createCalendar Exception:" + errString);
            return errString;
        }
    }

    /**
     * From API 14 it inserts through CalendarContract with the begin and end times in
     * milliseconds; older devices get an ACTION_EDIT intent for a yearly all-day event. If
     * parseDate returns null, the getTime call throws, and the catch turns that into the returned
     * message.
     */
    public String createCalendarInteractive(String description, String location,
            String summary, String start, String end) {
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                                parseDate(start).getTime())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                                parseDate(end).getTime())
                        .putExtra(CalendarContract.Events.TITLE, summary)
                        .putExtra(CalendarContract.Events.DESCRIPTION, description)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                if (adClickToActionListener != null
                        && adClickToActionListener.shouldHandleClickToAction(
                                XConstant.ACTION_TYPE.CALENDAR, intent)) {
                } else {
                    context.startActivity(intent);
                }
            } else {
                Intent in = new Intent(Intent.ACTION_EDIT);
                in.setType("vnd.android.cursor.item/event");
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("description", description);
                in.putExtra("eventLocation", location);
                in.putExtra("beginTime", parseDate(start).getTime());
                in.putExtra("allDay", true);
                in.putExtra("rrule", "FREQ=YEARLY");
                in.putExtra("endTime", parseDate(end).getTime());
                in.putExtra("title", "summary");
                if (adClickToActionListener != null
                        && adClickToActionListener.shouldHandleClickToAction(
                                XConstant.ACTION_TYPE.CALENDAR, in)) {
                } else {
                    context.startActivity(in);
                }
            }

        } catch (Exception e) {
            String errString = "Error creating calendar: " + e.getMessage();
            XLogUtil.d(TAG, errString);
            return errString;
        }

        return null;
    }

    /**
     * Tries each pattern with a new SimpleDateFormat and keeps the first date that parses. Returns
     * null if neither pattern fits, after printing each ParseException.
     */
    private Date parseDate(String dateStr) {

        Date date = null;

        for (int i = 0; i < DATE_FORMATS.length; i++) {

            String sdf = DATE_FORMATS[i];

            SimpleDateFormat format = new SimpleDateFormat(sdf);

            try {
                date = format.parse(dateStr);

                if (date != null)
                    break;

            } catch (ParseException e) {

                e.printStackTrace();
            }
        }

        return date;
    }

    /**
     * onLeaveApplication fires before the calendar work runs, even when the event later fails or
     * the listener takes over the intent.
     */
    @Override
    public void onCalendarOpen(final Bundle extras) {
        if (adClickListener != null) {
        	adClickListener.onLeaveApplication(adViewContainer);
        	XLogUtil.d(TAG, "onLeaveApplication");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                createCalendarEvent(extras);
            }
        });

    }

    /**
     * Only asks the user through a dialog. Errors while building or showing it are logged.
     */
    @Override
    public void onStorePicture(final String imgUrl) {
        XLogUtil.d(TAG, "onStorePicture()" + imgUrl);

        try {
            showAlertDialog(imgUrl);
        } catch (Exception e) {
            XLogUtil.e(TAG, "Exception storing picture: " + e.getMessage());
        }

    }

    /**
     * Yes posts an XUtility.StorePicture task with the image URL; No only cancels the dialog.
     * Interstitials build the dialog on interstitialContext and inline ads on context.
     */
    protected void showAlertDialog(final String url) {
        AlertDialog.Builder builder;
        if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
            builder = new AlertDialog.Builder(interstitialContext);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setMessage(XUtility.getLocal("STRING_ACTION_POPUP_MSG"));
        builder.setPositiveButton(XUtility.getLocal("STRING_YES_BTN"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                new XUtility.StorePicture(context)
                                        .execute(new String[] {
                                                url.toString()
                                        });
                            }
                        });

                    }
                });
        builder.setNegativeButton(XUtility.getLocal("STRING_NO_BTN"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * A page holding a meta refresh tag is never passed to xAdShouldDisplay from here. Other pages
     * are posted to the ad listener, if one is set.
     */
    @Override
    public void onHTMLPageFinished(final String htmlContent) {
        if(!isMetaRefreshPresent(htmlContent)){
            handler.post(new Runnable(){
                @Override
                public void run(){
                    if(adListener != null)
                        adListener.xAdShouldDisplay(XBannerMraidView.this,
                                XBannerMraidView.this, htmlContent);
                }
            });
        }
    }

    /**
     * Compiles both patterns on each call and returns true if either attribute order is found. Any
     * exception, such as from null input, is logged and yields false.
     */
    private boolean isMetaRefreshPresent(String htmlResponse){
        boolean isMetaRefreshPresent = false;
        try{
            Matcher m1 = Pattern.compile(META_REFRESH_REGEX_1, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(htmlResponse);
            Matcher m2 = Pattern.compile(META_REFRESH_REGEX_2, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(htmlResponse);
            boolean isMetaRefreshPresentMatch1 = m1.find();
            boolean isMetaRefreshPresentMatch2 = m2.find();
            XLogUtil.i(TAG, "META-REFRESH PRESENT >> " + isMetaRefreshPresentMatch1);
            XLogUtil.i(TAG, "META-REFRESH PRESENT INTERCHANGED ATTRIBUTES >> " + isMetaRefreshPresentMatch2);
            if(isMetaRefreshPresentMatch1 || isMetaRefreshPresentMatch2){
                isMetaRefreshPresent = true;
            }
        } catch (Exception e) {
            XLogUtil.e(TAG, "Exception: " + e.getMessage());
        }
        return isMetaRefreshPresent;
    }

    /**
     * All the gesture callbacks below return false, so no gesture is consumed and the WebView
     * keeps its own touch handling.
     */
    @Override
    public boolean onDown(MotionEvent e) {

    	return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    		float velocityY) {

    	return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
    		float distanceY) {

    	return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

	/**
	 * Marks the inherited isClicked flag on a single tap. Nothing in this class resets it.
	 */
	@Override
    public boolean onSingleTapUp(MotionEvent event) {

        isClicked = true;

        XLogUtil.d(TAG, "onSingleTapUp: " + isClicked);
		

    	return false;
    }

    /**
     * A double tap also counts as a click.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {

        isClicked = true;

    	return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {

    	return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

    	return false;
    }

	/**
	 * Returning false leaves the event to the WebView after the detector has seen it.
	 */
	@Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        mDetector.onTouchEvent(motionEvent);

    	return false;
    }

    /**
     * The viewport comes first and then the body style, both taken from the static strings.
     */
    private String getInjectionHeaderCode() {

        String injectionCode = "";

        injectionCode += defaultViewport;

        injectionCode += defaultBody;

        return injectionCode;
    }

	private void hideActionBar() {
	}

	private void showActionBar() {
	}


}
