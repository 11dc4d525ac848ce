/*
 * Builds an Estat streaming tagger for the current video and feeds it playback events. The
 * constructor reads the app label, tracking version, genre tag and package name, initialises the
 * Estat library and resolves the live and VOD serials, which fails outside PREPROD when either
 * configured serial is missing. Callers push state through the setters, then call initEStatTag,
 * which builds the tagger from content metadata when present and otherwise from the video URL. The
 * notify methods store the position and send PLAY, PAUSE or STOP; each event is also copied into a
 * gateway Estat object and broadcast. The tagger reads the position back through a weakly held
 * callback, which returns -1 for live.
 */
package fr.telrobex.player.tracking.estat;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.exception.runtime.RuntimeEStatSerialException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.util.CurrentDateUtil;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.VersionUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.mediametrie.mesure.library.android.Estat;
import fr.mediametrie.mesure.library.android.EstatStreamingTagger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Manage Estat.
 */
public class EStatManager {

    private static final String LOG_TAG = EStatManager.class.getSimpleName();

    /**
     * Joins media-name parts with no spaces; the spaced variants below only format the broadcast
     * summary.
     */
    private static final String DASH = "-";
    public static final String DASH_SPACES = " - ";
    private static final String COLON = " : ";
    private static final String SLASH = " / ";
    /**
     * A float factor makes the volume division floating-point, so a partial volume does not
     * truncate to 0 before scaling.
     */
    public static final float PERCENTAGE_RATIO = 100.f;

    // Application default values.
    private static final String ESTAT_DEFAULT_SERIAL_LIVE = "YOUR_ESTAT_SERIAL";
    /**
     * Both serials are used only when the configured environment is PREPROD.
     */
    private static final String ESTAT_DEFAULT_SERIAL_VOD = "YOUR_ESTAT_SERIAL";

    /**
     * Genre fallbacks used when the configuration gives no genre; the choice depends on tablet
     * detection.
     */
    private static final String ESTAT_TAG_GENDER_TABLET_VALUE = "app tabandroid";
    private static final String ESTAT_TAG_GENDER_MOBILE_VALUE = "app mobandroid";

    /**
     * A fixed US locale keeps the date inside media names independent of the device locale.
     */
    private static final SimpleDateFormat DIFFUSION_DATA_FORMAT = new SimpleDateFormat(
            "dd/MM/yyyy", Locale.US);

    private final Context mContext;

    private FtvVideo mFtvVideo;
    private boolean mIsPlayingLiveVideo = false;
    private String mVideoUrl;
    /**
     * Null until initEStatTag builds it; while it is null, events are dropped silently.
     */
    private EstatStreamingTagger mEstatStreamingTagger;

    // Current playing video position in seconds.
    int mCurrentPositionSec = 0;
    // Media duration in seconds.
    private int mMediaDurationSec = 0;

    // Volume
    private final AudioManager mAudioManager;

    private final String mVideoProvider;
    private final String mDeviceGenderTag;
    private final String mAppName;
    private final String mAppVersion;
    /**
     * Both serials are filled once by initSerials at construction and chosen by the live flag.
     */
    private String mSerialLive;
    private String mSerialVod;
    /**
     * When non-null, initEStatTag uses the content-based path instead of the URL path.
     */
    private InfoOeuvre mInfoOeuvre;
    private final FtvPlayerAttrs mFtvPlayerAttrs;

    /**
     * Construct the Estat Tagger.
     * @param context Context.
     */
    protected EStatManager(Context context, FtvPlayerAttrs ftvPlayerAttrs) {
        mContext = context;
        // Used on every event to sample the music-stream volume.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mFtvPlayerAttrs = ftvPlayerAttrs;
        // Get App Name
        mAppName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();

        // Get App Version
        mAppVersion = VersionUtil.getTrackingVersionAppAndLib(mContext);

        // Get Device Gender Tag.
        if (!TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().getEstatGender())) {
            // A configured genre wins over device detection.
            mDeviceGenderTag = FtvPlayerConfiguration.getInstance().getEstatGender();
        } else {
            mDeviceGenderTag = DeviceUtil.isTabletDevice(mContext) ? ESTAT_TAG_GENDER_TABLET_VALUE : ESTAT_TAG_GENDER_MOBILE_VALUE;
        }

        // Get Video Provider Name (could be app package name).
        mVideoProvider = mContext.getPackageName();

