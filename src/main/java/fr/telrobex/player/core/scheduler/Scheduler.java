/*
 * Prepares one FtvVideo on a background thread and reports the outcome through SchedulerCallback.
 * When the video has no media or has expired, doInBackground runs a fixed pipeline: look up the
 * user's country, retrieve content, tokenize the media URL, check that URL is reachable, refresh
 * the expiry, optionally broadcast the ad preroll plan, and run offline preparation. A success
 * reaches onPrepared through onPostExecute. Any failure is stored in mErrorFtvVideo and
 * mException, and the task cancels itself, so onCancelled reports it through onError unless
 * release() has set mReleased first.
 */
package fr.telrobex.player.core.scheduler;

import android.content.Context;
import android.os.AsyncTask;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.service.geo.GeoWebService;
import fr.telrobex.player.webservice.service.geo.GeoWebServiceHelper;
import fr.telrobex.player.webservice.service.token.TokenLiveUnifiedWebService;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Scheduler.
 */
public class Scheduler extends AsyncTask<FtvVideo, Void, FtvVideo> {

    /**
     * Log Tag.
     */
    private static final String LOG_TAG = Scheduler.class.getSimpleName();

    /**
     * Attributes.
     */
    private FtvPlayerAttrs mAttributes;
    /**
     * Sends the ad preroll plan broadcast and is also handed to ContentRetriever and
     * VideoPathTokenizer.
     */
    private FtvPlayerBroadcaster mBroadcaster;
    private SchedulerCallback mCallback;

    /**
     * Content retriever.
     */
    private final ContentRetriever mContentRetriever;

    /**
     * GeoWebService.
     */
    private final GeoWebService mGeoWebService;

    /**
     * Video path tokenizer.
     */
    private final VideoPathTokenizer mVideoPathTokenizer;

    /**
     * Video path valider.
     */
    private final VideoPathValider mVideoPathValider;

    /**
     * Error.
     */
    private FtvVideo mErrorFtvVideo;
    /**
     * Set together with mErrorFtvVideo on the worker thread in doInBackground and read on the main
     * thread in onCancelled.
     */
    private FtvPlayerException mException;

    /**
     * Cancel from release ?
     */
    private boolean mReleased;

    /**
     * The context is held weakly here and read back only for offline preparation, where a cleared
     * reference becomes an error.
     */
    private WeakReference<Context> mContextReference;

    /**
     * Constructor.
     */
    public Scheduler(final Context context, final FtvPlayerAttrs pAttributes,
                     final FtvPlayerBroadcaster pBroadcaster, final SchedulerCallback callback) {
        // One environment value from the configuration singleton is shared by the geo service and
        // the content retriever.
        final FtvPlayerConfiguration.Environment environment = FtvPlayerConfiguration.getInstance().getEnvironment();
        final TokenLiveUnifiedWebService tokenLiveUnifiedWebService = new TokenLiveUnifiedWebService.Builder().getService(context);

        // Prepare service instances.
        mContextReference = new WeakReference<>(context);
        // The same GeoWebService instance is used for the country lookup before retrieval and by
        // VideoPathValider when it builds a geo error.
        mGeoWebService = new GeoWebService.Builder().getService(context, environment);
        mContentRetriever = new ContentRetriever(context, pBroadcaster, environment);
        mVideoPathTokenizer = new VideoPathTokenizer(pBroadcaster,
                tokenLiveUnifiedWebService);
        mVideoPathValider = new VideoPathValider(mGeoWebService, context);

        // Attributes.
        this.mAttributes = pAttributes;
        this.mBroadcaster = pBroadcaster;
        this.mCallback = callback;
    }

    /**
     * Kill the scheduler instance.
     */
    public void release() {
        // The flag is set before cancelling so that onCancelled sees it and does not report the
        // cancellation as an error.
        mReleased = true;
        cancel(true);
    }

