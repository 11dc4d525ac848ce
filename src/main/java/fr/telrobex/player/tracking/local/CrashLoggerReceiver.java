/*
 * Mirrors player lifecycle broadcasts into string key/value pairs passed to an
 * OnCrashLoggerListener. A media-started broadcast first blanks every key, then records the player
 * version, the state, and the video origin and URL. Later broadcasts update only the state key or
 * the error-details key. Key names come from the Data enum and state values from PlayerState.
 * Without a listener, broadcasts are ignored, and any exception during handling is logged as a
 * warning and swallowed.
 */
package fr.telrobex.player.tracking.local;

import android.content.Context;
import android.content.Intent;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.util.logger.Log;

/**
 * Class to capture some events and notifies to given {@link OnCrashLoggerListener}.
 *
 */
public class CrashLoggerReceiver extends FtvPlayerBroadcastReceiver {

    private static final String LOG_TAG = CrashLoggerReceiver.class.getSimpleName();

    /**
     * May be null. Every use is guarded, so a receiver built without a listener does nothing.
     */
    private final OnCrashLoggerListener mOnCrashLoggerListener;

    public CrashLoggerReceiver(Context context, String playerUUID, OnCrashLoggerListener onCrashLoggerListener) {
        super(context, playerUUID);
        mOnCrashLoggerListener = onCrashLoggerListener;
    }

    /**
     * Returned by getActionFilter. Each entry matches one branch of onPlayerReceive.
     */
    private final String[] actionFilter = {
            "fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED",
            "fr.telrobex.player.ACTION_MEDIA_STARTED",
            "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
            "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
            "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
            "fr.telrobex.player.ACTION_PLAYER_ON_ERROR",
    };

    @Override
    public String[] getActionFilter() {
        return actionFilter;
    }

    @Override
    public void onPlayerReceive(Context context, Intent intent) {
        try {

            if (mOnCrashLoggerListener != null) {

                final String action = intent.getAction();

                if ("fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED".equals(action)) {
                    mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.TokenRequestReceived.value);
                } else if ("fr.telrobex.player.ACTION_MEDIA_STARTED".equals(action)) {

                    // Clearing first stops the origin id, URL or error text of a previous video
                    // from staying attached to the new one. For example, switching from an ID
                    // source to a PATH source leaves the old origin id blank rather than stale.
                    resetData();

                    mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerVersion.key, "5.1.0");
                    // The state key is written twice in a row, so after this step its value is
                    // SETUP. The listener sees CREATED only as an intermediate update.
                    mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.Created.value);
                    mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.Setup.value);

                    FtvVideo ftvVideo = (FtvVideo) intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO");
                    if (ftvVideo != null) {
                        // Only ID and PATH sources record an origin. Other types leave both origin
                        // keys blank from the reset.
                        switch (ftvVideo.type) {
                            case ID:
                                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerOriginId.key, ftvVideo.value);
                                break;
                            case PATH:
                                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerOriginUrl.key, ftvVideo.value);
                                break;
                        }
                    }

                    // This is written even when the extra is absent, in which case the listener
                    // receives null for the video URL.
                    final String videoUrl = intent.getStringExtra("fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH");
                    mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerVideoUrl.key, videoUrl);

                } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED".equals(action)) {
                    mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.PlaybackStarted.value);
                } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED".equals(action)) {
                    mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.PlaybackComplete.value);
                } else if ("fr.telrobex.player.ACTION_MEDIA_IS_STOP".equals(action)) {
                    mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.Killed.value);
                } else if ("fr.telrobex.player.ACTION_PLAYER_ON_ERROR".equals(action)) {
                    // An error sets only the details key and leaves the state key at its last
                    // value. The value is null if the message extra is missing.
                    final String playerOnErrorMsg = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE");
                    mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerErrorDetails.key, playerOnErrorMsg);
                }
            }

        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when adding custom key to crash logger listener.", e);
        }
    }

    /**
     * Reset all data (used when user plays another video).
     */
    public void resetData() {
        if (mOnCrashLoggerListener != null) {
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerVersion.key, "");
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, "");
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerOriginId.key, "");
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerOriginUrl.key, "");
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerErrorDetails.key, "");
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerVideoUrl.key, "");
        }
    }

    /**
     * Receives each key update as a pair of strings. The value may be empty after a reset or null
     * when an extra is missing.
     */
    public interface OnCrashLoggerListener {
        /**
         * Called when new custom data has been added.
         *
         * @param key   custom data key.
         * @param value custom data value.
         */
        void onCustomKeyUpdate(String key, String value);
    }

    /**
     * Maps each tracked item to the fixed key string sent to the listener.
     */
    private enum Data {
        PlayerVersion("FTVP_VERSION"),
        PlayerState("FTVP_PLAYERSTATE"),
        PlayerOriginId("FTVP_ORIGINID"),
        PlayerOriginUrl("FTVP_ORIGINURL"),
        PlayerErrorDetails("FTVP_ERRORDETAILS"),
        PlayerVideoUrl("FTVP_VIDEOURL");

        public final String key;

        private Data(String key) {
            this.key = key;
        }
    }

    /**
     * State values written under the FTVP_PLAYERSTATE key as playback moves from setup through
     * start, completion or stop.
     */
    private enum PlayerState {
        Created("CREATED"),

        Setup("SETUP"),

        TokenRequestReceived("TOKEN_REQUEST_RECEIVED"),

        AdRequestReceived("AD_REQUEST_RECEIVEDD"),

        PlaybackStarted("PLAYBACK_STARTED"),

        PlaybackComplete("PLAYBACK_COMPLETE"),

        Killed("KILLED");

        public final String value;

        private PlayerState(String value) {
            this.value = value;
        }
    }
}
