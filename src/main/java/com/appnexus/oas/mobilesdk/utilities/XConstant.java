/*
 * Collects the SDK's shared constants: user-facing labels and error messages, network and cookie
 * settings, VAST XML tag and attribute names, short JSON keys, tracking event names, integer codes
 * for request kinds and video-control views, and an enum of action kinds. The class keeps no state
 * and defines no methods; other classes read the values directly. Every field is a static final
 * primitive or String set from a literal, so javac copies each value into the classes that read
 * it, and changing one here means rebuilding those classes too.
 */
package com.appnexus.oas.mobilesdk.utilities;

/**
 * Fields are grouped by theme with blank lines and short header comments. Several groups repeat
 * the same text under different names, so a comparison against one name also matches the others,
 * while editing one leaves its twins unchanged.
 */
public class XConstant {
	/**
	 * These two messages separate a missing domain from a URL that is null or blank, letting a
	 * caller report which input was absent.
	 */
	public static final String STRING_DOMAIN_NOT_SET = "Domain name is not set.";
	public static final String STRING_URL_NOT_SET = "URL is null or blank.";
	/**
	 * "TLS" is a standard protocol name accepted by javax.net.ssl.SSLContext.getInstance.
	 */
	public static final String STRING_TLS = "TLS";
	public static final String STRING_STOP = "Stop";
	public static final String STRING_PAUSE = "Pause";
	public static final String STRING_PLAY = "Play";
	public static final String STRING_REWIND = "Rewind";
	public static final String STRING_CLOSE = "Close";
	public static final String STRING_VOLUME = "Volume";
	public static final String STRING_MUTE = "Mute";
	public static final String STRING_UNMUTE = "Unmute";

	public static final String BANNER_WIDTH = "width";
	public static final String BANNER_HEIGHT = "height";
	public static final String STRING_NO_AD_AVAILABLE = "No ads available";
	public static final String STRING_AD = "Ad";
	public static final String URL_PREFIX = "http://";
	public static final String URL_SUFFIX = "/sdk";
	public static final String URL_SUFFIX_RTB = "/sdkl";
	public static final String SDK = "2.2.2";
	/**
	 * "UTF-8" is a charset name that every Java platform must support, so lookups by this name do
	 * not fail for lack of the charset.
	 */
	public static final String STRING_UTF = "UTF-8";

	public static final String USER_NOT_VALIDATED = "USER_NOT_VALIDATED";
	public static final String BAD_REQUEST = "bad request";
	public static final String UNAUTHORIZED = "Unauthorized";
	public static final String FORBIDDEN = "Forbidden";
	public static final String NOT_FOUND = "Not Found";
	public static final String NO_ADS = "No Ads Available";
	public static final String NOT_ACCEPATBLE = "Not Acceptable";
	/**
	 * The text reads as a retry message for users rather than the HTTP reason phrase, unlike the
	 * neighbouring constants, which mirror status phrases.
	 */
	public static final String INTERNAL_SERVER_ERROR = "There seems to be issue with connection. Please try again later";
	public static final String EXP_MALFORMED_URL = "Malformed Url exception";
	public static final String EXP_IO = "IO Exception";
	public static final String EXP_GENERAL = "Connection Error";
	/**
	 * The key-management and no-such-algorithm labels match the checked exceptions that
	 * SSLContext.init and SSLContext.getInstance can throw.
	 */
	public static final String EXP_KEY_MANAGEMENT = "Key Management Exception";
	public static final String EXP_NO_SUCH_ALGORITHM = "No such algorithm exception";
	public static final String EXP_JSON_PARSING = "JSON Parsing Exception";
	/**
	 * "error_code" and "errorCode" are different keys, so a lookup with one never finds a value
	 * stored under the other.
	 */
	public static final String RESPONSE_CODE = "error_code";
	public static final String SERVER_ERROR_CODE = "errorCode";
	public static final String SERVER_ERROR_MSG = "server_error_msg";

	/**
	 * The three request codes are distinct small integers, so a switch over them has one case per
	 * value; reusing a number would merge two request kinds.
	 */
	public static final int REQUEST_DEVICE_DETAILS = 1;
	public static final int REQUEST_ADTYPE_PREROLL = 2;
	public static final int REQUEST_ADTYPE_STANDARD = 3;
	/**
	 * The namespace ends with this library's package name.
	 */
	public static final String AN_OAS_LIB_SCHEMA = "http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk";

	public static final String STRING_SKIP_AD = "Skip Ad";
	public static final String STRING_SKIP = "Skip";
	public static final String STRING_COLLAPSE = "Collapse";
	public static final String STRING_EXPAND = "Expand";