        // Initialize Streaming eStat.
        Estat.init(mContext);
        // Library logging follows the player configuration flag.
        Estat.setLog(FtvPlayerConfiguration.getInstance().isLogEStatEnabled());

        // Initialize Serials Data.
        initSerials();
    }

    /**
     * Set current position in second.
     *
     * @param positionSec Current player position in second.
     */
    protected void setCurrentPositionSec(int positionSec) {
        // Stored value is what the position callback hands to the library for non-live playback.
        mCurrentPositionSec = positionSec;
    }

    /**
     * Set Media total duration in second.
     *
     * @param durationSec Media total duration in second.
     */
    protected void setMediaDurationSec(int durationSec) {
        // Read only when the tagger is built, and only for non-live, so it must be set before
        // initEStatTag.
        mMediaDurationSec = durationSec;
    }

    /**
     * Set media content.
     *
     * @param ftvVideo Edgar content.
     */
    protected void setRetrievedContent(FtvVideo ftvVideo) {
        mFtvVideo = ftvVideo;
        // ftvVideo must be non-null; caching its InfoOeuvre switches initEStatTag to the content
        // path.
        mInfoOeuvre = ftvVideo.getInfoOeuvre();
    }

    /**
     * Set Is playing live video.
     *
     * @param isPlayingLiveVideo Is playing live video.
     */
    protected void setIsPlayingLiveVideo(boolean isPlayingLiveVideo) {
        mIsPlayingLiveVideo = isPlayingLiveVideo;
    }

    /**
     * Set video Url.
     *
     * @param videoUrl Video Url
     */
    protected void setVideoUrl(FtvVideo videoUrl) {
        mFtvVideo = videoUrl;
        // Replaces any content set earlier; the video's value string becomes the URL used by the
        // fallback path.
        mVideoUrl = videoUrl.value;
    }

    /**
     * Reset EStat Manager with default values.
     */
    protected void reset() {
        // Clears per-video state only; the existing tagger is kept, so events keep going to it
        // until initEStatTag rebuilds it.
        mFtvVideo = null;
        mInfoOeuvre = null;
        mIsPlayingLiveVideo = false;
        mVideoUrl = null;
        mCurrentPositionSec = 0;
        mMediaDurationSec = 0;
    }

    /**
     * Initialize EStat Tagger with available data.
     */
    protected void initEStatTag() {
        // Content metadata takes priority over the URL; with neither, nothing is built and any
        // earlier tagger stays in use.
        if (mInfoOeuvre != null) {
            initEStatTag(mFtvVideo);
        } else if (!TextUtils.isEmpty(mVideoUrl)) {
            initEStatTag(mFtvVideo, mVideoUrl);
        }
    }

    /**
     * Initialize EStat Tagger from video data.
     *
     * @param ftvVideo Video data.
     */
    private void initEStatTag(FtvVideo ftvVideo) {
        // Checked again because mFtvVideo may have been replaced by setVideoUrl after
        // setRetrievedContent.
        if (ftvVideo != null && ftvVideo.getInfoOeuvre() != null) {
            InfoOeuvre infoOeuvre = ftvVideo.getInfoOeuvre();
            // VOD or LIVE.
            final String serial = infoOeuvre.getSerial() != null ? infoOeuvre.getSerial() : (mIsPlayingLiveVideo ? mSerialLive : mSerialVod);

            // The timestamp is taken as seconds and multiplied by 1000 for Date's milliseconds;
            // for example, 1000 becomes 1,000,000 ms. A zero timestamp falls back to the app's
            // current date.
            final Date diffusionDate = ftvVideo.getInfoOeuvre().getTimestamp() != 0 ? new Date(ftvVideo.getInfoOeuvre().getTimestamp() * 1000) : CurrentDateUtil.getCurrentDate(mContext);

            // MediaName
            final String mediaName = (TextUtils.isEmpty(ftvVideo.getTitle()) ? ftvVideo.getInfoOeuvre().getTitle() : ftvVideo.getTitle())
                    + DASH + DIFFUSION_DATA_FORMAT.format(diffusionDate)
                    + DASH + ftvVideo.getInfoOeuvre().getId();

            Log.v(LOG_TAG, "MediaName: " + mediaName);
            final int volume = getVolumeAsPercentValue();
            String mediaUrl = "";
            // Stays an empty string when the video carries no media object.
            if (ftvVideo.getMedia() != null) {
                mediaUrl = ftvVideo.getMedia().getUrl();
            }
            final EstatStreamingTagger.StreamingType streamingType = mIsPlayingLiveVideo ? EstatStreamingTagger.StreamingType.LIVE : EstatStreamingTagger.StreamingType.REPLAY;

            EstatStreamingTagger.StreamingConfig advancedConfig = new EstatStreamingTagger.StreamingConfig();
            // Each content field overrides its device or app default; the custom-data default
            // looks like AppName:version.
            advancedConfig.setMediaGenre(infoOeuvre.getStreamGenre() != null ? infoOeuvre.getStreamGenre(): mDeviceGenderTag);
            advancedConfig.setMediaProvider(infoOeuvre.getDom() != null ? infoOeuvre.getDom() : mVideoProvider);
            advancedConfig.setCustomData(infoOeuvre.getCrmID() != null ? infoOeuvre.getCrmID() : mAppName + ":" + mAppVersion);

            // Level 1
            String level1 = ftvVideo.getInfoOeuvre().getLevel1();
            // Empty levels are not set, leaving the config's own value in place.
            if (!TextUtils.isEmpty(level1)) {
                advancedConfig.setLevel1(level1);
            }

            // Level 2
            String level2 = ftvVideo.getInfoOeuvre().getLevel2();
            if (!TextUtils.isEmpty(level2)) {
                advancedConfig.setLevel2(level2);
            }

            // Level 3
            String level3 = ftvVideo.getInfoOeuvre().getLevel3();
            if (!TextUtils.isEmpty(level3)) {
                advancedConfig.setLevel3(level3);
            }

            // Level 4
            String level4 = "";
            // Level 4 is always set: the content value, else direct for live, else an empty
            // string.
            if (infoOeuvre.getLevel4() != null) {
                level4 = infoOeuvre.getLevel4();
            }
            else if (mIsPlayingLiveVideo) {
                level4 = "direct";
            }
            advancedConfig.setLevel4(level4);

            // Level 5: from PlayerAttrs first (if defined)
            if (mFtvPlayerAttrs != null && !TextUtils.isEmpty(mFtvPlayerAttrs.eStatLevel5)) {
                advancedConfig.setLevel5(mFtvPlayerAttrs.eStatLevel5);
            } else if (!TextUtils.isEmpty(ftvVideo.getInfoOeuvre().getLevel5())) {
                advancedConfig.setLevel5(ftvVideo.getInfoOeuvre().getLevel5());
            }

            // Create Streaming Tagger
            mEstatStreamingTagger = Estat.getStreaming(serial, // String serial
                    infoOeuvre.getStreamName() != null ? infoOeuvre.getStreamName() : mediaName, // String mediaName
                    volume, // int volume
                    mediaUrl, // String mediaUrl (nullable)
                    !mIsPlayingLiveVideo ? mMediaDurationSec : 0, // int mediaDuration (nullable)
                    streamingType, // StreamingType type
                    new EstatPositionCallback(this), // PositionCallback callback
                    advancedConfig); // Advanced configuration
            // Diff mode falls back to LIVE or TVOD, channel to a dash, and content id to a dash
            // for live or a missing id.
            mEstatStreamingTagger.setMediaDiffMode(infoOeuvre.getMediaDiffMode() != null ? infoOeuvre.getMediaDiffMode() : mIsPlayingLiveVideo ? "LIVE" : "TVOD");
            mEstatStreamingTagger.setMediaChannel(infoOeuvre.getMediaChannel() != null ? infoOeuvre.getMediaChannel() : DASH);
            if (infoOeuvre.getMediaContentId() != null) {
                mEstatStreamingTagger.setMediaContentId(infoOeuvre.getMediaContentId());
            }
            else if (mIsPlayingLiveVideo || TextUtils.isEmpty(infoOeuvre.getId())) {
                mEstatStreamingTagger.setMediaContentId(DASH);
            } else {
                // MediaContent
                mEstatStreamingTagger.setMediaContentId(ftvVideo.getInfoOeuvre().getId());
            }

            // Runs after the tagger exists because the new levels are set on the tagger, not on
            // the config.
            completeNewLevels(mEstatStreamingTagger, infoOeuvre, mFtvPlayerAttrs);

            Log.v(LOG_TAG, "Init EStatTag from content done (live:"
                    + mIsPlayingLiveVideo + "). VideoName: " + mEstatStreamingTagger.getMediaName());
        }
    }

    /**
     * Copies new levels 1 to 11 from content metadata. Level 7 falls back to the player
     * attributes' level-5 value, and level 9 always comes from the helper. An exception is logged,
     * so the levels after the failing setter stay unset while tagger creation still counts as
     * done.
     */
    private static void completeNewLevels(EstatStreamingTagger tagger, InfoOeuvre op,
                                          FtvPlayerAttrs ftvPlayerAttrs) {
        try {
            tagger.setNewLevel1(op.getNewLevel1());
            tagger.setNewLevel2(op.getNewLevel2());
            tagger.setNewLevel3(op.getNewLevel3());
            tagger.setNewLevel4(op.getNewLevel4());
            tagger.setNewLevel5(op.getNewLevel5());
            tagger.setNewLevel6(op.getNewLevel6());
            tagger.setNewLevel7(op.getNewLevel7() != null ? op.getNewLevel7() : EStatLevelValueHelper.getInfo7(ftvPlayerAttrs));
            tagger.setNewLevel8(op.getNewLevel8());
            tagger.setNewLevel9(EStatLevelValueHelper.getInfo9(ftvPlayerAttrs));
            tagger.setNewLevel10(op.getNewLevel10());
            tagger.setNewLevel11(op.getNewLevel11());
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when completing new level.", e);
        }
    }

    /**
     * Initialize EStat Tagger from URL.
     *
     * @param videoPath Video URL.
     */
    private void initEStatTag(FtvVideo ftvVideo, final String videoPath) {
        // VOD or LIVE.
        final String serial = mIsPlayingLiveVideo ? mSerialLive : mSerialVod;

        // MediaName
        final String mediaName = (TextUtils.isEmpty(ftvVideo.getTitle()) ? "" : ftvVideo.getTitle() + DASH)
                + videoPath + DASH + DIFFUSION_DATA_FORMAT.format(CurrentDateUtil.getCurrentDate(mContext));

        Log.v(LOG_TAG, "MediaName: " + mediaName);

        final int volume = getVolumeAsPercentValue();
        // Type
        final EstatStreamingTagger.StreamingType streamingType = mIsPlayingLiveVideo ? EstatStreamingTagger.StreamingType.LIVE : EstatStreamingTagger.StreamingType.REPLAY;

        // Advanced conf
        EstatStreamingTagger.StreamingConfig advancedConfig = new EstatStreamingTagger.StreamingConfig();
        // Only app-level defaults are used here, because no content metadata is available.
        advancedConfig.setMediaGenre(mDeviceGenderTag);
        advancedConfig.setMediaProvider(mVideoProvider);
        advancedConfig.setCustomData(mAppName + ":" + mAppVersion);

        // Level 1
        advancedConfig.setLevel1(EStatLevelValueHelper.CHAINE_DEFAULT_VALUE);

        // Level 3
        String category = FtvPlayerConfiguration.getInstance().getDefaultVideoCategory();
        advancedConfig.setLevel3(category);

        // Level 4
        if (mIsPlayingLiveVideo) {
            String direct = "direct";
            advancedConfig.setLevel4(direct);
        }

        // The callback holds the manager weakly, so the library can query the position without
        // keeping this manager alive.
        EstatPositionCallback callback = new EstatPositionCallback(this);

        // Create Streaming Tagger
        mEstatStreamingTagger = Estat.getStreaming(serial, // String serial
                mediaName, // String mediaName
                volume, // int volume
                videoPath, // String mediaUrl (nullable)
                !mIsPlayingLiveVideo ? mMediaDurationSec : 0, // int mediaDuration (nullable)
                streamingType, // StreamingType type
                callback, // PositionCallback callback
                advancedConfig); // Advanced configuration

        // Channel and content id are always a dash on this path.
        mEstatStreamingTagger.setMediaDiffMode(mIsPlayingLiveVideo ? "Live" : "TVOD");
        mEstatStreamingTagger.setMediaChannel(DASH);
        mEstatStreamingTagger.setMediaContentId(DASH);

        Log.v(LOG_TAG, "Init EStatTag from videoPath (live:"
                + mIsPlayingLiveVideo + "). VideoName: " + mEstatStreamingTagger.getMediaName());
    }

    /**
     * Notify new video playing.
     *
     * @param positionInMs Video position.
     */
    protected void notifyNewVideoPlaying(int... positionInMs) {
        // Only the first varargs value is used; with none, the stored position is unchanged. For
        // live, -1 is stored instead.
        if (positionInMs != null && positionInMs.length > 0) {
            Log.v(LOG_TAG, "Notify New Video Playing at " + positionInMs[0]);
            setCurrentPositionSec(mIsPlayingLiveVideo ? -1 : positionInMs[0]);
        } else {
            Log.v(LOG_TAG, "Notify New Video Playing.");
        }

        // A new video and resumed playback both report PLAY.
        notifyEStatEvent(EstatStreamingTagger.StreamingEvent.PLAY);
    }

    /**
     * Notify is playing video.
     *
     * @param positionInMs Video position.
     */
    protected void notifyPlaying(int... positionInMs) {
        if (positionInMs != null && positionInMs.length > 0) {
            Log.v(LOG_TAG, "Notify Playing at " + positionInMs[0]);
            setCurrentPositionSec(mIsPlayingLiveVideo ? -1 : positionInMs[0]);
        } else {
            Log.v(LOG_TAG, "Notify Playing.");
        }

        notifyEStatEvent(EstatStreamingTagger.StreamingEvent.PLAY);
    }

    /**
     * Notify Paused video.
     *
     * @param positionInMs Video position.
     */
    protected void notifyPaused(int... positionInMs) {
        if (positionInMs != null && positionInMs.length > 0) {
            Log.v(LOG_TAG, "Notify Paused at " + positionInMs[0]);
            setCurrentPositionSec(mIsPlayingLiveVideo ? -1 : positionInMs[0]);
        } else {
            Log.v(LOG_TAG, "Notify Paused.");
        }

        // Pause reports PAUSE with the same position handling as the play notifications.
        notifyEStatEvent(EstatStreamingTagger.StreamingEvent.PAUSE);
    }

    /**
     * Notify Stopped video.
     *
     * @param positionInMs Video position.
     */
    protected void notifyStopped(int... positionInMs) {
        if (positionInMs != null && positionInMs.length > 0) {
            Log.v(LOG_TAG, "Notify Stopped at " + positionInMs[0]);
            setCurrentPositionSec(mIsPlayingLiveVideo ? -1 : positionInMs[0]);
        } else {
            Log.v(LOG_TAG, "Notify Stopped.");
        }

        // Stop reports STOP; the tagger is kept, so a later notification can still report to it.
        notifyEStatEvent(EstatStreamingTagger.StreamingEvent.STOP);
    }

    /**
     * Notify EStat Event with player position.
     *
     * @param event EStat Event.
     */
    private void notifyEStatEvent(EstatStreamingTagger.StreamingEvent event) {
        // Without a tagger, neither the library event nor the broadcast happens.
        if (mEstatStreamingTagger != null) {

            // Volume is resampled before each event so the library sees the current level.
            mEstatStreamingTagger.setMediaVolume(getVolumeAsPercentValue());

            Log.v(LOG_TAG, "Notify " + event + " (volume:"
                    + mEstatStreamingTagger.getMediaVolume() + ")");

            // The library event goes out before the broadcast, so a broadcast failure cannot stop
            // it.
            mEstatStreamingTagger.notifyEvent(event);
            try {
                // Mirrors the tagger's current state into the gateway model so listeners get the
                // same fields sent to the library.
                fr.telrobex.player.webservice.model.gateway.Estat estat = new fr.telrobex.player.webservice.model.gateway.Estat();
                estat.setCrmID(mEstatStreamingTagger.getCustomData());
                estat.setDom(mEstatStreamingTagger.getMediaProvider());
                estat.setMediaChannel(mEstatStreamingTagger.getMediaChannel());
                estat.setMediaContentId(mEstatStreamingTagger.getMediaContentId());
                estat.setMediaDiffMode(mEstatStreamingTagger.getMediaDiffMode());
                estat.setSerial(mEstatStreamingTagger.getSerial());
                estat.setStreamGenre(mEstatStreamingTagger.getMediaGenre());
                estat.setStreamName(mEstatStreamingTagger.getMediaName());
                estat.setLevel1(mEstatStreamingTagger.getLevel1());
                estat.setLevel2(mEstatStreamingTagger.getLevel2());
                estat.setLevel3(mEstatStreamingTagger.getLevel3());
                estat.setLevel4(mEstatStreamingTagger.getLevel4());
                estat.setLevel5(mEstatStreamingTagger.getLevel5());
                estat.setNewLevel1(mEstatStreamingTagger.getNewLevel1());
                estat.setNewLevel2(mEstatStreamingTagger.getNewLevel2());
                estat.setNewLevel3(mEstatStreamingTagger.getNewLevel3());
                estat.setNewLevel4(mEstatStreamingTagger.getNewLevel4());
                estat.setNewLevel5(mEstatStreamingTagger.getNewLevel5());
                estat.setNewLevel6(mEstatStreamingTagger.getNewLevel6());
                estat.setNewLevel7(mEstatStreamingTagger.getNewLevel7());
                estat.setNewLevel8(mEstatStreamingTagger.getNewLevel8());
                estat.setNewLevel9(mEstatStreamingTagger.getNewLevel9());
                estat.setNewLevel10(mEstatStreamingTagger.getNewLevel10());
                estat.setNewLevel11(mEstatStreamingTagger.getNewLevel11());

                // Targets the broadcaster for this player's UUID; the summary reads EVENT -  -
                // name / diffMode : channel : contentId / level1 - ... - level5.
                FtvPlayerBroadcaster.getInstance(mContext, mFtvPlayerAttrs.playerUUID)
                        .sendPlayerEStatEventTracked(estat, event + DASH_SPACES + DASH_SPACES + mEstatStreamingTagger.getMediaName() +
                                SLASH + mEstatStreamingTagger.getMediaDiffMode() + COLON +
                                mEstatStreamingTagger.getMediaChannel() + COLON + mEstatStreamingTagger.getMediaContentId() + SLASH +
                                mEstatStreamingTagger.getLevel1() + DASH_SPACES +
                                mEstatStreamingTagger.getLevel2() + DASH_SPACES +
                                mEstatStreamingTagger.getLevel3() + DASH_SPACES +
                                mEstatStreamingTagger.getLevel4() + DASH_SPACES +
                                mEstatStreamingTagger.getLevel5());

            } catch (Exception e) {
                // Any exception while building or sending the broadcast is logged without its
                // stack trace and then ignored.
                Log.w(LOG_TAG, "Error when sending broadcast Estat tracking event");
            }
        }
    }

    /**
     * Get absolute volume in percentage.
     * @return maximum being 100.
     */
    private int getVolumeAsPercentValue(){
        // Scales the music-stream volume to 0..100 and truncates; for example, 7 of 15 gives
        // 100*7/15 = 46.67, which becomes 46.
        return (int) (PERCENTAGE_RATIO *
                mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Initialized the 2 serials depending of LIVE and VOD tracking.<br/>
     * If {@link FtvPlayerConfiguration}'s environment is set to PREPROD, do not check for values correctness
     * and init serials with default values.
     */
    private void initSerials() {
        Log.v(LOG_TAG, "Init Serials VOD and LIVE for EStat Tag Data.");
        // PREPROD skips the configuration check and uses the class defaults for both serials.
        if (FtvPlayerConfiguration.getInstance().getEnvironment() == FtvPlayerConfiguration.Environment.PREPROD) {
            // Init serials
            mSerialLive = ESTAT_DEFAULT_SERIAL_LIVE;
            mSerialVod = ESTAT_DEFAULT_SERIAL_VOD;
        } else {
            // Check init info
            if (TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().getEstatSerialLive()) || TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().getEstatSerialVod())) {
                // Thrown from the constructor, so the manager cannot be created outside PREPROD
                // unless both serials are set.
                throw new RuntimeEStatSerialException();
            }

            // Init serials
            mSerialLive = FtvPlayerConfiguration.getInstance().getEstatSerialLive();
            mSerialVod = FtvPlayerConfiguration.getInstance().getEstatSerialVod();
        }
    }

    /**
     * Position source for the library; the weak reference lets the manager be collected while the
     * tagger still holds the callback.
     */
    private static class EstatPositionCallback implements EstatStreamingTagger.PositionCallback {
        private final WeakReference<EStatManager> mEstatManagerRef;

        EstatPositionCallback(EStatManager estatManager) {
            mEstatManagerRef = new WeakReference<>(estatManager);
        }

        @Override
        public int getPosition() {
            if (mEstatManagerRef.get() == null) {
                // Reports 0 once the manager has been collected.
                return 0;
            }
            // Live always reports -1; otherwise the last stored position in seconds is returned.
            return mEstatManagerRef.get().mIsPlayingLiveVideo ? -1 : mEstatManagerRef.get().mCurrentPositionSec;
        }
    }

}
