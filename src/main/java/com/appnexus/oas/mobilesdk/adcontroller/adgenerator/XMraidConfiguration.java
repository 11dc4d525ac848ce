package com.appnexus.oas.mobilesdk.adcontroller.adgenerator;

import android.content.Context;

import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.requestenrichment.XDeviceInformation;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mirrors native ad state into the MRAID JavaScript by injecting mraid.* calls into the web view.
 * It also keeps a local copy of the MRAID state that getState can read.
 */
public class XMraidConfiguration
{
	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private String TAG = this.getClass().getSimpleName();
	private Context context;
	private MRAID_STATES mraidState;
	private PLACEMENT_TYPES mraidPlacementType;
	private XMraidWebView webView;
	private final XAdView adView;
	private XMraidDeviceFeatures deviceFeatures;

	// for current state.
	public enum MRAID_STATES
	{
		EXPANDED, LOADING, DEFAULT, RESIZED, HIDDEN
	};

	// static method to get the names of the MRAID STATES
	public static String getMraidStateName(MRAID_STATES mraidState)
	{
		return mraidState.toString().toLowerCase();
	}

	// for events.
	public enum MRAID_EVENTS
	{
		READY, ERROR, STATE_CHANGE, VIEWABLE_CHANGE, CALENDAR_EVENT_ADDED, PICTURE_ADDED, SIZE_CHANGE
	};

	// static method to get the names of the MRAID EVENTS
	public static String getMraidEventsName(MRAID_EVENTS mraidEvent)
	{
		// Multi-word events are mapped explicitly to camelCase. Single-word events fall through to
		// lowercase, so READY becomes "ready".
		switch (mraidEvent)
		{
		case CALENDAR_EVENT_ADDED:
			return "calendarEventAdded";
		case PICTURE_ADDED:
			return "pictureAdded";
		case STATE_CHANGE:
			return "stateChange";
		case VIEWABLE_CHANGE:
			return "viewableChange";
		case SIZE_CHANGE:
			return "sizeChange";
		default:
			return mraidEvent.toString().toLowerCase();
		}
	}

	// Placement type
	public enum PLACEMENT_TYPES
	{
		INLINE, INTERSTITIAL, PREROLL
	};

	/**
	 * The context is taken from the ad view once and is reused for every pixel-to-point
	 * conversion.
	 */
	public XMraidConfiguration(XAdView adview, XMraidWebView webView,
			PLACEMENT_TYPES placement)
	{
		super();
		this.adView = adview;
		this.webView = webView;
		this.context = adview.getContext();
		// Every instance starts in LOADING and stays there until setState or fireReadyEvent moves
		// it on.
		mraidState = MRAID_STATES.LOADING;
		this.mraidPlacementType = placement;
	}

	/**
	 * Locks on this, the same monitor that the synchronized methods and getState use.
	 */
	private void setStateInternal(MRAID_STATES myState)
	{
		synchronized (this)
		{
			mraidState = myState;
		}
	}

	// DefaultPosition enum with static method
	public enum DEFAULT_POSITION
	{
		X, Y, WIDTH, HEIGHT
	};

	// static method to get strings from DefaultPosition enum's values
	public static String getDefaultPositionName(DEFAULT_POSITION position)
	{
		return position.toString().toLowerCase();
	}

	// CurrentPosition enum with static method
	public enum CURRENT_POSITION
	{
		X, Y, WIDTH, HEIGHT
	};

	// static method to get strings from CurrentPosition enum's values
	public static String getCurrentPositionName(CURRENT_POSITION position)
	{
		return position.toString().toLowerCase();
	}

	// PARAMETERS enum with static method
	// prototype of parameters for createCalendarEvent.
	public enum CALENDAR_EVENT_PARAMETERS
	{
		DESCRIPTION, LOCATION, SUMMARY, START, END
	};