	public static final int MEMORY_CHECK_INTERVAL = 20;
	/**
	 * The class name is held as text, so this constant adds no compile-time dependency on the
	 * support library.
	 */
	public static final String ACTION_BAR_ACTIVITY_V7 = "android.support.v7.app.ActionBarActivity";

	public static final int DEFAULT_SKIP_OFFSET = -9999;
	public static final String TAG = "VASTXmlParser";

	/**
	 * The MRAID and VAST types are MIME strings, "text/html" and "text/xml", while the redirect
	 * and image types are plain words, so a content type taken from a response can only equal the
	 * first two.
	 */
	public static final String AD_TYPE_MRAID = "text/html";
	public static final String AD_TYPE_REDIRECT = "redirect";
	public static final String AD_TYPE_VAST = "text/xml";
	public static final String AD_TYPE_IMAGE = "image";

	public static final String VAST_START_TAG = "VAST";
	/**
	 * STRING_AD, VAST_AD_TAG and VAST_JSON_AD all hold "Ad", so the XML tag name and the JSON key
	 * are the same text.
	 */
	public static final String VAST_AD_TAG = "Ad";
	public static final String VAST_ADSYSTEM_TAG = "AdSystem";
	public static final String VAST_JSON_AD = "Ad";
	public static final String VAST_JSON_CLICKURL = "ClkUrl";
	public static final String VAST_JSON_FILEURL = "FileUrl";

	public static final String VAST_JSON_ADTYPE = "AdType";

	// Container tags
	public static final String VAST_WRAPPER_TAG = "Wrapper";
	public static final String VAST_SURVEY_TAG = "Survey";
	public static final String VAST_NONLINEAR_TAG = "NonLinear";
	public static final String VAST_NONLINEARADS_TAG = "NonLinearAds";

	public static final String VAST_CREATIVE_TAG = "Creative";
	public static final String VAST_CREATIVES_TAG = "Creatives";
	public static final String VAST_INLINE_TAG = "InLine";
	public static final String VAST_LINEAR_TAG = "Linear";
	public static final String VAST_MEDIAFILE_TAG = "MediaFile";
	public static final String VAST_MEDIAFILES_TAG = "MediaFiles";
	public static final String VAST_STATICRESOURCE_TAG = "StaticResource";

	public static final String VAST_IFRAMERESOURCE_TAG = "IFrameResource";
	public static final String VAST_HTMLRESOURCE_TAG = "HTMLResource";

	public static final String VAST_COMPANION_TAG = "Companion";
	public static final String VAST_COMPANIONADS_TAG = "CompanionAds";
	/**
	 * These names are plain camel-case strings; a lookup that uses one must spell it exactly the
	 * same, case included.
	 */
	public static final String XADVIEW_REFRESHINTERVAL = "refreshInterval";
	public static final String XADVIEW_COPPA_ENABLED = "coppaEnabled";
	public static final String XADVIEW_GEO_OVERRIDE_ENABLED = "geoOverrideEnabled";
	public static final String XADVIEW_KEYWORD_PARAMS = "keywordParams";
	public static final String XADVIEW_QUERY_PARAMS = "queryParams";
	public static final String XADVIEW_ADPOSITION = "adPosition";
	public static final String XADVIEW_OPENINBROWSER = "openInBrowser";
	public static final String XADVIEW_DOMAIN_NAME = "domainName";
	public static final String XADVIEW_PAGENAME = "pageName";

	public static final String XADVIEW_MAINTAINASPECTRATIO = "maintainAspectRatio";
	public static final String XADVIEW_MEDIATION_HEIGHT = "mediatedBannerHeight";
	public static final String XADVIEW_MEDIATION_WIDTH = "mediatedBannerWidth";
	public static final String XADVIEW_MEDIATION_ENABLED = "mediationEnabled";
	public static final String XADVIEW_MEDIATION_PLACEMENT_ID = "mediationPlacementId";
	public static final String XADVIEW_RTB = "rtb";

	public static final String PLACEMENT_ID = "placementId";
	public static final String LANDING_PAGE_URL = "landingPageUrl";
	public static final String XADVIEW_SCALE = "scale";
	/**
	 * This is another class name held only as text, so this SDK does not need that class on its
	 * build path because of this field.
	 */
	public static final String APPNEXUS_MEDIATION_CLASS = "com.appnexus.opensdk.BannerAdView";
	/**
	 * A false compile-time boolean lets javac drop any if-branch guarded by it alone.
	 */
	public static final boolean USER_REQ_ON_RESP_ACTIVITY = false;
	public static final String CLIENT_SIDE_MEDIATION_TAG = "ClientSideMediation";
	public static final String MEDIATED_AD = "MEDIATED_AD";
	public static final String STRING_MEDIA_CONTROLS = "Media Controls";

