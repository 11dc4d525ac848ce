package com.appnexus.oas.mobilesdk.adcontroller.adgenerator;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

/**
 * WebView that performs actions specific to MRAID ads.
 * 
 */

public class XMraidWebView extends WebView {

    private String TAG = getClass().getSimpleName();
    /**
     * This variable is the state variable for defining if the ad is clicked
     */
    protected boolean isClicked;

    private boolean mraidLoaded = false;
    private Object mraidLoadSync = new Object();
    /**
     * Defines the default height of the ad.
     */
    protected int defaultHeight = 0;
    /**
     * Defines the default width of the ad.
     */
    protected int defaultWidth = 0;
    /**
     * Reference to XMraidConfiguration
     */
    private XMraidConfiguration xMRAIDProperties;
    protected String webData = "";
    /**
     * This holds the container XadView object in which the webView is placed
     */
    protected XAdView adViewContainer;
    /**
     * This defines whether the creative with which this webview is handling
     * supports mraid or not.
     */
    private final boolean isMRAIDSupported;
    /**
     * A special interface to bridge between javascript of MRAID creative and
     * various Android API.
     */
    protected XMraidJsInterface javascriptInterface;

    private static long viewId = System.currentTimeMillis();

    /**
     * Constructor
     * 
     * @param adViewContainer
     *            The XAdViewContainer containing the webview.
     * @param isMRAIDSupported
     *            If the ad needs to be shown MRAID compliant.
     * @param placement_types
     *            types of MRAID place
     * */
    public XMraidWebView(XAdView adViewContainer, boolean isMRAIDSupported,
            XMraidConfiguration.PLACEMENT_TYPES placement_types) {
        super(adViewContainer.getContext());
        //set id of this view
        setId(getIdForView());
        
        this.adViewContainer = adViewContainer;
        this.isMRAIDSupported = isMRAIDSupported;
        setWebviewClient(adViewContainer);
        setWebviewSettings();
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (this.isMRAIDSupported == true) {
            javascriptInterface = new XMraidJsInterface(adViewContainer, this);
            xMRAIDProperties = new XMraidConfiguration(adViewContainer, this, placement_types);
        }
    }

    /**
     * Sets the chrome client and the web view client.
     */
    private void setWebviewClient(XAdView v) {
        setWebChromeClient(new AdWebChromeClient());
        setWebViewClient(new AdWebViewClient(v.getContext()));
    }

    private void setWebviewSettings() {
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
        	webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }
    /**
     * This method provide the id to the view for targeting in javascript.
     * @return id of the view
     */
    synchronized private int getIdForView() {
        
        return (int) ++viewId;
    }
    /**
     * This method set the value whether MRAID creative is loaded in this XMraidWebView
     * @param isMRAIDCreativeLoaded
     */
    public void setMraidLoaded(boolean isMRAIDCreativeLoaded) {
        synchronized (mraidLoadSync) {
            this.mraidLoaded = isMRAIDCreativeLoaded;
            mraidLoadSync.notify();
        }
    }
    /**
     * This method fetches status for MRAID loaded or not
     * @return true if mraid ad is loaded else fasle
     */
    public boolean getMraidLoaded() {
        boolean isMRAIDCreativeLoaded = false;
        synchronized (mraidLoadSync) {
            isMRAIDCreativeLoaded = mraidLoaded;
        }
        return isMRAIDCreativeLoaded;
    }
    /**
     * This method fetched JavascriptInterface object instance for class XMraidWebView  
     * @return XMraidJsInterface object
     */
    public XMraidJsInterface getJavascriptInterface() {
        return javascriptInterface;
    }

    /**
     * @return the MRAID configuration of this webview, or null if MRAID is not supported
     */
    public XMraidConfiguration getXMRAIDProperties() {
        return xMRAIDProperties;
    }

    /**
     * Private class of webview client.
     * 
     * Handles WebView's page rendering, redirect, loading, commands from
     * WebView.
     */
    private final class AdWebViewClient extends WebViewClient {

        private boolean isRedirect;
        private Context context;

