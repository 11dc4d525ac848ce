package fr.telrobex.player.core.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.ExoPlaybackException;

import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.Media;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.gateway.Estat;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Sends player events through LocalBroadcastManager, with one instance per player UUID.
 * sendBroadcast stamps every intent with that UUID, so FtvPlayerBroadcastReceiver can deliver it
 * only to the matching player.
 */
public class FtvPlayerBroadcaster {

    private static final String LOG_TAG = FtvPlayerBroadcaster.class.getSimpleName();

    /**
     * PlayerState changed
     */
    public static final String ACTION_PLAYER_STATE_CHANGED = "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED";
    public static final String EXTRA_PLAYER_STATE_VALUE = "fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE";

    /**
     * .SchedulerUrl
     */
    public static final String ACTION_SCHEDULER_CONTENT_RETRIEVED = "fr.telrobex.player.ACTION_SCHEDULER_CONTENT_RETRIEVED";
    public static final String ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED = "fr.telrobex.player.ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED";
    public static final String ACTION_SCHEDULER_URL_TOKENIZED = "fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED";
    public static final String ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL = "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL";

    public static final String EXTRA_AD_PLAN_CALL_CSID = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_CSID";
    public static final String EXTRA_AD_PLAN_CALL_CAID = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_CAID";
    public static final String EXTRA_AD_PLAN_CALL_AFID = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_AFID";
    public static final String EXTRA_AD_PLAN_CALL_SFID = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_SFID";
    public static final String EXTRA_AD_PLAN_CALL_DURATION = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION";

    /**
     * .tracking
     */
    public static final String ACTION_PLAYER_ESTAT_EVENT_TRACKED = "fr.telrobex.player.ACTION_PLAYER_ESTAT_EVENT_TRACKED";
    public static final String ACTION_PLAYER_WATCHED_DURATION_UPDATED = "fr.telrobex.player.ACTION_PLAYER_WATCHED_DURATION_UPDATED";

    public static final String EXTRA_PLAYER_TRACKING_DATA = "fr.telrobex.player.EXTRA_PLAYER_TRACKING_DATA";
    public static final String EXTRA_PLAYER_TRACKING_EXTRA_DATA = "fr.telrobex.player.EXTRA_PLAYER_TRACKING_EXTRA_DATA";

    public static final String EXTRA_PLAYER_MIDROLL_TO_REQUEST = "fr.telrobex.player.EXTRA_PLAYER_MIDROLL_TO_REQUEST";
    public static final String EXTRA_PLAYER_MIDROLL_RETURNED = "fr.telrobex.player.EXTRA_PLAYER_MIDROLL_RETURNED";
    public static final String EXTRA_PLAYER_MIDROLL_CAPPING = "fr.telrobex.player.EXTRA_PLAYER_MIDROLL_CAPPING";
    public static final String EXTRA_PLAYER_WATCHED_DURATION = "fr.telrobex.player.EXTRA_PLAYER_WATCHED_DURATION";

    /**
     * .Ad click through url
     */
    public static final String ACTION_PLAYER_SHOW_AD_CLICKTHROUGH = "fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH";
    public static final String EXTRA_MEDIA_AD_CLICK_THROUGH_URL = "fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL";

    /**
     * .Media playing states
     */
    public static final String ACTION_MEDIA_STARTED = "fr.telrobex.player.ACTION_MEDIA_STARTED";
    public static final String ACTION_NEW_VIDEO_SET = "fr.telrobex.player.ACTION_NEW_VIDEO_SET";
    public static final String ACTION_MEDIA_PLAYING_STARTED = "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED";
    public static final String ACTION_MEDIA_PLAYING_COMPLETED = "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED";
    public static final String ACTION_MEDIA_POSITION_UPDATED = "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED";
    public static final String ACTION_MEDIA_IS_PAUSED = "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED";
    public static final String ACTION_MEDIA_IS_RESUMED = "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED";
    public static final String ACTION_MEDIA_IS_STOP = "fr.telrobex.player.ACTION_MEDIA_IS_STOP";