	// Error Tags
	public static final String VAST_ERROR_TAG = "Error";
	// TrackingEvent
	public static final String VAST_TRACKINGEVENTS_TAG = "TrackingEvents";
	public static final String VAST_TRACKING_TAG = "Tracking";

	// VideoClicks
	public static final String VAST_VIDEOCLICKS_TAG = "VideoClicks";
	public static final String VAST_CLICKTHROUGH_TAG = "ClickThrough";
	public static final String VAST_DURATION_TAG = "Duration";
	public static final String VAST_CLICKTRACKING_TAG = "ClickTracking";

	public static final String VAST_IMPRESSION_TAG = "Impression";

	// Companion Ad (In Linear or Non Linear Format)
	public static final String VAST_COMPANIONCLICKTHROUGH_TAG = "CompanionClickThrough";
	public static final String VAST_COMPANIONCLICKTRACKING_TAG = "CompanionClickTracking";
	public static final String VAST_NONLINEARCLICKTHROUGH_TAG = "NonLinearClickThrough";
	public static final String VAST_NONLINEARCLICKTRACKING_TAG = "NonLinearClickTracking";
	public static final String VAST_ALTTEXT_TAG = "AltText";

	// Aditional Tag
	public static final String VAST_ADTITLE_TAG = "AdTitle";
	public static final String VAST_DESCRIPTION_TAG = "Description";
	public static final String VAST_ADVERTISER_TAG = "Advertiser";
	public static final String VAST_PRICING_TAG = "Pricing";
	public static final String VAST_ADPARAMETERS_TAG = "AdParameters";
	public static final String VAST_ADTAGURI_TAG = "VASTAdTagURI";

	// Companion and NonLinear attributes
	public static final String VAST_READNONLINEAR_ID_ATTR = "id";
	public static final String VAST_READCOMPANION_ID_ATTR = "id";
	public static final String VAST_READNONLINEAR_WIDTH_ATTR = "width";
	public static final String VAST_READCOMPANION_WIDTH_ATTR = "width";
	public static final String VAST_READNONLINEAR_HEIGHT_ATTR = "height";
	public static final String VAST_READCOMPANION_HEIGHT_ATTR = "height";
	public static final String VAST_READNONLINEAR_EXPANDEDWIDTH_ATTR = "expandedWidth";
	public static final String VAST_READCOMPANION_EXPANDEDWIDTH_ATTR = "expandedWidth";
	public static final String VAST_READNONLINEAR_EXPANDEDHIGHT_ATTR = "expandedHeight";
	public static final String VAST_READCOMPANION_EXPANDEDHIGHT_ATTR = "expandedHeight";
	public static final String VAST_READCOMPANION_ASSETWIDTH_ATTR = "assetWidth";
	public static final String VAST_READCOMPANION_ASSETHIGHT_ATTR = "assetHeight";
	public static final String VAST_READNONLINEAR_APIFRAMEWORK_ATTR = "apiFramework";
	public static final String VAST_READCOMPANION_APIFRAMEWORK_ATTR = "apiFramework";
	public static final String VAST_READNONLINEAR_SCALABLE_ATTR = "scalable";
	public static final String VAST_READNONLINEAR_MAINTAINASPECTRATIO_ATTR = "maintainAspectRatio";
	public static final String VAST_READNONLINEAR_MINSUGGESTIONDURATION_ATTR = "minSuggestedDuration";
	public static final String VAST_READCOMPANION_ADSLOT_ATTR = "adSlotID";

	// MediaFiles
	public static final String VAST_READMEDIAFILES_DELIVERY_ATTR = "delivery";
	public static final String VAST_READMEDIAFILES_TYPE_ATTR = "type";
	public static final String VAST_READMEDIAFILES_BITRATE_ATTR = "bitrate";
	public static final String VAST_READMEDIAFILES_MINBITRATE_ATTR = "minBitrate";
	public static final String VAST_READMEDIAFILES_MAXBITRATE_ATTR = "maxBitrate";
	public static final String VAST_READMEDIAFILES_WIDTH_ATTR = "width";
	public static final String VAST_READMEDIAFILES_HIGHT_ATTR = "height";
	public static final String VAST_READMEDIAFILES_SCALABLE_ATTR = "scalable";
	public static final String VAST_READMEDIAFILES_MAINTAINASPECTRATIO_ATTR = "maintainAspectRatio";
	public static final String VAST_READMEDIAFILES_CODEC_ATTR = "codec";
	public static final String VAST_READMEDIAFILES_APIFRAMEWORK_ATTR = "apiFramework";
	public static final String VAST_READMEDIAFILES_ID_ATTR = "id";

