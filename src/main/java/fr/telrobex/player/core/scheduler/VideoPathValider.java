/*
 * Checks that a video's URL can be reached and turns each failure into an FtvPlayerException
 * carrying a specific FtvPlayerError. Resource URIs and offline videos pass without a check, and
 * local files are checked on disk. Any other path, including local paths with other prefixes, gets
 * an HTTP GET with 15-second timeouts. A 2xx answer passes; otherwise the response code, the
 * X-ErrorType header of a 403 and the network state choose the error, and the geo case asks
 * GeoWebService for the country code to include in it.
 */
package fr.telrobex.player.core.scheduler;

import android.content.Context;
import android.net.Uri;

import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.UserAgentUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.service.geo.GeoWebService;
import fr.telrobex.player.webservice.service.geo.GeoWebServiceHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Video path valider.
 */
class VideoPathValider {

    /**
     * Log Tag.
     */
    private static final String LOG_TAG = VideoPathValider.class.getSimpleName();

    /**
     * HTTP specifics.
     */
    private static final String RESPONSE_HEADER_403_TYPE_ERROR_NAME = "X-ErrorType";
    /**
     * This value and the next are compared with the header case-insensitively, so "GEO" matches as
     * well.
     */
    private static final String RESPONSE_HEADER_403_TYPE_ERROR_VALUE_GEO = "geo";
    private static final String RESPONSE_HEADER_403_TYPE_ERROR_VALUE_TOKEN = "token";
    private static final String RESPONSE_CODE_MSG = "ResponseCode ";
    private static final int RESPONSE_TIMEOUT_SEC = 15;
    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int RESPONSE_TIMEOUT_MS = 15000;

    /**
     * Messages.
     */
    private static final String VALID_VIDEO_PATH_FAILED_MSG = "ValidVideoPath failed.";

    /**
     * Services and helpers.
     */
    private final GeoWebService mGeoWebService;
    private final Context mContext;

    /**
     * Constructor.
     *
     * @param geoWebService geoWebService.
     * @param context       context.
     */
    VideoPathValider(final GeoWebService geoWebService, final Context context) {
        mGeoWebService = geoWebService;
        mContext = context;
    }