    public static final String EXTRA_MEDIA_PREROLL = "fr.telrobex.player.EXTRA_MEDIA_PREROLL";
    public static final String EXTRA_MEDIA_POSITION_SEC = "fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC";
    public static final String EXTRA_MEDIA_DURATION_SEC = "fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC";
    public static final String EXTRA_MEDIA_IS_LIVE = "fr.telrobex.player.EXTRA_MEDIA_IS_LIVE";
    public static final String EXTRA_MEDIA_UNIQUE_ID = "fr.telrobex.player.EXTRA_MEDIA_UNIQUE_ID";
    public static final String EXTRA_MEDIA_VIDEO_PATH = "fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH";
    public static final String EXTRA_MEDIA_ON_PAUSE_CAUSE_BY = "fr.telrobex.player.EXTRA_MEDIA_ON_PAUSE_CAUSE_BY";
    public static final String EXTRA_MEDIA_ON_STOP_CAUSE_BY = "fr.telrobex.player.EXTRA_MEDIA_ON_STOP_CAUSE_BY";
    public static final String EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC = "fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC";
    public static final String EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOWN = "fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOWN";
    public static final String EXTRA_MEDIA_STARTED_PLAY_WHEN_READY = "fr.telrobex.player.EXTRA_MEDIA_STARTED_PLAY_WHEN_READY";

    public static final String EXTRA_FTV_VIDEO = "fr.telrobex.player.EXTRA_FTV_VIDEO";

    /**
     * .Display mode
     */
    public static final String ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE = "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE";

    public static final String EXTRA_PLAYER_DISPLAY_MODE = "fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE";
    public static final String EXTRA_PLAYER_DISPLAY_MODE_FORCED = "fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE_FORCED";

    /**
     * .UiControll visibility
     */
    public static final String ACTION_PLAYER_UI_CONTROLL_IS_SHOWN = "fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_SHOWN";
    public static final String ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN = "fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN";

    /**
     * .Buffering
     */
    public static final String ACTION_PLAYER_BUFFERING_START = "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START";
    public static final String ACTION_PLAYER_BUFFERING_END = "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END";

    /**
     * .Video title
     */
    public static final String ACTION_PLAYER_VIDEO_TITLE_UDAPTE = "fr.telrobex.player.ACTION_PLAYER_VIDEO_TITLE_UDAPTE";
    public static final String EXTRA_PLAYER_VIDEO_TITLE = "fr.telrobex.player.EXTRA_PLAYER_VIDEO_TITLE";

    /**
     * .Background preview image url
     */
    public static final String ACTION_PLAYER_PREVIEW_UDAPTE = "fr.telrobex.player.ACTION_PLAYER_PREVIEW_UDAPTE";
    public static final String EXTRA_PLAYER_BACKGROUND_IMAGE_URL = "fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_URL";
    public static final String EXTRA_PLAYER_BACKGROUND_IMAGE_TRANSITION = "fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_TRANSITION";

    /**
     * .Error
     */
    public static final String ACTION_PLAYER_ON_ERROR = "fr.telrobex.player.ACTION_PLAYER_ON_ERROR";

    public static final String EXTRA_PLAYER_ON_ERROR_CODE = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE";
    public static final String EXTRA_PLAYER_ON_ERROR_MESSAGE = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE";
    public static final String EXTRA_PLAYER_ON_ERROR_DETAILS = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS";
    public static final String EXTRA_PLAYER_ON_ERROR_STACKTRACE = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE";
    public static final String EXTRA_PLAYER_ON_ERROR_RETRY = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_RETRY";
    public static final String EXTRA_PLAYER_ON_ERROR_EXO = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_EXO";

    /**
     * .Subtitles translate codes
     */
    public static final String ACTION_SUBTITLES_TRACK_DETECTED = "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED";
    public static final String ACTION_SUBTITLES_TRACK_SELECTED = "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED";

    public static final String EXTRA_SUBTITLES_TRACK_CODES_LIST = "fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST";
    public static final String EXTRA_SUBTITLES_TRACK_FORMAT = "fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT";

    /**
     * .Audio languages
     */
    public static final String ACTION_AUDIO_TRACK_DETECTED = "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED";
    public static final String ACTION_AUDIO_TRACK_SELECTED = "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED";