	// static method to get strings from CalendarEventsParameters enum's values
	public static String get_CALENDAR_EVENT_PARAMETERS_name(
			CALENDAR_EVENT_PARAMETERS calendarevent)
	{
		return calendarevent.toString().toLowerCase();
	}

	// features name
	public enum FEATURES
	{
		SMS, TEL, CALENDAR, STORE_PICTURE, INLINE_VIDEO
	};

	// static method to get the strings from the FEATURES.
	public static String get_FEATURES_name(FEATURES feature)
	{
		// STORE_PICTURE and INLINE_VIDEO need explicit camelCase names. The other features are
		// sent as their lowercased constant, for example "sms".
		switch (feature) {
		case STORE_PICTURE:
			return "storePicture";
		case INLINE_VIDEO:
			return "inlineVideo";
		default:
			return feature.toString().toLowerCase();
		}
	}

	// for MAXSIZE of webView.
	public enum SCREEN_SIZE
	{
		WIDTH, HEIGHT
	};

	// static method to get the strings from the MAX SCREEN SIZE OF WEBVIEW
	public static String getScreenSize(SCREEN_SIZE maxsize)
	{
		return maxsize.toString().toLowerCase();
	}

	// expand properties of expandProperties property.
	public enum MRAID_EXPAND_PROPERTIES
	{
		WIDTH, HEIGHT, USE_CUSTOM_CLOSE, IS_MODAL
	};

	// STATIC method to get the strings from the EXPAND PROPERTIES
	public static String getExpandProperties(
			MRAID_EXPAND_PROPERTIES expandProperty)
	{
		// USE_CUSTOM_CLOSE and IS_MODAL map to camelCase, while WIDTH and HEIGHT become "width"
		// and "height".
		switch (expandProperty) {
		case USE_CUSTOM_CLOSE:
			return "useCustomClose";
		case IS_MODAL:
			return "isModal";
		default:
			return expandProperty.toString().toLowerCase();
		}
	}

	// resizeProperties of setResizeProperties method
	public enum RESIZE_PROPERTIES
	{
		WIDTH, HEIGHT, CUSTOM_CLOSE_POSITION, OFFSET_X, OFFSET_Y, ALLOW_OFF_SCREEN
	};

	// STATIC method to get the strings from the RESIZE_PROPERTIES
	public static String getResizeProperties(RESIZE_PROPERTIES resizeProperty)
	{
		// Names here are not derived from the constants. ALLOW_OFF_SCREEN maps to
		// "allowOffscreen", with a lowercase s.
		switch (resizeProperty) {
		case ALLOW_OFF_SCREEN:
			return "allowOffscreen";
		case CUSTOM_CLOSE_POSITION:
			return "customClosePosition";
		case OFFSET_X:
			return "offsetX";
		case OFFSET_Y:
			return "offsetY";
		default:
			return resizeProperty.toString().toLowerCase();
		}
	}

	// orientationProperties name
	public enum ORIENTATION_PROPERTIES
	{
		ALLOW_ORIENTATION_CHANGE, FORCE_ORIENTATION
	};

	// Static method to get the strings from the ORIENTATION PROPERTIES names
	public static String getOrientationProperties(
			ORIENTATION_PROPERTIES orientationProperty)
	{
		// Both constants are multi-word and are mapped explicitly, so the default branch is never
		// reached with the current values.
		switch (orientationProperty) {
		case ALLOW_ORIENTATION_CHANGE:
			return "allowOrientationChange";
		case FORCE_ORIENTATION:
			return "forceOrientation";
		default:
			return orientationProperty.toString().toLowerCase();
		}
	}

