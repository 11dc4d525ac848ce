/*
 * Fetches an ad for one slot and turns the server's answer into a view for an IReceiveAd listener.
 * sendAdRequest sends an HTTP transaction through XHttpConnectionManager, and the answer comes
 * back in gotResponse. gotResponse posts its work onto the handler of the thread that built the
 * manager. There, the first ad of a JSON response is stored in adJsonModel and routed by type:
 * VAST to handleVastResponse, HTML to an MRAID view, redirect to a follow-up request, and anything
 * else to an image download. Failure paths end in handleErrorCallbacks, which calls xAdFailed.
 * handleTrackingRequest fires the stored ad's impression URL.
 */
package com.appnexus.oas.mobilesdk.admanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.appnexus.oas.mobilesdk.IAdClickListener;
import com.appnexus.oas.mobilesdk.IBannerAd;
import com.appnexus.oas.mobilesdk.IHandleClickToAction;
import com.appnexus.oas.mobilesdk.IReceiveAd;
import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration;
import com.appnexus.oas.mobilesdk.communicator.XHttpConnectionManager;
import com.appnexus.oas.mobilesdk.communicator.XTransaction;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.appnexus.oas.mobilesdk.listeners.IFileDownloadListener;
import com.appnexus.oas.mobilesdk.listeners.IHttpTransactionListener;
import com.appnexus.oas.mobilesdk.model.AdJsonModel;
import com.appnexus.oas.mobilesdk.tracker.XAdTracker;
import com.appnexus.oas.mobilesdk.ui.adview.XBannerImageView;
import com.appnexus.oas.mobilesdk.ui.adview.XBannerMraidView;
import com.appnexus.oas.mobilesdk.ui.adview.XVideoView;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The Class XAdManager.
 */
public class XAdManager implements IHttpTransactionListener, IFileDownloadListener {


	
	/**
	 * Matches only when an href containing /default/empty.gif comes before an img containing
	 * /default/empty.gif, in any letter case. With DOTALL, '.' crosses line breaks, and
	 * matches() needs the whole input. So a response spanning several lines can match.
	 */
	private static final String EMPTY_GIF_REGEX = "^.*?href(.*?\\/default\\/empty\\.gif.*?).*?img(.*?\\/default\\/empty\\.gif.*?).*?$";
	
	/** The context. */
	private Context context, interstitialContext;
	/**
	 * Receives loaded, display and failure callbacks. While it is null, gotResponse and
	 * onDownloadSucceeded drop their results without any callback.
	 */
	private IReceiveAd adListener;
	private IHandleClickToAction adClickToActionListener;

	/** Holds reference to listener for events from inapp browser. */
	private IAdClickListener adClickListener;

	private XAdView containerView;
	/** Handler of the thread that created this manager. **/
	Handler handler;
	private IBannerAd bannerAdEventsListener;
	/**
	 * Chooses what handleVastResponse delivers and is passed on to each MRAID view.
	 */
	XMraidConfiguration.PLACEMENT_TYPES placementType;

	private XAdSlotConfiguration xAdSlotConfiguration;
	/**
	 * First ad of the latest JSON ad-list response. onDownloadSucceeded reads its click URL and
	 * handleTrackingRequest reads its impression URL, so both act on whichever ad arrived last.
	 */
	private AdJsonModel adJsonModel;

	/**
	 * new Handler() binds to the Looper of the calling thread. The manager must therefore be built
	 * on a thread that has a Looper, and response work later runs on that thread.
	 */
	public XAdManager(Context context, IReceiveAd adListener,
			XAdView containerView, XMraidConfiguration.PLACEMENT_TYPES placementType,
			XAdSlotConfiguration configuration, Context interstitialContext) {
		this.context = context;
		this.interstitialContext = interstitialContext;
		this.adListener = adListener;
		this.containerView = containerView;
		this.placementType = placementType;
		this.xAdSlotConfiguration = configuration;
		handler = new Handler();
	}