    /**
     * Check video path is accessible.
     */
    public void valid(final FtvVideo ftvVideo) throws FtvPlayerException {
        // Stays 0 when no response arrives, which matches none of the 2xx, 4xx or 5xx checks
        // below.
        int responseCode = 0;
        final String videoPath = ftvVideo.getMedia().getUrl();
        String errorType = null;

        Log.v(LOG_TAG, "ValidVideoPath : " + videoPath);

        // Check local video.
        if (ftvVideo.type == FtvVideo.Type.LOCAL) {
            // Resource URIs are accepted without any check.
            if (videoPath.startsWith("android.resource:")) {
                return;
            } else if (videoPath.startsWith("/data/") || videoPath.startsWith("file:")
                    || videoPath.startsWith("/storage/")) {
                final File videoFile = new File(videoPath.startsWith("file:")
                        ? Uri.parse(videoPath).getPath() : videoPath);
                if (!videoFile.exists()) {
                    throw new FtvPlayerException(FtvPlayerError.VideoLocalAccessFailedError,
                            null, videoPath);
                }
                return;
            }
        } else if (ftvVideo.type == FtvVideo.Type.OFFLINE) {
            // Offline videos need no access check here.
            return;
        }

        // Valid remote video.
        HttpURLConnection connection = null;
        // Holds any failure other than the three rethrown below, so the decision can still be
        // based on the response code.
        Exception invalidPathException = null;
        try {
            // Init connection
            connection = (HttpURLConnection) new URL(videoPath).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(RESPONSE_TIMEOUT_MS);
            connection.setReadTimeout(RESPONSE_TIMEOUT_MS);
            connection.setRequestProperty(
                    "User-Agent", UserAgentUtils.getUserAgent(mContext));

            // Get connection
            connection.connect();
            responseCode = connection.getResponseCode();
            Log.v(LOG_TAG, "Http response code: " + responseCode);

            // Check that it's a connection error (authentication/geolocation)
            if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                // The header is read only for a 403; for any other code errorType stays null.
                errorType = connection.getHeaderField(RESPONSE_HEADER_403_TYPE_ERROR_NAME);
            }

            // For a 4xx or 5xx answer, getInputStream throws, so those responses reach the generic
            // catch with responseCode and errorType already recorded.
            connection.getInputStream().close();
            connection.disconnect();
        } catch (final MalformedURLException e) {
            Log.v(LOG_TAG, VALID_VIDEO_PATH_FAILED_MSG, e);
            // Malformed URLs, timeouts and unknown hosts are thrown at once, while the finally
            // block still disconnects.
            throw new FtvPlayerException(FtvPlayerError.VideoPathMalformedError, null, e,
                    ftvVideo.value, videoPath);
        } catch (final SocketTimeoutException e) {
            Log.v(LOG_TAG, VALID_VIDEO_PATH_FAILED_MSG, e);
            throw new FtvPlayerException(FtvPlayerError.VideoAccessTimeoutError,
                    null, e, ftvVideo.value, videoPath);
        } catch (final UnknownHostException e) {
            Log.v(LOG_TAG, VALID_VIDEO_PATH_FAILED_MSG, e);
            throw new FtvPlayerException(FtvPlayerError.NetworkAccessUnresolveError,
                    null, e, ftvVideo.value, videoPath);
        } catch (final Exception e) {
            Log.v(LOG_TAG, VALID_VIDEO_PATH_FAILED_MSG, e);
            // The exception is only kept, so the error chosen below depends on the recorded
            // response code.
            invalidPathException = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Everything is good when the response code is 2xx and no exception occurred
        if (invalidPathException == null && responseCode / 100 == 2) {
            return;
        }

        // Throw appropriate exception if an error occurred
        Log.v(LOG_TAG, "ValidVideoPath failed, found a non 2xx response code: " + responseCode);
        // A 403 whose X-ErrorType is "geo" becomes a geo error that includes the user's country
        // code.
        if (responseCode == HttpURLConnection.HTTP_FORBIDDEN
                && RESPONSE_HEADER_403_TYPE_ERROR_VALUE_GEO.equalsIgnoreCase(errorType)) {
            final String countryCode = GeoWebServiceHelper.getUserCountryCode(mGeoWebService);
            throw new FtvPlayerException(FtvPlayerError.VideoSecurityGeoError,
                    new String[]{countryCode}, ftvVideo.value,
                    RESPONSE_CODE_MSG + responseCode
                            + " - XErrorType : " + errorType, videoPath);
        } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN
                && RESPONSE_HEADER_403_TYPE_ERROR_VALUE_TOKEN.equalsIgnoreCase(errorType)) {
            throw new FtvPlayerException(FtvPlayerError.VideoSecurityTokenError, null,
                    ftvVideo.value, RESPONSE_CODE_MSG + responseCode
                            + " - XErrorType : " + errorType, videoPath);
        } else if (responseCode / 100 == 4) {
            // Catches every other 4xx, including a 403 without a recognized X-ErrorType; for
            // example, 404 / 100 == 4.
            throw new FtvPlayerException(FtvPlayerError.VideoAccessPath4xxError, null,
                    ftvVideo.value, RESPONSE_CODE_MSG + responseCode, videoPath);
        } else if (responseCode / 100 == 5) {
            throw new FtvPlayerException(FtvPlayerError.VideoAccessPath5xxError, null,
                    ftvVideo.value, RESPONSE_CODE_MSG + responseCode, videoPath);
        } else if (!NetworkUtil.isConnectedNoRedirect()) {
            // Reached only for a code outside 2xx, 4xx and 5xx, such as 0 after a failed
            // connection or a 3xx, when NetworkUtil reports a failed no-redirect check.
            throw new FtvPlayerException(FtvPlayerError.NetworkAccessRedirectError, null,
                    RESPONSE_CODE_MSG + responseCode, ftvVideo.value);
        } else {
            // This last fallback keeps the saved exception as the cause together with the response
            // code and the path.
            throw new FtvPlayerException(FtvPlayerError.VideoUnknowError, null,
                    invalidPathException,
                    "Error when testing video path access.",
                    ftvVideo.value,
                    RESPONSE_CODE_MSG + responseCode, videoPath);
        }
    }
}