    public static final String EXTRA_AUDIO_TRACK_CODES_LIST = "fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST";
    public static final String EXTRA_AUDIO_TRACK_FORMAT = "fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT";

    /**
     * .Sprite sheet update list
     */
    public static final String ACTION_SPRITE_SHEET_LIST_UPDATED = "fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED";

    public static final String EXTRA_SPRITE_SHEET_LIST = "fr.telrobex.player.EXTRA_SPRITE_SHEET_LIST";

    /**
     * .Special event from controller button
     */
    public static final String ACTION_CONTROL_EVENT = "fr.telrobex.player.ACTION_CONTROL_EVENT";
    public static final String ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK = "fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK";

    public static final String EXTRA_CONTROL_EVENT_KEY = "fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY";

    public static final String EXTRA_PLAYER_UUID = "fr.telrobex.player.EXTRA_PLAYER_UUID";

    /**
     * .Special event for live retry
     */
    public static final String ACTION_RETRY_LIVE = "fr.telrobex.player.ACTION_RETRY_LIVE";

    private final LocalBroadcastManager mBroadcastManager;

    private final String mPlayerUUID;

    // cache instances
    private static volatile WeakHashMap<String, FtvPlayerBroadcaster> sInstances = new WeakHashMap<>();

    private FtvPlayerBroadcaster(Context context, String playerUUID) {
        // An empty UUID is refused because receivers match on it, and an intent without a matching
        // UUID is dropped by every FtvPlayerBroadcastReceiver.
        if (context == null || TextUtils.isEmpty(playerUUID)) {
            throw new IllegalArgumentException("Context and playerUUID cannot be null or empty.");
        }
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        mPlayerUUID = new String(playerUUID);
    }

    /**
     * Returns the cached instance for this UUID and creates it on the first request. The context
     * is used only then; later calls for the same UUID ignore it. Throws IllegalArgumentException
     * when a new instance is needed and the context is null or the UUID empty.
     */
    public static FtvPlayerBroadcaster getInstance(Context context, String playerUUID) {
        synchronized (FtvPlayerBroadcaster.class) {
            // sInstances is a WeakHashMap, so an entry may be cleared once nothing else strongly
            // references that UUID string. The next call then builds a new instance.
            if (!sInstances.containsKey(playerUUID)) {
                sInstances.put(playerUUID, new FtvPlayerBroadcaster(context, playerUUID));
            }
            return sInstances.get(playerUUID);
        }
    }

    /**
     * Send the player state when it is initialized
     *
     * @param state FtvPlayerState
     */
    public void sendPlayerStateInitialized(FtvPlayerState state) {
        // A null state sends nothing. This method and sendPlayerStateUpdated use the same action,
        // so receivers cannot tell an initial state from an updated one.
        if (state != null) {
            Intent intent = new Intent(ACTION_PLAYER_STATE_CHANGED);
            intent.putExtra(EXTRA_PLAYER_STATE_VALUE, state);
            sendBroadcast(intent);
        }
    }

    /**
     * Send the player state when it is updated
     *
     * @param state FtvPlayerState
     */
    public void sendPlayerStateUpdated(FtvPlayerState state) {
        if (state != null) {
            Intent intent = new Intent(ACTION_PLAYER_STATE_CHANGED);
            intent.putExtra(EXTRA_PLAYER_STATE_VALUE, state);
            sendBroadcast(intent);
        }
    }