	public void setAdClickListener(IAdClickListener adClickListener) {
		this.adClickListener = adClickListener;
	}

	public void setBannerAdEventsListener(
			IBannerAd bannerAdEventsListener) {
		this.bannerAdEventsListener = bannerAdEventsListener;
	}

	public void setAdClickToActionListener(
			IHandleClickToAction adClickToActionListener) {
		this.adClickToActionListener = adClickToActionListener;
	}

	public void setAdListener(IReceiveAd adListener) {
		this.adListener = adListener;
	}

	/**
	 * Send ad request.
	 *
	 * @param baseUrl
	 *            the base url
	 * @param firstLocationUrl
	 *            the first base url at location
	 * @param secondLocationUrl
	 *            the second base url at location
	 * @param queryParams
	 *            the query params
	 * @param uri
	 *            the uri
	 * @param expectedResponseType
	 *            the expected response type
	 */
	public void sendAdRequest(String baseUrl, String firstLocationUrl, String secondLocationUrl,
			String queryParams, String uri, int expectedResponseType) {

		// A null or blank base URL sends no request. The error is reported directly on the calling
		// thread.
		if (null != baseUrl && baseUrl.trim().length() != 0) {
			String[] baseURLAtLocation = {firstLocationUrl, secondLocationUrl};
			XLogUtil.i("", "sendAdRequest isCoppaEnabled - "+this.xAdSlotConfiguration.getCOPPA());
			XLogUtil.i(this.getClass().getName(), "sendAdRequest queryParams "+queryParams);
			
			// When COPPA is on, the geo override parameter is removed before the query is sent.
			if (this.xAdSlotConfiguration.getCOPPA()) 
			{
				queryParams = removeGeoOverrideFromQueryParams(queryParams);
			}
			XTransaction transaction = new XTransaction(
					0,
					"GET",
					baseUrl, null,
					expectedResponseType, 0, baseURLAtLocation,
					XUtility.getUserAgent(context), this, queryParams, uri);
			XHttpConnectionManager manager = new XHttpConnectionManager(context);
			manager.sendRequest(transaction,xAdSlotConfiguration);
		} else {
			XLogUtil.e("", "Domain name is not set.");
			handleErrorCallbacks("Domain name is not set.");
		}
	}

	public AdJsonModel getAdJsonModel(){
		return adJsonModel;
	}

	/**
	 * Finds the first &-separated parameter containing _OAS_GEO_OVERRIDE_ and removes every
	 * occurrence of that text. For example, "_OAS_GEO_OVERRIDE_=x&a=1" becomes "&a=1", then "a=1"
	 * once the leading '&' is dropped. When splitting yields at most one piece, the whole query is
	 * removed. A null query is returned as null.
	 */
	private String removeGeoOverrideFromQueryParams(String queryParams) {
		String paramsToRemove = "";
		if ( null != queryParams ){
			if ( queryParams.contains("_OAS_GEO_OVERRIDE_")){
				String[] arr = queryParams.split("&");
				XLogUtil.d("removeGeoOverrideFromQueryParams", "removeGeoOverrideFromQueryParams queryParams arr.length "+arr.length);
				if ( arr.length <= 1){
					paramsToRemove = queryParams.substring(0, queryParams.length());
				}else{
					for (int i = 0; i < arr.length; i++) {
						if (arr[i].contains("_OAS_GEO_OVERRIDE_")){
							paramsToRemove = arr[i];
							break;
						}
					}
				}

			}
			// Without the marker nothing is removed, and the query is only trimmed and stripped of
			// a leading '&'.
			queryParams = queryParams.replace(paramsToRemove,"");
			queryParams = queryParams.trim();

			if ( !XUtility.isNullOrEmpty(queryParams) && queryParams.charAt(0) == '&' )
				queryParams = queryParams.substring(1, queryParams.length());
		}
		return queryParams;
	}