	/*************************************************************************************************************
	 * Called to set the default position and size of the ad.
	 * 
	 * @param xPosition
	 *            the x value of the position of the top-left corner.
	 * @param yPosition
	 *            the y value of the position of the top-left corner.
	 * @param width
	 *            the width of the ad.
	 * @param height
	 *            the height of the ad.
	 * @throws JSONException
	 */
	public void setDefaultPosition(int xPosition, int yPosition, int width,
			int height) throws JSONException
	{
		// All four values are converted from device pixels to MRAID points before they are sent.
		// Unlike setCurrentPosition, a JSONException is passed on to the caller instead of being
		// logged.
		xPosition = XDeviceInformation.devicePixelToMraidPoint(xPosition, context);
		yPosition = XDeviceInformation.devicePixelToMraidPoint(yPosition, context);
		width = XDeviceInformation.devicePixelToMraidPoint(width, context);
		height = XDeviceInformation.devicePixelToMraidPoint(height, context);
		JSONObject position = new JSONObject();
		// Values are stored as strings, so the JSON looks like
		// {"x":"0","y":"0","width":"320","height":"50"} rather than holding numbers.
		position.put(getDefaultPositionName(DEFAULT_POSITION.X), xPosition
				+ "");
		position.put(getDefaultPositionName(DEFAULT_POSITION.Y), yPosition
				+ "");
		position.put(getDefaultPositionName(DEFAULT_POSITION.WIDTH), width + "");
		position.put(getDefaultPositionName(DEFAULT_POSITION.HEIGHT), height
				+ "");
		webView.injectJavaScript("mraid.setDefaultPosition("
				+ position.toString() + ");");

	}

	/*************************************************************************************************************
	 * Called to update the size and location of the ad, where those values are
	 * in points relative to the MRAID container.
	 * 
	 * @param xPosition
	 *            the x value of the position of the top-left corner.
	 * @param yPosition
	 *            the y value of the position of the top-left corner.
	 * @param width
	 *            the width of the ad.
	 * @param height
	 *            the height of the ad.
	 */
	public void setCurrentPosition(int xPosition, int yPosition, int width,
			int height)
	{
		xPosition = XDeviceInformation.devicePixelToMraidPoint(xPosition, context);
		yPosition = XDeviceInformation.devicePixelToMraidPoint(yPosition, context);
		width = XDeviceInformation.devicePixelToMraidPoint(width, context);
		height = XDeviceInformation.devicePixelToMraidPoint(height, context);
		try
		{
			JSONObject position = new JSONObject();
			position.put(getCurrentPositionName(CURRENT_POSITION.X), xPosition
					+ "");
			position.put(getCurrentPositionName(CURRENT_POSITION.Y), yPosition
					+ "");
			position.put(getCurrentPositionName(CURRENT_POSITION.WIDTH), width
					+ "");
			position.put(getCurrentPositionName(CURRENT_POSITION.HEIGHT),
					height + "");
			XLogUtil.d(TAG, "Position Json: " + position.toString());
			webView.injectJavaScript("mraid.setCurrentPosition("
					+ position.toString() + ");");
		}
		catch (Exception e)
		{
			XLogUtil.d("JavascriptInterface setCurrentPosition - exception",
					e.getMessage());
		}
	}

	/*****************************************************************************************************************
	 * Called by the SDK when the max size the ad can be expanded to changes.
	 */
	public void setMaxScreenSize()
	{
		// Width depends only on the context, while height also depends on the placement type. The
		// same object is then sent as both max size and screen size.
		int width = XDeviceInformation
				.devicePixelToMraidPoint(XDeviceInformation
						.getScreenWidth(context),context);
		int height = XDeviceInformation
				.devicePixelToMraidPoint(XDeviceInformation
						.getScreenHeight(context,mraidPlacementType), context);
		try
		{
			JSONObject position = new JSONObject();
			position.put(getScreenSize(SCREEN_SIZE.WIDTH), width + "");
			position.put(getScreenSize(SCREEN_SIZE.HEIGHT), height + "");
			XLogUtil.i(TAG, "Max Size : " + position.toString());
			webView.injectJavaScript("mraid.setMaxSize(" + position.toString()
					+ ");");
			webView.injectJavaScript("mraid.setScreenSize("
					+ position.toString() + ");");
		}
		catch (Exception e)
		{
			XLogUtil.d("JavascriptInterface setCurrentPosition - exception",
					e.getMessage());
		}
	}

