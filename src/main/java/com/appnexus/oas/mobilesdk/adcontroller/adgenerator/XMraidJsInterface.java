package com.appnexus.oas.mobilesdk.adcontroller.adgenerator;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.listeners.IMRAIDStateListener;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * JavascriptInterface wrapper to do actions from javascript website.
 * 
 */
public final class XMraidJsInterface{
    private final XAdView adView;
    private final XMraidWebView webView;
    private final String JAVASCRIPT_METHOD_PREFIX = "XMraidWebView";

    private List<NameValuePair> orientationProperties = null;
    private final Object orientationSyncObject = new Object();

    public List<NameValuePair> expandProperties = null;
    private final Object expandSyncObject = new Object();
    
    private List<NameValuePair> resizeProperties = null;
    private final Object resizeSyncObject = new Object();
    
    /**
     * Listener notified of the MRAID requests made by the creative.
     */
    IMRAIDStateListener mraidStateListener;

    public XMraidJsInterface(final XAdView adView , final XMraidWebView webView) {
        this.adView = adView;
        this.webView = webView;

        mraidStateListener = (IMRAIDStateListener) webView;
        
        this.webView.addJavascriptInterface(this, JAVASCRIPT_METHOD_PREFIX);
    }

    /**
     * Javascript interface method to handle MRAID creative loaded event.
     */
    @JavascriptInterface
    public void mraidLoaded() {
       
        synchronized (this) {
            XLogUtil.d("JavascriptInterface", "mraidLoaded");
            webView.setMraidLoaded(true);
            if(mraidStateListener!=null){
                mraidStateListener.onLoaded();
            }
        }
    }

    @JavascriptInterface
    public void log(String message) {
        synchronized(this){
            XLogUtil.d("JavascriptInterface", "log message="+message);
        }
    }
    /**
     * Javascript interface method to handle request from the MRAID creative to open an Uri.
     * 
     * @param uri
     *            Uri specifying the URI to be opened.
     */
    @JavascriptInterface
    public void open(String uri) {
       
        synchronized (this) {
            XLogUtil.d("JavascriptInterface", "open");
            if(uri!=null && mraidStateListener!=null){
                mraidStateListener.onOpen(uri);
            }
        }
    }
    
    /**
     * This method is called when store picture event is fired.
     * 
     * @param uri
     *            Uri specifying the URI represented by a String.
     */
    @JavascriptInterface
    public void storePicture(String uri) {
        synchronized (this) {
            XLogUtil.d("JavascriptInterface", "storePicture");
            if(uri!=null && mraidStateListener!=null){
                mraidStateListener.onStorePicture(uri);
            }
        }
    }