        public AdWebViewClient(Context context) {
            isClicked = false;
            this.context = context;
        }

        // Clicked URLs are opened in a browser; other loads are treated as redirects.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            XLogUtil.d("shouldOverrideUrlLoading", "isClicked: " + isClicked);
            XLogUtil.d(TAG, "onPage shouldOverrideUrlLoading, url: " + url);
           
            if (isClicked) {
                if (adViewContainer.getAdSlotConfiguration().isOpenInExternalBrowser()) {
                    openInExternalBrowser(url, context);
                } else {
                    openInAppBrowser(url, context);
                }
                return true;
            } else {
                isRedirect = true;
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            XLogUtil.d(TAG, "onPageStarted, url: " + url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            XLogUtil.d(TAG, "onPageFinished: isMetaRefresh: " + isRedirect);
            XLogUtil.d(TAG, "isMRAIDSupported: " + isMRAIDSupported);
            if ((isRedirect == false) && (isMRAIDSupported == true)) {
                try {
                    xMRAIDProperties.setPlacementType();
                    xMRAIDProperties.setMaxScreenSize();
                    xMRAIDProperties.setDefaultPosition(0, 0, defaultWidth, defaultHeight);
                    xMRAIDProperties.setCurrentPosition(0, 0, defaultWidth, defaultHeight);
                    xMRAIDProperties.setViewable(getVisibility() == View.VISIBLE);
                    xMRAIDProperties.fireReadyEvent();
                } catch (Exception localException) {
                    XLogUtil.e("onPageFinished", "Error setting MRAID properties.");
                }
            }
            if (isRedirect == true) {
                isRedirect = false;
            } 
            // Hands the loaded page's HTML to the javascript interface
            view.loadUrl("javascript:( function () {" 
                    + " var resultSrc = document.getElementsByTagName('html')[0].outerHTML;" 
                    + " window.XMraidWebView.htmlContentAfterLoading(resultSrc);"
                    + "} ) ()");
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            XLogUtil.e("XAdWebView", "  onReceivedError"+ errorCode + ":" + description);
        }
    }

    /**
     * Private chrome client that logs the javascript console messages.
     */
    private final class AdWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            if(msg !=null){
                XLogUtil.w(TAG,"JAVASCRIPT ERROR - " + msg.message());
            }
            return super.onConsoleMessage(msg);
        }
    }

    /**
     * Resets the webview before a new creative is loaded: stops loading,
     * clears the view and marks the MRAID creative as not loaded.
     */
    public synchronized void resetForNewAd() {
        
      //this method will cancel all the action performed by webview before resetting the current object
       this.stopLoading();
       
       this.clearView();
       setMraidLoaded(false);
    }
    
    /**
     * Injects javascript into the webview if MRAID is supported and the MRAID
     * creative is loaded.
     * 
     * @param  javaScriptString
     *            Consist the javascript which has to be inject to webview.
     */
    public synchronized void injectJavaScript(String javaScriptString) {
        try {
            if (isMRAIDSupported) {
                if (getMraidLoaded()) {      
                    XLogUtil.i("injectJavascript", javaScriptString);
                    XUtility.evaluateJavascript(this, javaScriptString);
                } else {
                    XLogUtil.d("injectJavascript", "MRAID not loaded");
                }
            } else {
                XLogUtil.d("injectJavascript", "disabled, skipping");
            }
        } catch (Exception e) {
            XLogUtil.d("injectJavascript - exception", "Exception: "+ e.getMessage());
        }
    }
    /**
     * This is a empty method.
     * A action to open url in InAppBrowser should be added in here.
     * 
     * @param uri
     *            Defines the uri to be opened.
     * @param activityContext
     *            The context of the Activity to be used to open the Uri.
     */
    protected void openInAppBrowser(String uri, Context activityContext) {
       
    }


    /**
     *This is a empty method.
     * A action to open url in External Browser should be added in here.
     * 
     * @param uri
     *            Defines the uri to be opened.
     * @param activityContext
     *            The context of the Activity to be used to open the Uri.
     */
    protected void openInExternalBrowser(String uri, Context activityContext) {
       
    }
}