	/******************************************************************************************************************
	 * Called to provide the MRAID JS with the placement type of the ad.
	 */
	public void setPlacementType()
	{
		try
		{
			// The placement is sent as a lowercase quoted string, for example "interstitial".
			webView.injectJavaScript("mraid.setPlacementType(\""
					+ mraidPlacementType.toString().toLowerCase() + "\");");
		}
		catch (Exception e)
		{
			XLogUtil.d("JavascriptInterface setPlacementType - exception",
					e.getMessage());
		}
	}

	/*******************************************************************************************************************
	 * Helper method to set the given JSON object properties on the given PropertyName.
	 * 
	 * @param propertyName
	 *            Name of the property on which the JSON values have to be added. For example: "Orientation"
	 * @param resizeProperties
	 *            The list of NameValuePairs from which the properties will be extracted.
	 */
	private void setPropertiesFromList(String propertyName,
			List<NameValuePair> resizeProperties)
	{
		// A null or empty list injects nothing at all, not even an empty object.
		if (resizeProperties == null || resizeProperties.isEmpty())
			return;

		JSONObject jsonObj = new JSONObject();
		for (NameValuePair prop : resizeProperties)
		{
			// Null entries and entries with a null name are skipped. A repeated name keeps its
			// last value, because JSONObject.put overwrites.
			if (prop == null || prop.getName() == null)
				continue;
			try
			{
				jsonObj.put(prop.getName(), prop.getValue());
			}
			catch (Exception e)
			{
				XLogUtil.d(TAG, "JavascriptInterface :" + e.getMessage());
				// One failing put drops the whole update, and nothing is injected for this call.
				return;
			}
		}
		// The name is spliced into the JS function name. For example, "Resize" with width=300
		// gives mraid.setResizeProperties({"width":"300"});
		webView.injectJavaScript("mraid.set" + propertyName + "Properties("
				+ jsonObj.toString() + ");");
	}

	/**
	 * Helper method to set the Orientation Properties on the MRAID JS. Called
	 * by the SDK.
	 * 
	 * @param orientationProperties
	 *            The list of NameValuePairs from which the properties will be
	 *            extracted.
	 */
	public synchronized void setOrientationProperties(
			List<NameValuePair> orientationProperties)
	{
		setPropertiesFromList("Orientation", orientationProperties);
	}

	/*******************************************************************************************************************
	 * Helper method to set the given device orientation 
	 * 
	 * @param deviceOrientation
	 *            the orientation value passed to the MRAID JS.
	 */
	public synchronized void setOrientation( int deviceOrientation)
	{
		// The int is injected unquoted, as a JS number.
		webView.injectJavaScript("mraid.setOrientation("
				+ deviceOrientation
				+ ");");
	}

	/*******************************************************************************************************************
	 * Helper method to set the resize Properties on the MRAID JS. Called by the
	 * SDK.
	 * 
	 * @param resizeProperties
	 *            The list of NameValuePairs from which the properties will be
	 *            extracted.
	 */
	public synchronized void setResizeProperties(
			List<NameValuePair> resizeProperties)
	{
		setPropertiesFromList("Resize", resizeProperties);

	}

	/*******************************************************************************************************************
	 * Helper method to set the expand properties on the MRAID JS. Called by the
	 * SDK.
	 * 
	 * @param expandProperties
	 *            The list of NameValuePairs from which the properties will be
	 *            extracted.
	 */
	public synchronized void setExpandProperties(
			List<NameValuePair> expandProperties)
	{
		setPropertiesFromList("Expand", expandProperties);
	}