	/**
	 * Internal method used to send the next api request.
	 * 
	 * @param baseURLAtLocation
	 *            the url to request
	 * @param adJsonModel
	 *            the ad model the request belongs to
	 */
	public void sendAdRequest(String baseURLAtLocation,
			AdJsonModel adJsonModel) {

		// Follow-up request for a redirect ad. The transaction carries the ad model, and its
		// response returns to gotResponse like the first one.
		if (null != baseURLAtLocation
				&& baseURLAtLocation.trim().length() != 0) {
			XTransaction transaction = new XTransaction(
					0, "GET",
					 null,baseURLAtLocation,
					null, 
					3, 1, 
					null, XUtility.getUserAgent(context),
					this, adJsonModel);
			XHttpConnectionManager manager = new XHttpConnectionManager(context);
			manager.sendRequest(transaction,xAdSlotConfiguration);
		} else {
			XLogUtil.e("", "URL is null or blank.");
			handleErrorCallbacks("URL is null or blank.");
		}
	}

	/**
	 * Downloads the image at url. The result comes back through onDownloadSucceeded or
	 * onDownloadFailed.
	 */
	private void sendStandardBannerRequest(String url) {
		if (null != url && url.trim().length() != 0) {
			XHttpConnectionManager manager = new XHttpConnectionManager(context);
			manager.getBitmapFromURL(url, this);
		} else {
			handleErrorCallbacks("URL is null or blank.");
		}
	}