    /**
     * This method is called from the javascript when the orientation property
     * is set using mraid.setOrientationproperties() javascript function.
     * 
     * @param orientationPropertiesString
     *            the orientation properties. For instance:
     *            allowOrientationChange=true; forceOrientation=portrait
     */
    @JavascriptInterface
    public void setOrientationProperties(String orientationPropertiesString) {
        synchronized (orientationSyncObject) {
            XLogUtil.d("JavascriptInterface", "setOrientationProperties: " + orientationPropertiesString);
            try {
                // parse the url
                URI url = new URI("http://orientation.properties?" + orientationPropertiesString);
                // parse the query params into a list of parameters
                List<NameValuePair> params = URLEncodedUtils.parse(url, "UTF-8");

                orientationProperties = params;
                convertOrientationProperties(params);
                if(mraidStateListener !=null){
                    mraidStateListener.onOrientationChange(orientationProperties);
                }
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }
    }
    /**
     * Javascript interface mthod to handle request from the MRAID creative to
     * play video.
     * @param videoString
     *           Video url used for playing video.
     */
    @JavascriptInterface
    public void playVideo(String videoString) {
        synchronized (this) {
            XLogUtil.d(JAVASCRIPT_METHOD_PREFIX, "playVideo: URI: " + videoString);
            if(mraidStateListener !=null){
                mraidStateListener.onPlayVideo(videoString);
            }
                
        }
    }

    @JavascriptInterface
    public void  setResizeProperties(String properties){
        synchronized (resizeSyncObject){
            XLogUtil.d("JavascriptInterface", "setResizeProperties : "+properties);
            try {
                URI url = new URI("http://resize.properties?" + properties);
                List<NameValuePair> params = URLEncodedUtils.parse(url, "UTF-8");
                
                resizeProperties = params;
            
            } catch (Exception localException) {
                XLogUtil.d("setResizeProperties", "Exception setting resize properties from javascript: " + localException.getLocalizedMessage());
            }
            
        }
    }
    
    @JavascriptInterface
    public void resize(){
        synchronized (resizeSyncObject){
            XLogUtil.d("JavascriptInterface", "resize");
            if ((resizeProperties == null) || (resizeProperties.isEmpty())) {
                webView.getXMRAIDProperties().fireErrorEvent("Resize parameters not set", "resize");
                return;
            }
            if(mraidStateListener !=null){
                mraidStateListener.onResize(resizeProperties);
            }
        }
    }
    /**
     * Javascript interface method to handle request from the MRAID creative to
     * change its expand properties.
     * 
     * @param expandPropertiesString
     *            Contains the expand properties to be set. For instance:
     *            width=300&height=250&allowOffscreen=true&customClosePosition=top-left
     */
    @JavascriptInterface
    public void setExpandProperties(String expandPropertiesString) {
        synchronized (expandSyncObject) {
            XLogUtil.d("JavascriptInterface","setExpandProperties: " + expandPropertiesString);
            try {
                // Parse the url.
                URI url = new URI("http://expand.properties?"+ expandPropertiesString);
                // Parse the query params into a list of parameters.
                List<NameValuePair> params = URLEncodedUtils.parse(url, "UTF-8");
                expandProperties = params;
                XLogUtil.d("JavascriptInterface","expandProperties: " + expandProperties );
                if (mraidStateListener != null) {
                    mraidStateListener.onExpandPropertiesSet(expandProperties);
                }
            } catch (Exception e) {
                XLogUtil.d("JavascriptInterface", "setExpandProperties Exception :"+e.getMessage());
            }
        }
    }

    /**
     * Converts orientation properties provided by the javascript of the MRAID
     * creative. Parameters without a name are skipped.
     * 
     * @param params
     *            contains the orientation properties. For instance:
     *            allowOrientationChange=true; forceOrientation=portrait
     * @return a Bundle containing the orientation property names and values as
     *         strings
     */
    private Bundle convertOrientationProperties(List<NameValuePair> params) {
        Bundle extras = new Bundle();
        if (params != null) {
            for (NameValuePair param : params) {
                if (param != null) {
                    if (param.getName() != null)
                        extras.putString(param.getName(), param.getValue());
                }
            }
        }
        return extras;
    }

    /**
     * Javascript interface method to handle request from
     * the MRAID creative to close the current view.
     */
    @JavascriptInterface
    public void close() {
        synchronized (this) {
            XLogUtil.d("JavascriptInterface", "close");
            if(mraidStateListener!=null){
                mraidStateListener.onClose();
            }


        }
    }

    /**
     * Javascript interface method to handle request from the MRAID creative to
     * expand to full screen.
     */
    @JavascriptInterface
    public void expand() {
        synchronized (this) {
            XLogUtil.d("JavascriptInterface", "expand");
            if(mraidStateListener!=null){
                mraidStateListener.onExpand(expandProperties);
            }

        }
    }

    /**
     * Javascript interface method to handle request from the MRAID creative to
     * create calendar entry.
     * 
     * @param calendarEventProperties
     *            JSON string describing the calendar event.
     */
    @JavascriptInterface
    public void createCalendarEntry(String calendarEventProperties) {
        XLogUtil.d("JavascriptInterface", "createCalendarEntry");
        synchronized (this) {
            
            try {
                JSONObject jsonObject =  new JSONObject(calendarEventProperties);
                Bundle data = calendarParameteresToDataBundle(jsonObject);
                if(mraidStateListener!=null){
                    mraidStateListener.onCalendarOpen(data);
                }
            } catch (Exception e) {
                XLogUtil.d("JavascriptInterface", "Exception creating calendar event javascript: "+e.getMessage() + " using: " + calendarEventProperties);
            }
        }
    }

    /**
     * Converts calendar parameters provided by the javascript of the MRAID
     * creative.
     * 
     * @param calendarEventProperties
     *            the calendar event parameters as JSON.
     * 
     * @return a Bundle containing the calendar parameter names and values as
     *         strings
     */
    @JavascriptInterface
    private Bundle calendarParameteresToDataBundle(JSONObject calendarEventProperties) {
        Bundle data = new Bundle();
        if(calendarEventProperties != null){
            try {
                String calendarEventParameterName;
                
                calendarEventParameterName = XMraidConfiguration.get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.DESCRIPTION);
                if (calendarEventProperties.has(calendarEventParameterName)) {
                    data.putString(calendarEventParameterName, calendarEventProperties.getString(calendarEventParameterName));
                }
                
                calendarEventParameterName = XMraidConfiguration.get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.LOCATION);
                if (calendarEventProperties.has(calendarEventParameterName)) {
                    data.putString(calendarEventParameterName, calendarEventProperties.getString(calendarEventParameterName));
                }
                
                calendarEventParameterName = XMraidConfiguration.get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.START);
                if (calendarEventProperties.has(calendarEventParameterName)) {
                    data.putString(calendarEventParameterName, calendarEventProperties.getString(calendarEventParameterName));
                }
                
                calendarEventParameterName = XMraidConfiguration.get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.END);
                if (calendarEventProperties.has(calendarEventParameterName)) {
                    data.putString(calendarEventParameterName, calendarEventProperties.getString(calendarEventParameterName));
                }
                
                calendarEventParameterName = XMraidConfiguration.get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.SUMMARY);
                if (calendarEventProperties.has(calendarEventParameterName)) {
                    String summaryString = calendarEventProperties.getString(calendarEventParameterName);
                    if(summaryString==null){
                        summaryString="summary";
                    }
                    data.putString(calendarEventParameterName,summaryString);
                }
                
            } catch (Exception localException) {
                XLogUtil.d("JavascriptInterface", "Exception processing calendar event properties from javascript: "+ localException.getMessage() + " using: "+ calendarEventProperties.toString());
            }
        }
        return data;
    }
    /**
     * Method is called with the HTML content of the page fetched from
     * XMraidWebView after loading.
     * 
     * @param htmlFetchedString
     *            HTML content.
     */
    @JavascriptInterface
    public void htmlContentAfterLoading(String htmlFetchedString){
        XLogUtil.d("JavascriptInterface", " htmlContentAfterLoading method called.");
        mraidStateListener.onHTMLPageFinished(htmlFetchedString);
    }
}