    /**
     * Broadcast the retrieved FtvVideo
     *
     * @param ftvVideo FtvVideo
     */
    public void sendSchedulerContentRetrieved(FtvVideo ftvVideo) {
        // The broadcast is sent even for a null video, just without EXTRA_FTV_VIDEO, so receivers
        // must expect that extra to be missing. The two methods below behave the same way.
        Intent intent = new Intent(ACTION_SCHEDULER_CONTENT_RETRIEVED);
        if (ftvVideo != null) {
            intent.putExtra(EXTRA_FTV_VIDEO, ftvVideo);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast the extracted FtvVideo
     *
     * @param ftvVideo FtvVideo
     */
    public void sendSchedulerContentVideoExtracted(FtvVideo ftvVideo) {
        Intent intent = new Intent(ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED);
        if (ftvVideo != null) {
            intent.putExtra(EXTRA_FTV_VIDEO, ftvVideo);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast the tokenized FtvVideo
     *
     * @param ftvVideo FtvVideo
     */
    public void sendSchedulerUrlTokenized(FtvVideo ftvVideo) {
        Intent intent = new Intent(ACTION_SCHEDULER_URL_TOKENIZED);
        if (ftvVideo != null) {
            intent.putExtra(EXTRA_FTV_VIDEO, ftvVideo);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast the AdPlanCall to setup ad plan in the player
     *
     * @param csId
     * @param caId
     * @param afId
     * @param sfId
     * @param duration
     */
    public void sendSchedulerAdPrerollPlanCall(String csId, String caId, String afId, String sfId, int duration) {
        // All five values are stored as given, with no null or range checks.
        Intent intent = new Intent(ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL);
        intent.putExtra(EXTRA_AD_PLAN_CALL_CSID, csId);
        intent.putExtra(EXTRA_AD_PLAN_CALL_CAID, caId);
        intent.putExtra(EXTRA_AD_PLAN_CALL_AFID, afId);
        intent.putExtra(EXTRA_AD_PLAN_CALL_SFID, sfId);
        intent.putExtra(EXTRA_AD_PLAN_CALL_DURATION, duration);
        sendBroadcast(intent);
    }

    /**
     * Broadcast the estat tracking data
     *
     * @param estat        Estat
     * @param trackingData eStat tracking data String
     */
    public void sendPlayerEStatEventTracked(Estat estat, String trackingData) {
        Intent intent = new Intent(ACTION_PLAYER_ESTAT_EVENT_TRACKED);
        intent.putExtra(EXTRA_PLAYER_TRACKING_DATA, trackingData);
        intent.putExtra(EXTRA_PLAYER_TRACKING_EXTRA_DATA, estat);
        sendBroadcast(intent);
    }

    /**
     * Broadcast video watched duration and midroll counters
     *
     * @param watchedDurationInSec Watched duration in sec
     * @param midrollToRequest     Number of midroll for next request
     * @param midrollReturned      Number of midroll returned
     * @param midrollCapping       Number of midroll capping reached
     */
    public void sendPlayerWatchTimeUpdated(int watchedDurationInSec, int midrollToRequest, int midrollReturned, int midrollCapping) {
        Intent intent = new Intent(ACTION_PLAYER_WATCHED_DURATION_UPDATED);
        intent.putExtra(EXTRA_PLAYER_MIDROLL_TO_REQUEST, midrollToRequest);
        intent.putExtra(EXTRA_PLAYER_MIDROLL_RETURNED, midrollReturned);
        intent.putExtra(EXTRA_PLAYER_WATCHED_DURATION, watchedDurationInSec);
        intent.putExtra(EXTRA_PLAYER_MIDROLL_CAPPING, midrollCapping);
        sendBroadcast(intent);
    }

    /**
     * Broadcast the Ad click through url
     *
     * @param adClickThroughUrl
     */
    public void sendPlayerShowAdClickThrough(String adClickThroughUrl) {
        Intent intent = new Intent(ACTION_PLAYER_SHOW_AD_CLICKTHROUGH);
        intent.putExtra(EXTRA_MEDIA_AD_CLICK_THROUGH_URL, adClickThroughUrl);
        sendBroadcast(intent);
    }

    /**
     * Broadcast the player on error with ftvVideo which caused the error if exists
     *
     * @param ftvPlayerException
     * @param ftvVideo
     */
    public void sendPlayerOnError(FtvPlayerException ftvPlayerException, FtvVideo ftvVideo) {
        Intent intent = new Intent(ACTION_PLAYER_ON_ERROR);
        if (ftvVideo != null) {
            intent.putExtra(EXTRA_FTV_VIDEO, ftvVideo);
        }
        // ftvPlayerException must not be null because it is read unconditionally. ftvVideo is
        // optional.
        intent.putExtra(EXTRA_PLAYER_ON_ERROR_CODE, ftvPlayerException.getErrorCode());
        intent.putExtra(EXTRA_PLAYER_ON_ERROR_MESSAGE, ftvPlayerException.getMessage());
        intent.putExtra(EXTRA_PLAYER_ON_ERROR_DETAILS, ftvPlayerException.getErrorDetails());
        intent.putExtra(EXTRA_PLAYER_ON_ERROR_STACKTRACE, ftvPlayerException.getErrorStackTrace());
        intent.putExtra(EXTRA_PLAYER_ON_ERROR_RETRY, ftvPlayerException.canRetry());
        // True only when the direct cause is an ExoPlaybackException. One nested deeper in the
        // cause chain gives false.
        intent.putExtra(EXTRA_PLAYER_ON_ERROR_EXO, ftvPlayerException.getCause() instanceof ExoPlaybackException);

        sendBroadcast(intent);
        Log.w(LOG_TAG, "FtvPlayerError " + ftvPlayerException.getErrorCode() + " - " + ftvPlayerException.getMessage()
                + "\n" + ftvPlayerException.getErrorDetails() + "\n" + ftvPlayerException.getErrorStackTrace());
    }

    /**
     * Broadcast the player display mode with forced defined to false
     *
     * @param displayMode DisplayMode
     */
    public void sendPlayerOnDisplayModeChange(DisplayMode displayMode) {
        sendPlayerOnDisplayModeChange(displayMode, false);
    }

    /**
     * Broadcast the player display mode with the given forced flag
     *
     * @param displayMode DisplayMode
     * @param isForced    to defined to player it is forced or not
     */
    public void sendPlayerOnDisplayModeChange(DisplayMode displayMode, boolean isForced) {
        Intent intent = new Intent(ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE);
        intent.putExtra(EXTRA_PLAYER_DISPLAY_MODE, displayMode);
        intent.putExtra(EXTRA_PLAYER_DISPLAY_MODE_FORCED, isForced);
        sendBroadcast(intent);
    }

    /**
     * Broadcast that the player UI controls are shown
     */
    public void sendPlayerUiControllIsShown() {
        Intent intent = new Intent(ACTION_PLAYER_UI_CONTROLL_IS_SHOWN);
        sendBroadcast(intent);
    }

    /**
     * Broadcast that the player UI controls are hidden
     */
    public void sendPlayerUiControllIsHidden() {
        Intent intent = new Intent(ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN);
        sendBroadcast(intent);
    }

    /**
     * Broadcast the player main buffering start
     */
    public void sendPlayerBufferingStart() {
        sendBroadcast(new Intent(ACTION_PLAYER_BUFFERING_START));
    }

    /**
     * Broadcast the player buffering end
     */
    public void sendPlayerBufferingEnd() {
        sendBroadcast(new Intent(ACTION_PLAYER_BUFFERING_END));
    }

    /**
     * Broadcast the player video title
     *
     * @param videoTitle String
     */
    public void sendPlayerVideoTitleUpdate(String videoTitle) {
        Intent intent = new Intent(ACTION_PLAYER_VIDEO_TITLE_UDAPTE);
        intent.putExtra(EXTRA_PLAYER_VIDEO_TITLE, videoTitle);
        sendBroadcast(intent);
    }

    /**
     * Broadcast the player background image url when loading preview
     *
     * @param display        Boolean true if we should display background, false otherwise
     * @param backgroundPath Background image url
     */
    public void sendPlayerBackgroundUpdate(boolean display, String backgroundPath) {
        Intent intent = new Intent(ACTION_PLAYER_PREVIEW_UDAPTE);
        intent.putExtra(EXTRA_PLAYER_BACKGROUND_IMAGE_URL, backgroundPath);
        intent.putExtra(EXTRA_PLAYER_BACKGROUND_IMAGE_TRANSITION, display);
        sendBroadcast(intent);
    }

    /**
     * Broadcast when the media of this FtvVideo session starts
     *
     * @param ftvVideo FtvVideo
     */
    public void sendVideoStarted(FtvVideo ftvVideo) {
        // A null video sends nothing. Otherwise the media fields from ftvVideo.getMedia() are
        // added as well, and skipped if that media is null.
        if (ftvVideo != null) {
            Intent intent = new Intent(ACTION_MEDIA_STARTED);
            intent.putExtra(EXTRA_FTV_VIDEO, ftvVideo);
            putVideoExtraData(intent, ftvVideo.getMedia());
            sendBroadcast(intent);
        }
    }

    /**
     * Broadcast when a new FtvVideo of this session is set
     *
     * @param ftvVideo FtvVideo
     */
    public void sendNewVideoSet(FtvVideo ftvVideo) {
        if (ftvVideo != null) {
            Intent intent = new Intent(ACTION_NEW_VIDEO_SET);
            intent.putExtra(EXTRA_FTV_VIDEO, ftvVideo);
            sendBroadcast(intent);
        }
    }

    /**
     * Broadcast when the current media starts
     *
     * @param isPreroll Boolean defined if media is a preroll or not
     */
    public void sendVideoPlayingStarted(boolean isPreroll) {
        // Uses the same action as the Media overload below but carries only the preroll flag, with
        // no media extras and no position.
        Intent intent = new Intent(ACTION_MEDIA_PLAYING_STARTED);
        intent.putExtra(EXTRA_MEDIA_PREROLL, isPreroll);
        sendBroadcast(intent);
    }

    /**
     * Broadcast when the current media starts
     *
     * @param media       Media
     * @param play        true if should auto start, false otherwise
     * @param positionSec Current position in sec
     * @param audioTrack  Audio TrackFormat
     * @param textTrack   Text TrackFormat if exists
     */
    public void sendVideoPlayingStarted(Media media, boolean play, int positionSec, TrackFormat audioTrack, TrackFormat textTrack) {
        // A null media sends nothing. Track extras are added only when a track is given, so
        // receivers find the extra absent when there is no audio or subtitle track.
        if (media != null) {
            Intent intent = new Intent(ACTION_MEDIA_PLAYING_STARTED);
            putVideoExtraData(intent, media);
            intent.putExtra(EXTRA_MEDIA_POSITION_SEC, positionSec);
            intent.putExtra(EXTRA_MEDIA_STARTED_PLAY_WHEN_READY, play);
            if (audioTrack != null) {
                intent.putExtra(EXTRA_AUDIO_TRACK_FORMAT, audioTrack);
            }
            if (textTrack != null) {
                intent.putExtra(EXTRA_SUBTITLES_TRACK_FORMAT, textTrack);
            }
            sendBroadcast(intent);
        }
    }

    /**
     * Broadcast when the current media completed
     *
     * @param media Media
     */
    public void sendVideoPlayingCompleted(Media media) {
        if (media != null) {
            Intent intent = new Intent(ACTION_MEDIA_PLAYING_COMPLETED);
            putVideoExtraData(intent, media);
            sendBroadcast(intent);
        }
    }

    /**
     * Broadcast when the current media is paused
     *
     * @param media       Media
     * @param causeBy     the cause of pause
     * @param positionSec Position in seconds
     * @param async       true to send asynchronously, false to send synchronously
     */
    public void sendVideoIsPaused(Media media, int causeBy, int positionSec, boolean async) {
        // A null media sends nothing. With async false, the receivers run before this method
        // returns.
        if (media != null) {
            Intent intent = new Intent(ACTION_MEDIA_IS_PAUSED);
            putVideoExtraData(intent, media);
            intent.putExtra(EXTRA_MEDIA_POSITION_SEC, positionSec);
            intent.putExtra(EXTRA_MEDIA_ON_PAUSE_CAUSE_BY, causeBy);
            sendBroadcast(intent, async);
        }
    }

    /**
     * Broadcast when the current media is resumed
     *
     * @param media       Media
     * @param positionSec Position in seconds
     */
    public void sendVideoIsResumed(Media media, int positionSec) {
        if (media != null) {
            Intent intent = new Intent(ACTION_MEDIA_IS_RESUMED);
            putVideoExtraData(intent, media);
            intent.putExtra(EXTRA_MEDIA_POSITION_SEC, positionSec);
            sendBroadcast(intent);
        }
    }

    /**
     * Broadcast synchronously when the current media stopped
     *
     * @param media       Media
     * @param causeBy     the cause of the stop
     * @param positionSec Position in seconds
     */
    public void sendVideoIsStop(Media media, int causeBy, int positionSec) {
        // Unlike the other media events, this one is sent even with a null media, and always
        // synchronously. Every registered receiver has therefore handled the stop before the
        // caller continues.
        Intent intent = new Intent(ACTION_MEDIA_IS_STOP);
        if (media != null) {
            putVideoExtraData(intent, media);
        }
        intent.putExtra(EXTRA_MEDIA_POSITION_SEC, positionSec);
        intent.putExtra(EXTRA_MEDIA_ON_STOP_CAUSE_BY, causeBy);
        sendBroadcast(intent, false);
    }

    /**
     * Broadcast update media position of current FtvVideo session
     *
     * @param media      Media
     * @param positionMs Position in milliseconds
     */
    public void sendVideoPositionUpdated(Media media, int positionMs) {
        // Passes a countdown of 0, so this overload always flags the ads countdown as unknown.
        sendVideoPositionUpdated(media, positionMs, 0);
    }

    /**
     * Broadcast update media position of current FtvVideo session with ads countdown in sec if any
     *
     * @param positionMs            Position in milliseconds
     * @param adsCountdownSecToShow Countdown in sec to provide ads countdown if > 0, else countdown is flagged unknown
     */
    public void sendVideoPositionUpdated(int positionMs, int adsCountdownSecToShow) {
        // Sends no media extras, only the position and the countdown.
        sendVideoPositionUpdated(null, positionMs, adsCountdownSecToShow);
    }

    /**
     * Broadcast update media position of current FtvVideo session with ads countdown in sec if any
     *
     * @param media                 Media
     * @param positionMs            Position in milliseconds
     * @param adsCountdownSecToShow Countdown in sec to provide ads countdown if > 0, else countdown is flagged unknown
     */
    public void sendVideoPositionUpdated(Media media, int positionMs, int adsCountdownSecToShow) {
        Intent intent = new Intent(ACTION_MEDIA_POSITION_UPDATED);
        if (media != null) {
            putVideoExtraData(intent, media);
        }
        // Integer division truncates before Math.round sees the value, so 1999 ms gives 1 s and
        // 999 ms gives 0 s.
        intent.putExtra(EXTRA_MEDIA_POSITION_SEC, Math.round(positionMs / 1000L));
        // A countdown of 0 or less is sent as unknown, with no duration extra. For 5, the receiver
        // gets a duration of 5 and unknown set to false.
        if (adsCountdownSecToShow > 0) {
            intent.putExtra(EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC, adsCountdownSecToShow); // in sec
            intent.putExtra(EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOWN, false);
        } else {
            intent.putExtra(EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOWN, true);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast the selected TrackFormat for Subtitles
     *
     * @param textTrack TrackFormat
     */
    public void sendSubtitlesTrackSelected(TrackFormat textTrack) {
        Intent intent = new Intent(ACTION_SUBTITLES_TRACK_SELECTED);
        // A null track still broadcasts, but without the track format extra.
        if (textTrack != null) {
            intent.putExtra(EXTRA_SUBTITLES_TRACK_FORMAT, textTrack);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast the subtitles languages list found for this video if any
     *
     * @param textTracks ArrayList<TrackFormat>
     */
    public void sendSubtitlesTracksDetected(ArrayList<TrackFormat> textTracks) {
        Intent intent = new Intent(ACTION_SUBTITLES_TRACK_DETECTED);
        // Null and empty lists both broadcast without the list extra, so receivers see the same
        // missing extra in either case. The audio and sprite methods below follow the same rule.
        if (textTracks != null && !textTracks.isEmpty()) {
            intent.putParcelableArrayListExtra(EXTRA_SUBTITLES_TRACK_CODES_LIST, textTracks);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast the selected TrackFormat for Audio
     *
     * @param audioTrack TrackFormat
     */
    public void sendAudioTrackSelected(TrackFormat audioTrack) {
        Intent intent = new Intent(ACTION_AUDIO_TRACK_SELECTED);
        if (audioTrack != null) {
            intent.putExtra(EXTRA_AUDIO_TRACK_FORMAT, audioTrack);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast the Audio languages list found for this video if any
     *
     * @param audioTracks
     */
    public void sendAudioTracksDetected(ArrayList<TrackFormat> audioTracks) {
        Intent intent = new Intent(ACTION_AUDIO_TRACK_DETECTED);
        if (audioTracks != null && !audioTracks.isEmpty()) {
            intent.putParcelableArrayListExtra(EXTRA_AUDIO_TRACK_CODES_LIST, audioTracks);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast the sprites list to show sprites on timeline
     *
     * @param spritesList String[]
     */
    public void sendSpriteSheetUpdated(String[] spritesList) {
        Intent intent = new Intent(ACTION_SPRITE_SHEET_LIST_UPDATED);
        if (spritesList != null && spritesList.length > 0) {
            intent.putExtra(EXTRA_SPRITE_SHEET_LIST, spritesList);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast custom broadcast action, asynchronously by default
     *
     * @param action String action
     */
    public void sendCustomBroadcast(String action) {
        // Custom broadcasts default to asynchronous delivery.
        sendCustomBroadcast(action, true);
    }

    /**
     * Broadcast custom broadcast action asynchronously or synchronously
     *
     * @param action String action
     * @param async  true to send asynchronously, false to send synchronously
     */
    public void sendCustomBroadcast(String action, boolean async) {
        sendCustomBroadcast(action, null, async);
    }

    /**
     * Broadcast custom broadcast action with bundle data, asynchronously by default
     *
     * @param action String action
     * @param extras Bundle data
     */
    public void sendCustomBroadcast(String action, Bundle extras) {
        sendCustomBroadcast(action, extras, true);
    }

    /**
     * Broadcast custom broadcast action with bundle data, asynchronously or synchronously
     *
     * @param action String action
     * @param extras Bundle data
     * @param async  true to send asynchronously, false to send synchronously
     */
    public void sendCustomBroadcast(String action, Bundle extras, boolean async) {
        // The action is used as given. The UUID extra is added later in sendBroadcast, after the
        // bundle, so it overrides any UUID the bundle carries.
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent, async);
    }

    /**
     * Does nothing for a null media, so callers get no media extras in that case.
     */
    private void putVideoExtraData(Intent intent, Media media) {
        if (media != null) {
            intent.putExtra(EXTRA_MEDIA_UNIQUE_ID, media.getId());
            intent.putExtra(EXTRA_MEDIA_VIDEO_PATH, media.getUrl());
            intent.putExtra(EXTRA_MEDIA_DURATION_SEC, media.getDuration());
            intent.putExtra(EXTRA_MEDIA_IS_LIVE, media.getLive());
        }
    }

    private void sendBroadcast(Intent broadcast) {
        sendBroadcast(broadcast, true);
    }

    private void sendBroadcast(Intent broadcast, boolean async) {
        // Position updates are not logged. Every other action is logged at info level.
        if (!ACTION_MEDIA_POSITION_UPDATED.equals(broadcast.getAction())) {
            Log.i(LOG_TAG, broadcast.getAction());
        }
        // Put after all caller extras, so the sent value is always this instance's UUID.
        broadcast.putExtra(EXTRA_PLAYER_UUID, mPlayerUUID);
        if (async) {
            // LocalBroadcastManager queues asynchronous broadcasts to the main thread.
            // sendBroadcastSync runs the matching receivers on the calling thread before it
            // returns.
            mBroadcastManager.sendBroadcast(broadcast);
        } else {
            mBroadcastManager.sendBroadcastSync(broadcast);
        }
    }

    public void sendRetryLive() {
        sendBroadcast(new Intent(ACTION_RETRY_LIVE));
    }

    public void sendAdMoreInfosClicked(String clickThroughUrl) {
        Intent intent = new Intent(ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK);
        intent.putExtra(EXTRA_MEDIA_AD_CLICK_THROUGH_URL, clickThroughUrl);
        // sendBroadcast writes this extra again with the same value.
        intent.putExtra(EXTRA_PLAYER_UUID, mPlayerUUID);
        sendBroadcast(intent);
    }

    public void sendControlEvent(int keyEvent, Bundle extras) {
        Intent intent = new Intent(ACTION_CONTROL_EVENT);
        // The extras bundle below may replace this UUID, but sendBroadcast writes it again, so the
        // sent value is always mPlayerUUID.
        intent.putExtra(EXTRA_PLAYER_UUID, mPlayerUUID);
        intent.putExtra(EXTRA_CONTROL_EVENT_KEY, keyEvent);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);
    }
}