	/******************************************************************************************************************
	 * Called by the SDK to set the state of the ad.
	 * 
	 * @param state
	 *            must be ..
	 *            "loading" 
	 *            "default"
	 *            "expanded" 
	 *            "resized", or 
	 *            "hidden".
	 */
	public void setState(MRAID_STATES state)
	{
		// The JS is told first, and the local copy is updated after. A getState call on another
		// thread can briefly see the old state after the injection.
		String mraidState = getMraidStateName(state);
		webView.injectJavaScript("mraid.setState(\"" + mraidState + "\");");
		setStateInternal(state);
	}

	/**
	 *Getter method for getting the state of the MRAID JS
	 */
	public MRAID_STATES getState()
	{
		synchronized (this)
		{
			return mraidState;
		}
	}

	/*********************************************************************************************************************
	 * Called by the SDK when the ad is ready and any JavaScript called in the
	 * handler for the "mraidReady" event can be executed.
	 */
	public void fireReadyEvent()
	{
		// The state moves to DEFAULT before "ready" is fired, so ready handlers read "default"
		// rather than "loading".
		setState(MRAID_STATES.DEFAULT);
		String mraidEvents = getMraidEventsName(MRAID_EVENTS.READY);
		webView.injectJavaScript("mraid.fireEvent(\"" + mraidEvents + "\");");
	}

	/*****************************************************************************************************************
	 * Called by the SDK when an error occurs.
	 *@param message : a human readable description about the error.
	 *@param action : the mraid action that caused the error; the method that was called
	 */
	public void fireErrorEvent(String message, String action)
	{
		XLogUtil.d("MraidInterface.errorEvent", message + ":" + action);
		// quote both values so they are passed as JS string literals
		webView.injectJavaScript("mraid.fireErrorEvent(" + JSONObject.quote(message) + ","
				+ JSONObject.quote(action) + ");");
	}

	/*****************************************************************************************************************
	 * Called by the SDK when the size of the ad changes.
	 */
	public void fireSizeChangeEvent(int width, int height)
	{
		XLogUtil.e(TAG, "FIRE SIZE CHANGE EVENT");
		// Pixels are converted to MRAID points, and the result is passed as two numeric arguments,
		// not as a JSON object.
		int w = XDeviceInformation.devicePixelToMraidPoint(width, context);
		int h = XDeviceInformation.devicePixelToMraidPoint(height, context);
		webView.injectJavaScript("mraid.fireSizeChangeEvent(" + w + ", " + h
				+ ");");
	}

	/****************************************************************************************************************
	 * Called by the SDK when the ad is tapped to close the ad.
	 */
	public void close()
	{
		// This only asks the JS to close. No local state is changed here.
		webView.injectJavaScript("mraid.close();");
	}

	/*****************************************************************************************************************
	 * Called by the SDK provides device feature information to the creative
	 */
	public void setDeviceFeatures(Context context)
	{
		// Each call replaces the stored features object and uses the context passed in, not the
		// field. It injects one setSupports call per FEATURES value, so five calls in all.
		deviceFeatures = new XMraidDeviceFeatures(context, webView);
		for (FEATURES feature : FEATURES.values())
		{
			String s = get_FEATURES_name(feature);
			XLogUtil.d("setDeviceFeatures()", s);
			webView.injectJavaScript("mraid.setSupports(\"" + s + "\", "
					+ deviceFeatures.isSupported(feature) + ");");
		}

	}

	// getter method to get the device information.
	public synchronized XMraidDeviceFeatures getDeviceFeatures()
	{
		// Returns null until setDeviceFeatures has been called.
		return deviceFeatures;
	}

	public void setViewable(Boolean viewable)
	{
		String s = viewable.toString();
		// The flag is sent as the quoted string "true" or "false", not as a JS boolean. A null
		// argument throws a NullPointerException here.
		webView.injectJavaScript("mraid.setViewable(\"" + s + "\");");
	}
}