	// Events String Constants
	public static final String EVENT_IMPRESSION = "impression";
	public static final String EVENT_START = "start";
	public static final String EVENT_FIRST_QUARTILE = "firstQuartile";
	public static final String EVENT_MIDPOINT = "midpoint";
	public static final String EVENT_THIRD_QUARTILE = "thirdQuartile";
	public static final String EVENT_COMPLETE = "complete";
	public static final String EVENT_CLICK_TRACKING = "ClickTracking";
	public static final String EVENT_CLICK_THROUGH = "ClickThrough";
	public static final String EVENT_MUTE = "mute";
	public static final String EVENT_UNMUTE = "unmute";
	public static final String EVENT_PAUSE = "pause";
	public static final String EVENT_REWIND = "rewind";
	public static final String EVENT_RESUME = "resume";
	public static final String EVENT_FULLSCREEN = "fullscreen";
	public static final String EVENT_EXIT_FULLSCREEN = "exitFullscreen";
	public static final String EVENT_SKIP = "skip";
	public static final String EVENT_CLOSE = "closeLinear";

	/**
	 * The JSON keys here are short forms, such as "Pos", "W" and "H", distinct from the longer XML
	 * attribute names above.
	 */
	public static final String VAST_JSON_POSITION = "Pos";
	public static final String VAST_JSON_W = "W";
	public static final String VAST_JSON_H = "H";
	public static final String VAST_JSON_TEXT = "Text";
	public static final String VAST_JSON_IMPRESSIONURL = "ImpUrl";

	public static final int VIDEO_DISMISS_INTERVAL = 20;

	// Constants for Media Controller and video View control
	public static final int VIDEO_PAUSE = 10001;
	public static final int VIDEO_MUTE = 10002;
	public static final int VIDEO_FULLSCREEN = 10003;
	public static final int VIDEO_FFWD = 10004;
	public static final int VIDEO_REW = 10005;
	public static final int VIDEO_NEXT = 10006;
	public static final int VIDEO_PREV = 10007;
	public static final int VIDEO_MEDIACONTROLLER_PROGRESS = 10008;
	public static final int VIDEO_TIME_CURRENT = 10009;
	public static final int VIDEO_TIME = 10010;
	public static final int VIDEO_SKIP = 10011;
	public static final int VIDEO_VIEW = 10012;
	public static final int VIDEO_COUNTDOWN_TIMER = 10013;
	public static final int VIDEO_CONTROLLER = 10014;
	
	/**
	 * The defaults give a 320 by 50 banner, a 6.4 to 1 width-to-height ratio.
	 */
	public static final int BANNER_DEFAULT_WIDTH = 320;
	public static final int BANNER_DEFAULT_HEIGHT = 50;

	public static final String STRING_SETTINGS = "Settings";

	public static final String STRING_COOKIE = "Cookie";
	/**
	 * These are the standard HTTP header names, and HTTP compares header names without regard to
	 * case.
	 */
	public static final String STRING_SET_COOKIE = "Set-Cookie";
	public static final String USER_AGENT_HEADER_NAME = "User-Agent";
	public static final String COOKIES = "cookie_shared_pref";
	/**
	 * As a SimpleDateFormat pattern this lays out day and month abbreviations, day of month,
	 * 24-hour time, a numeric zone offset such as +0100, and a four-digit year, like Date.toString
	 * except that Z gives an offset where toString gives a zone name. The day and month words
	 * follow the formatter's locale.
	 */
	public static final String COOKIE_DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";
	public static final String STRING_APP_NAME = "AppNexusOASMobileAdSDK";
	public static final String STRING_SDK_VERSION_CODE = "0.0.1";

	
	/**
	 * Constant order fixes ordinal() and values(): EMAIL is 0 and APP is 5, so reordering changes
	 * any stored or compared ordinals.
	 */
	public enum ACTION_TYPE {
		EMAIL, SMS, TEL, MARKET, CALENDAR, APP
	};

	public static final String MEDIATION_TAG = "MobileSDK";
	/**
	 * As a compile-time true, checks guarded by this flag are always compiled in; switching it to
	 * false lets javac remove those branches.
	 */
	public static final boolean LOGGING = true;
	public static final String STRING_BANNER_IMAGE_NULL = "Banner image is null";
}