    @Override
    protected FtvVideo doInBackground(FtvVideo... params) {
        // Declared outside the try so the catch blocks can record which video failed; it stays
        // null if reading params[0] throws, for example with an empty array.
        FtvVideo ftvVideo = null;
        try {
            // Parameters.
            ftvVideo = params[0];

            Log.v(LOG_TAG, "Scheduler prepare: " + ftvVideo);
            // A video that already has media and has not expired skips the whole pipeline and is
            // returned unchanged; valid() below reads the URL that tokenize() may have just
            // rewritten.
            if (ftvVideo.getMedia() == null || ftvVideo.isExpired()) {

                // Get user country code.
                final String countryCode = GeoWebServiceHelper
                        .getUserCountryCode(mGeoWebService);

                // Retrieve content.
                mContentRetriever.retrieve(ftvVideo, countryCode);

                // Tokenize path.
                mVideoPathTokenizer.tokenize(ftvVideo);

                // Valid path.
                mVideoPathValider.valid(ftvVideo);
                // Reached only when retrieval, tokenizing and validation all returned without
                // throwing.
                ftvVideo.refreshExpirationTime();
                // if config allow ads
                if (mAttributes.isAdsEnabled()) {
                    // Stays 0 when the video has no info oeuvre.
                    int duration = 0;
                    if(ftvVideo.getInfoOeuvre() != null) {
                        duration = ftvVideo.getInfoOeuvre().getRealDuration();
                    }
                    // playlist item
                    if(ftvVideo.getInfoOeuvre() !=null) {
                        // Null ids become empty strings, so the broadcaster never receives null;
                        // without an info oeuvre nothing is broadcast even when ads are enabled.
                        String  caid  = ftvVideo.getInfoOeuvre().getCaid() != null ? ftvVideo.getInfoOeuvre().getCaid() : "";
                        String csid  = ftvVideo.getInfoOeuvre().getCsid() != null ? ftvVideo.getInfoOeuvre().getCsid() : "";
                        String afid = ftvVideo.getInfoOeuvre().getAfid() != null ? ftvVideo.getInfoOeuvre().getAfid() : "";
                        String sfid = ftvVideo.getInfoOeuvre().getSfid() != null ? ftvVideo.getInfoOeuvre().getSfid() : "";
                        mBroadcaster.sendSchedulerAdPrerollPlanCall(csid, caid, afid, sfid, duration);
                    }
                }


                // Special preparation for offline video.
                try {
                    // A failure here is logged and then reported as an error.
                    // The context is held weakly, so get() can yield null.
                    if (ftvVideo.type == FtvVideo.Type.OFFLINE) {
                        Log.v(LOG_TAG, "prepareAsync ftvVideo is detect as offline, "
                                + "call on prepare method (start local server).");
                        final Context context = mContextReference.get();
                        if (context == null) {
                            // This IllegalStateException is not an FtvPlayerException, so the
                            // outer handler wraps it as UnknowError.
                            throw new IllegalStateException("Context is no longer available.");
                        }
                        ((FtvVideoOffline) ftvVideo).onPrepare(context);
                    }
                } catch (final Exception e) {
                    Log.w(LOG_TAG, "Error when trying to prepare offline video item.", e);
                    // Rethrown so that the outer catch blocks record the video and the error, then
                    // cancel the task.
                    throw e;
                }
            }
            // Returned whether or not the preparation pipeline ran.
            return ftvVideo;
        } catch (final FtvPlayerException e) {
            mErrorFtvVideo = ftvVideo;
            mException = e;
            // cancel(false) does not interrupt the thread; it makes AsyncTask call onCancelled
            // instead of onPostExecute, which is how errors reach the callback.
            cancel(false);
        } catch (final Exception e) {
            String errorMsg = "Unidentified error when preparing "
                           + "playlistItem : ";
            if (ftvVideo != null) {
                mErrorFtvVideo = ftvVideo;
                errorMsg += ftvVideo.toString();
            } else {
                errorMsg += "unknown ftvVideo";
            }
            // Any other failure is wrapped as UnknowError, with a message such as "Unidentified
            // error when preparing playlistItem : " followed by the video's toString.
            mException = new FtvPlayerException(FtvPlayerError.UnknowError,
                    null, e, errorMsg);
            cancel(false);
        }
        // Reached only after a failure has cancelled the task, so onPostExecute never receives
        // this null.
        return null;
    }

    @Override
    protected void onPostExecute(final FtvVideo result) {
        // Runs only when the task was not cancelled, so result is the non-null video returned from
        // doInBackground.
        Log.v(LOG_TAG, "video " + result + " is now prepared (expire at "
                + new Date(result.getGlobalExpirationTimeMs()) + ").");
        mCallback.onPrepared(result);
    }

    @Override
    protected void onCancelled() {
        // No error is reported after release(), or when the failure happened before a video was
        // recorded, for example when params[0] could not be read.
        if (mErrorFtvVideo != null && !mReleased) {
            Log.v(LOG_TAG, "Prepare  video " + mErrorFtvVideo + " canceled: ", mException);
            mCallback.onError(mErrorFtvVideo, mException);
        }
    }

    /**
     * Scheduler callback.
     */
    public interface SchedulerCallback {
        /**
         * onPrepared.
         *
         * @param ftvVideo ftvVideo.
         */
        void onPrepared(FtvVideo ftvVideo);

        /**
         * onError.
         *
         * @param ftvVideo  ftvVideo.
         * @param exception exception.
         */
        void onError(FtvVideo ftvVideo, FtvPlayerException exception);
    }
}
