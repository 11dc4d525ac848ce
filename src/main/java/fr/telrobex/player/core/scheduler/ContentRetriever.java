/*
 * Resolves a FtvVideo into a playable Media. retrieve dispatches on the video type: PATH and LOCAL
 * reuse the value as the URL, OFFLINE asks the subclass for its path, infos and expiry date, and
 * ID makes a synchronous gateway request. For ID videos the status code is checked first, then the
 * JSON body is parsed and the metadata and Media are filled in. The current date is then synced
 * from the response Date header. The last response is kept in gioResponse, which the fill step
 * reads, so filling must follow the request that set it. Failures surface as FtvPlayerException
 * carrying an FtvPlayerError.
 */
package fr.telrobex.player.core.scheduler;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.core.init.Media;
import fr.telrobex.player.util.AkamaiUtil;
import fr.telrobex.player.util.CurrentDateUtil;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.util.VersionUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.gateway.Content;
import fr.telrobex.player.webservice.model.gateway.ErrorResponse;
import fr.telrobex.player.webservice.service.gateway.ContentExtractVideoHelper;
import fr.telrobex.player.webservice.service.gateway.GatewayWebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.CharsetDecoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.text.Charsets;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ContentRetriever {

    /**
     * Parses the response Date header and formats offline expiry dates for error details;
     * SimpleDateFormat keeps internal state and this instance is static.
     */
    private static final SimpleDateFormat HEADER_DATE_FORMAT
            = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);

    private static final String PARAM_NEW_GIO_OS = "android";
    private static final String LOG_TAG = ContentRetriever.class.getSimpleName();
    /**
     * One UTF-8 decoder shared by every reader built over a response body.
     */
    private static final CharsetDecoder CHARSET_DECODER = Charsets.UTF_8.newDecoder();
    private static final String RESPONSE_HEADER_DATE_KEY = "Date";

    /**
     * Status codes are divided by 100 and compared to these, e.g. 404 / 100 = 4 selects the 4xx
     * branch.
     */
    private static final int FIVE_HUNDREDS_RANGE = 5;
    private static final int FOUR_HUNDREDS_RANGE = 4;
    private static final int ONE_HUNDRED = 100;

    private final Context mContext;
    private final FtvPlayerConfiguration.Environment mEnvironment;
    private final FtvPlayerBroadcaster mBroadcaster;

    private GatewayWebService mGatewayWebService;
    /**
     * Set by getInfoOeuvreFromWebServices and read again by fillFtvVideoWithWebserviceInfoOeuvre
     * for its Date header.
     */
    private Response<ResponseBody> gioResponse = null;


    public ContentRetriever(Context context,
                            FtvPlayerBroadcaster broadcaster,
                            FtvPlayerConfiguration.Environment environment) {
        mContext = context;
        mBroadcaster = broadcaster;
        mEnvironment = environment;
    }

    /**
     * Parses the body as Content with Gson and returns it as an InfoOeuvre, closing the body
     * afterwards. A missing body throws NullPointerException, which callDefaultOrCustomGio reports
     * as GioUnknowError.
     */
    private InfoOeuvre getInfoOeuvreFromResponse(Response<ResponseBody> response) throws NullPointerException {

        ResponseBody body = response.body();
        try {
            InputStreamReader responseStream = new InputStreamReader(body.byteStream(), CHARSET_DECODER);
            BufferedReader bufferedReader = getBufferedReaderByResponse(responseStream);

            Gson gson = new Gson();
            return gson.fromJson(bufferedReader, Content.class);
        } finally {
            body.close();
        }
    }

    /**
     * Return a BufferedReader object from an inputStreamReader.
     *
     * @return BufferedReader
     */
    private BufferedReader getBufferedReaderByResponse(InputStreamReader inputSReader) {
        return new BufferedReader(inputSReader);
    }

    /**
     * Returns an empty string for null, otherwise e.g. "Video ID : abc123"; this text is attached
     * to every exception thrown below.
     */
    private String getExceptionExtraDetails(FtvVideo ftvVideo) {
        if (ftvVideo == null) {
            return "";
        }

        return "Video " + ftvVideo.type + " : " + ftvVideo.value;
    }

    /**
     * Package-private entry point. It fills the video's Media in place, plus its metadata for
     * OFFLINE and ID. It returns nothing and signals failure only through FtvPlayerException.
     */
    void retrieve(FtvVideo ftvVideo, String interactivityId) throws FtvPlayerException {

        Log.v(LOG_TAG, "RetrieveContentAndData : " + ftvVideo);

        switch (ftvVideo.type) {

            // PATH and LOCAL need no network: the value itself becomes the media URL.
            case PATH:
            case LOCAL:
                Log.v(LOG_TAG, "No content to retrieve for videoLocal or url.");
                Media media = new Media();
                media.setUrl(ftvVideo.value);
                media.setContentType(ftvVideo.getContentType());
                ftvVideo.setMedia(media);
                break;

            case OFFLINE:
                final FtvVideoOffline ftvVideoOffline = (FtvVideoOffline) ftvVideo;
                try {
                    //create Media object
                    Media mediaOffline = new Media();
                    mediaOffline.setUrl(ftvVideoOffline.getLocalPath(mContext));
                    mediaOffline.setContentType(ftvVideo.getContentType());
                    ftvVideo.setMedia(mediaOffline);
                    final InfoOeuvre infoOeuvre = ftvVideoOffline.getInfos(mContext);

                    //Get info (title, preview...)
                    if (infoOeuvre != null) {
                        // A title supplied by the caller is kept; only an empty one is replaced by
                        // the stored info.
                        if (TextUtils.isEmpty(ftvVideo.getTitle()))
                            ftvVideo.setTitle(infoOeuvre.getTitle());
                        ftvVideo.setPreviewUrl(infoOeuvre.getImage());
                        ftvVideo.setDescription(infoOeuvre.getSynopsis());
                    }

                    //Check if this video is expired
                    if (ftvVideoOffline.getExpireDate() != null &&
                            ftvVideoOffline.getExpireDate().getTime() < CurrentDateUtil.getCurrentDate(mContext).getTime()) {
                        // The video counts as expired when its expiry date is earlier than
                        // CurrentDateUtil's date, which this class syncs from server responses;
                        // the formatted expiry date goes into the details.
                        throw new FtvPlayerException(FtvPlayerError.VideoOfflineExpiredError, null,
                                getExceptionExtraDetails(ftvVideo), HEADER_DATE_FORMAT
                                .format(ftvVideoOffline.getExpireDate()));
                    }

                } catch (FtvPlayerException exception) {
                    // Rethrown unchanged so the generic catch below does not rewrap the expiry
                    // error as an internal error.
                    throw exception;

                } catch (Exception exception) {
                    // Any other failure from the subclass callbacks, including a null pointer,
                    // becomes FtvPlayerInternalError.
                    throw new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null,
                            exception, getExceptionExtraDetails(ftvVideo));
                }
                break;

            case ID:
                callGetInfosOeuvre(ftvVideo, interactivityId);
                break;
        }
    }

    private void callGetInfosOeuvre(FtvVideo ftvVideo, String interactivityId) throws FtvPlayerException {
        // Every content type, not only DEFAULT, reaches the same gateway call through the default
        // label.
        switch (ftvVideo.getContentType()) {
            default:
            case DEFAULT:
                callDefaultOrCustomGio(ftvVideo, interactivityId);
                break;
        }
    }

    private void callDefaultOrCustomGio(FtvVideo ftvVideo, String interactivityId) throws FtvPlayerException {
        InfoOeuvre infoOeuvre;

        try {
            Log.v(LOG_TAG, "Call GetInfoOeuvre services : " + ftvVideo.value);

            infoOeuvre = getInfoOeuvreFromWebServices(mContext, ftvVideo, interactivityId);

            // The retrieved broadcast goes out before the null check, so it is sent even when
            // parsing yielded nothing.
            if (mBroadcaster != null) {
                mBroadcaster.sendSchedulerContentRetrieved(ftvVideo);
            }

            // Reached when Gson returns null, for instance on an empty body.
            if (infoOeuvre == null) {
                throw new FtvPlayerException(FtvPlayerError.GioUnknowError, null,
                        getExceptionExtraDetails(ftvVideo));
            }

            // we fill the mediaObject with data from the webService
            fillFtvVideoWithWebserviceInfoOeuvre(ftvVideo, infoOeuvre);

        } catch (SocketTimeoutException e) {
            throw new FtvPlayerException(FtvPlayerError.GioTimeoutError, null, e, getExceptionExtraDetails(ftvVideo));

        } catch (UnknownHostException exception) {
            throw new FtvPlayerException(FtvPlayerError.NetworkAccessUnresolveError, null, exception,
                    getExceptionExtraDetails(ftvVideo));

        } catch (JsonSyntaxException exception) {
            // A syntax error becomes NetworkAccessRedirectError when
            // NetworkUtil.isConnectedNoRedirect returns false, and GioParseError otherwise.
            if (!NetworkUtil.isConnectedNoRedirect()) {
                throw new FtvPlayerException(FtvPlayerError.NetworkAccessRedirectError, null, exception,
                        getExceptionExtraDetails(ftvVideo));
            } else {
                throw new FtvPlayerException(FtvPlayerError.GioParseError, null, exception, getExceptionExtraDetails(ftvVideo));
            }

        } catch (JsonParseException exception) {
            // This catch follows the one for JsonSyntaxException, its subclass, so only other
            // parse failures land here.
            throw new FtvPlayerException(FtvPlayerError.GioParseError, null, exception, getExceptionExtraDetails(ftvVideo));

        } catch (FtvPlayerException exception) {
            // Errors already mapped by processStatusCode or by the null check keep their type and
            // only gain the video details.
            exception.addExtraDetails(getExceptionExtraDetails(ftvVideo));
            throw exception;

        } catch (Exception exception) {
            // Everything else ends here as GioUnknowError, including a missing body and the
            // IllegalArgumentException for an unparseable Date header.
            throw new FtvPlayerException(FtvPlayerError.GioUnknowError, null, exception, getExceptionExtraDetails(ftvVideo));
        }
    }

    /**
     * Uses the default gateway route when the video has no gioUrl, and otherwise the custom URL.
     * The status check runs before parsing, so 4xx and 5xx bodies are never parsed as Content. Raw
     * network exceptions propagate for callDefaultOrCustomGio to map.
     */
    public InfoOeuvre getInfoOeuvreFromWebServices(Context context, FtvVideo ftvVideo, String interactivityId) throws Exception {
        String value = ftvVideo.value;
        String apiEndUrl = ftvVideo.gioUrl;

        if (TextUtils.isEmpty(apiEndUrl)) {
            //default Gateway call
            gioResponse = doSynchronousGatewayGetInfosOeuvreRequest(context, value, interactivityId);
        } else {
            //custom endUrl call
            gioResponse = doSynchronousCustomGetInfosOeuvreRequest(context, apiEndUrl, value, interactivityId);
        }

        processStatusCode(gioResponse, ftvVideo);

        return getInfoOeuvreFromResponse(gioResponse);
    }

    /**
     * Synchronous GioService request on Gateway gio default endUrl
     */
    private Response<ResponseBody> doSynchronousGatewayGetInfosOeuvreRequest(Context context, String contentId, String interactivityId) throws IOException {

        //initialise service
        if (mGatewayWebService == null)
            mGatewayWebService = new GatewayWebService.Builder().getService(mContext, mEnvironment);

        // make request
        final Call<ResponseBody> infosOeuvre = mGatewayWebService.getInfosOeuvre(
                URLEncoder.encode(contentId, Charsets.UTF_8.name()),
                NetworkUtil.getConnectionType(mContext),
                "5.1.0",
                VersionUtil.getApplicationVersionName(context),
                interactivityId,
                PARAM_NEW_GIO_OS,
                DeviceUtil.getOSVersion(),
                DeviceUtil.getDeviceModel(),
                DeviceUtil.getDeviceType(context),
                context.getPackageName());

        // Blocks the calling thread until the response arrives. IOExceptions such as timeouts
        // propagate to the caller, and the lazily built service is shared with the custom route.
        return infosOeuvre.execute();
    }

    /**
     * Sends the same query parameters as the default route, but the URL is gioUrl followed by the
     * encoded id, e.g. ".../videos/" with id "a b" gives ".../videos/a+b".
     */
    private Response<ResponseBody> doSynchronousCustomGetInfosOeuvreRequest(Context context, String customGioEndUrl, String contentId, String interactivityId) throws IOException {
        //initialise service if null
        if (mGatewayWebService == null)
            mGatewayWebService = new GatewayWebService.Builder().getService(mContext, mEnvironment);

        // make request
        final Call<ResponseBody> infosOeuvre = mGatewayWebService.getCustomInfosOeuvre(
                customGioEndUrl + URLEncoder.encode(contentId, Charsets.UTF_8.name()),
                NetworkUtil.getConnectionType(mContext),
                "5.1.0",
                VersionUtil.getApplicationVersionName(context),
                interactivityId,
                PARAM_NEW_GIO_OS,
                DeviceUtil.getOSVersion(),
                DeviceUtil.getDeviceModel(),
                DeviceUtil.getDeviceType(context),
                context.getPackageName());

        return infosOeuvre.execute();
    }

    /**
     * Copies metadata, syncs the date, extracts the Media and stores it with the content on the
     * video, then broadcasts the extraction. gioResponse must be the response that produced
     * infoOeuvre.
     */
    private void fillFtvVideoWithWebserviceInfoOeuvre(FtvVideo ftvVideo, InfoOeuvre infoOeuvre) throws FtvPlayerException {
        //Get info (title, preview...)
        if (TextUtils.isEmpty(ftvVideo.getTitle())) {
            ftvVideo.setTitle(infoOeuvre.getTitle());
        }
        ftvVideo.setPreviewUrl(infoOeuvre.getImage());
        ftvVideo.setSubtitle(infoOeuvre.getSoustitre());
        ftvVideo.setDescription(infoOeuvre.getSynopsis());

        // get the server date to sync the current date with it
        long serverTime = extractDateInMsFromHeader(gioResponse.headers());
        // If the header cannot be parsed, the exception is thrown before any Media is set, so the
        // video keeps none.
        CurrentDateUtil.syncCurrentDate(mContext, serverTime);

        // Extract Media object
        Media media = ContentExtractVideoHelper.extract(infoOeuvre);
        // The content type and id come from the requested video, not from the response.
        media.setContentType(ftvVideo.getContentType());
        media.setContentId(ftvVideo.value);
        // Manage akamaiStaging if needed
        AkamaiUtil.checkAndSetAkamaiStaging(media);

        // fill mediaObject
        ftvVideo.setMedia(media);

        // fill content infos
        ftvVideo.setContent(infoOeuvre);

        mBroadcaster.sendSchedulerContentVideoExtracted(ftvVideo);
    }

    /**
     * Converts the Date header to epoch milliseconds. A missing, empty or unparseable header
     * leaves the value at 0, which is turned into an IllegalArgumentException.
     */
    private long extractDateInMsFromHeader(Headers headers) {
        long serverTime = 0;
        try {
            String dateStr = headers.get(RESPONSE_HEADER_DATE_KEY);
            if (!android.text.TextUtils.isEmpty(dateStr)) {
                serverTime = ContentRetriever.HEADER_DATE_FORMAT.parse(dateStr).getTime();
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }
        if (serverTime == 0) {
            throw new IllegalArgumentException("\"Date\" attribut from" +
                    " ws response header cannot be correctly parse" + ".\n" + headers);
        }
        return serverTime;
    }

    private void processStatusCode(Response<ResponseBody> response, FtvVideo ftvVideo) throws FtvPlayerException {
        int statusCode = response.code();
        // Integer division: 404 gives 4 and 503 gives 5, while 200 or 302 give 2 and 3 and pass
        // without error.
        int statusCodeRange = statusCode / ONE_HUNDRED;

        //if 400 error
        if (statusCodeRange == FOUR_HUNDREDS_RANGE) {
            ErrorResponse errorResponse = null;

            //Get error message
            try {
                Gson gson = new Gson();
                // A null or non-JSON error body is only logged, and the code then falls through to
                // GioReturn4xxError.
                errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);

            } catch (Exception exception) {
                Log.w(LOG_TAG, "Error when parsing error 4xx response: ", exception);
            }

            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getMessage())) {
                FtvPlayerError playerError = FtvPlayerError.GioReturnErrorWithMessage;

                // The server's code and message are written onto GioReturnErrorWithMessage before
                // it is thrown.
                if (errorResponse.getCode() != null) {
                    playerError.code = errorResponse.getCode();
                }

                if (errorResponse.getId() != null) {
                    // The id from the error response replaces the video's value, so the details
                    // below and later uses of the video see that id.
                    ftvVideo.value = errorResponse.getId();
                }

                playerError.message = errorResponse.getMessage();

                throw new FtvPlayerException(playerError, null, "Status code: " + statusCode,
                        getExceptionExtraDetails(ftvVideo), errorResponse.getMessage());

            } else {
                // Also used when the error body parsed but carries no message.
                throw new FtvPlayerException(FtvPlayerError.GioReturn4xxError, null,
                        "Status code: " + statusCode, getExceptionExtraDetails(ftvVideo));
            }

            //if 500 error
        } else if (statusCodeRange == FIVE_HUNDREDS_RANGE) {
            // Other ranges, including 1xx and 3xx, return normally, and the body is then parsed as
            // content.
            throw new FtvPlayerException(FtvPlayerError.GioReturn5xxError, null,
                    "Status code: " + statusCode, getExceptionExtraDetails(ftvVideo));
        }
    }
}