	@Override
	public void gotResponse(final XTransaction transaction) {
		// Posting moves response handling and every listener call onto the handler's thread,
		// whatever thread the connection manager answers on.
		handler.post(new Runnable() {

			@Override
			public void run() {

				XLogUtil.d("XAdManager", "Response Code: "
						+ transaction.responseCode);
				if (adListener != null) {

					// A server error message takes priority over any ad content in the same
					// response.
					if (transaction.response
							.get("server_error_msg") != null) {
						String error = transaction.response.get(
								"server_error_msg").toString();
						handleErrorCallbacks(error);

					} else {

						XLogUtil.d("XAdManager",
								"Response "+transaction.response.get("response"));
						if (transaction.response.get("response") != null) {
							// Type 0 carries the parsed ad list. Type 1 carries raw markup,
							// rendered as MRAID with the transaction URL as its base. Any other
							// type produces no callback.
							if (transaction.expectedResponseType == 0) {
								ArrayList<AdJsonModel> adList = (ArrayList<AdJsonModel>) transaction.response
										.get("response");
								if (adList != null && adList.size() > 0) {
									// Only the first ad is used, and later entries in the list are
									// ignored.
									adJsonModel = adList.get(0);
									String adType = adJsonModel.getAdType();
									XLogUtil.i("XAdManager", "AD Type: "
											+ adType);
									// A request of type 2 counts as VAST for any non-null ad type.
									// A null ad type skips every named case: with a file URL it
									// becomes an image download, and without one its text is
									// rendered as MRAID.
									if (adType != null
											&& (adType.equals("text/xml") || transaction.requestType==2)) {
										handleVastResponse();
									} else if ("text/html".equals(adType)) {
										handleMRAIDResponse(adJsonModel.getText(), adJsonModel.getFileUrl());
									} else if ("redirect".equals(adType)) {

										// A redirect with a file URL is fetched again through the
										// second sendAdRequest. Without one, the ad's inline text
										// is rendered instead, with no base URL.
										if (adJsonModel.getFileUrl() != null) {
											sendAdRequest(
													adJsonModel.getFileUrl(),
													adJsonModel);
										} else {
											handleMRAIDResponse(
													adJsonModel.getText(), null);
										}

									} else {

										// Any other ad type treats the file URL as an image to
										// download.
										if (adJsonModel.getFileUrl() != null) {
											String nextApiUrl = adJsonModel
													.getFileUrl();
											sendStandardBannerRequest(nextApiUrl);
										} else {
											handleMRAIDResponse(
													adJsonModel.getText(), null);
										}
									}

								} else {
									handleErrorCallbacks("No Ads Available");
								}
							} else if (transaction.expectedResponseType == 1) {
								XLogUtil.d("XAdManager",
										"Base URL: " + transaction.url);
								handleMRAIDResponse(
										transaction.response
												.get("response").toString(),
										 transaction.url);
							}
						} else {
							handleErrorCallbacks("No Ads Available");
						}
					}
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and passes a null view. Nothing happens when no listener is set.
	 */
	private void handleErrorCallbacks(String error) {
		XAdException exception = new XAdException(error);
		if (adListener != null) {
			adListener.xAdFailed(null, exception);
		}
	}

	@Override
	public void onDownloadSucceeded(final Bitmap bitmap) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				if (adListener != null) {
					// The click URL comes from adJsonModel as it stands when this runnable runs.
					// xAdLoaded is followed at once by xAdShouldDisplay with the same view.
					XBannerImageView view = new XBannerImageView(context,
							bitmap, adJsonModel.getClkUrl(),
							xAdSlotConfiguration,
							containerView, adClickListener,bannerAdEventsListener, 
							adClickToActionListener);
					adListener.xAdLoaded(view);
					adListener.xAdShouldDisplay(view, null, null);

				}

			}
		});

	}

	@Override
	public void onDownloadFailed(XAdException exception) {
		// A failed download is not posted to the handler, so xAdFailed runs on whatever thread
		// reports the failure.
		handleErrorCallbacks(exception.getLocalizedMessage());
	}

	private void handleVastResponse() {

		// An interstitial gets a new XVideoView and a preroll gets a null view. A null or any
		// other placement type gets no callback at all. adListener is not checked here because the
		// only caller runs inside gotResponse's null check.
		if (null != placementType) {

			if (placementType ==  XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
				adListener.xAdLoaded(new XVideoView(context));
			} else if (placementType == XMraidConfiguration.PLACEMENT_TYPES.PREROLL) {
				adListener.xAdLoaded(null);
			}
		}

	}

	public void handleTrackingRequest() {
		// Fire tracking url
		if (adJsonModel != null && adJsonModel.getImpUrl() != null) {
			XAdTracker tracker = new XAdTracker(xAdSlotConfiguration);
			tracker.trackURL(adJsonModel.getImpUrl(), context);
			XLogUtil.v("XAdManager", "Impression URL: " + adJsonModel.getImpUrl());
		}
	}

	private void handleMRAIDResponse(String responseString, String baseUrl) {

		// The empty-gif check runs before the try block. Only an exception from the view
		// construction below becomes an error callback.
		if (isEmptyGifImagePresent(responseString)) {
			handleErrorCallbacks("empty.gif file response received.");
			return;
		}

		try {
			if (adListener != null) {
					XBannerMraidView view = new XBannerMraidView(context,
							interstitialContext, containerView,
							responseString,placementType, bannerAdEventsListener,
							adClickListener, xAdSlotConfiguration,
							adListener,adClickToActionListener, baseUrl);
					adListener.xAdLoaded(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleErrorCallbacks("Exception: " + e.getMessage());
			XLogUtil.e("", "handleMRAIDResponse: Exception: "+e.getMessage());
		}
	}

	/**
	 * MRAID banner may contain an empty.gif file as null ad. Checks the response
	 * for an empty.gif link and an empty.gif image.
	 *   
	 * @param responseString
	 * @return true if both the link and the image point to empty.gif
	 */
	private boolean isEmptyGifImagePresent(String responseString) {
		// The pattern is compiled again on every call. For example, "<a
		// href=/default/empty.gif><img src=/default/empty.gif></a>" matches. Markup whose
		// empty.gif img has no earlier empty.gif href does not.
		return Pattern.compile(EMPTY_GIF_REGEX, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).matcher(responseString).matches();
	}
}
