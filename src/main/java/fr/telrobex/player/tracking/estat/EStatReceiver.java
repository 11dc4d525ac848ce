/*
 * Translates player broadcasts into calls on an EStatManager built from the player attributes. A
 * media-started broadcast resets the manager and records the video source and whether it is live.
 * A playing-started broadcast then sets the duration and live flag, initialises the tag and
 * reports a new video. Later pause, resume, seek, position and stop broadcasts report playback
 * changes. Two flags kept between broadcasts steer this: one silences tracking after a local or
 * offline video starts, the other marks a live retry so the restart is not treated as a new video.
 */
package fr.telrobex.player.tracking.estat;

import android.content.Context;
import android.content.Intent;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.video.PauseCauseBy;
import fr.telrobex.player.core.video.StopCauseBy;
import fr.telrobex.player.util.VideoLiveUtil;
import fr.telrobex.player.util.logger.Log;

/**
 * Class to capture some events and notifies to {@link EStatManager}.
 *
 */
public class EStatReceiver extends FtvPlayerBroadcastReceiver {

    private static final String LOG_TAG = EStatReceiver.class.getSimpleName();

    /**
     * Set when a LOCAL or OFFLINE video starts and cleared on each non-retry media start. While
     * true, every action other than retry, error and media start is ignored.
     */
    private boolean mIsPlayingLocalVideo;

    private final EStatManager mEStatManager;

    public EStatReceiver(Context context, FtvPlayerAttrs playerAttrs) {
        super(context, playerAttrs.playerUUID);
        mEStatManager = new EStatManager(context, playerAttrs);
    }

    /**
     * Returned by getActionFilter. Each action handled in onPlayerReceive must appear here.
     */
    private final String[] actionFilter = {
            "fr.telrobex.player.ACTION_MEDIA_STARTED",
            "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
            "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
            "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
            "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
            "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
            "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED",
            "fr.telrobex.player.ACTION_CONTROL_EVENT",
            "fr.telrobex.player.ACTION_PLAYER_ON_ERROR",
            "fr.telrobex.player.ACTION_RETRY_LIVE"
    };

    @Override
    public String[] getActionFilter() {
        return actionFilter;
    }

    /**
     * Set by a live-retry broadcast. While set, media-started and playing-started broadcasts are
     * skipped, so a retried live stream is not reset or reported as a new video. It is cleared by
     * a player error or by any stop that goes through notifyStop.
     */
    private boolean bIsRetryLive = false;

    @Override
    public void onPlayerReceive(Context context, Intent intent) {
        // Every branch runs inside this try, so a failing extra or manager call is only logged as
        // a warning and never escapes this method.
        try {

            if (mEStatManager == null) {
                throw new NullPointerException("Cannot notify, eStatManager is null.");
            }

            final String action = intent.getAction();

            if ("fr.telrobex.player.ACTION_RETRY_LIVE".equals(action)) {
                bIsRetryLive = true;
            } else if ("fr.telrobex.player.ACTION_PLAYER_ON_ERROR".equals(action)) {
                // An error closes the current measurement and resets the manager before clearing
                // the retry flag, so the next media start begins from a clean state.
                mEStatManager.notifyStopped();
                mEStatManager.reset();
                bIsRetryLive = false;
            } else if (!bIsRetryLive && "fr.telrobex.player.ACTION_MEDIA_STARTED".equals(action)) {

                // The manager is reset first so values from the previous video cannot carry into
                // this one. The local flag is cleared too and is set again below only for LOCAL or
                // OFFLINE sources.
                mEStatManager.reset();
                mIsPlayingLocalVideo = false;

                FtvVideo ftvVideo = (FtvVideo) intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO");

                if (ftvVideo != null) {
                    switch (ftvVideo.type) {
                        case PATH: {
                            mEStatManager.setVideoUrl(ftvVideo);
                            // For a PATH source, liveness is inferred from the path value itself.
                            // For an ID source, the video object reports it.
                            boolean isPlayingLiveVideo = VideoLiveUtil.isVideoLiveFromPath(ftvVideo.value);
                            mEStatManager.setIsPlayingLiveVideo(isPlayingLiveVideo);
                            break;
                        }
                        case ID: {
                            mEStatManager.setRetrievedContent(ftvVideo);

                            boolean isLive = ftvVideo.isLive();
                            mEStatManager.setIsPlayingLiveVideo(isLive);
                            break;
                        }
                        case LOCAL:
                            mIsPlayingLocalVideo = true;
                            break;
                        case OFFLINE:
                            mIsPlayingLocalVideo = true;
                            break;
                    }
                }

            } else if (!mIsPlayingLocalVideo) { // do not send tracking for local video
                if (!bIsRetryLive && "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED".equals(action)) {
                    // The live flag is set again here from the broadcast and defaults to false
                    // when the extra is missing. Duration and liveness are both stored before
                    // initEStatTag is called.
                    mEStatManager.setMediaDurationSec(intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC", 0));
                    mEStatManager.setIsPlayingLiveVideo(intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_LIVE", false));
                    mEStatManager.initEStatTag();

                    // A start position above zero is passed on, so 30 gives
                    // notifyNewVideoPlaying(30). A missing or zero extra uses the no-argument
                    // form.
                    final int mediaEndPosition = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
                    if (mediaEndPosition > 0) {
                        mEStatManager.notifyNewVideoPlaying(mediaEndPosition);
                    } else {
                        mEStatManager.notifyNewVideoPlaying();
                    }

                    // When the player was prepared without autoplay (extra false), the new video
                    // is reported and then paused at once. A missing extra counts as autoplay.
                    final boolean isAutoPlay = intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_STARTED_PLAY_WHEN_READY", true);
                    if (!isAutoPlay) {
                        mEStatManager.notifyPaused();
                    }

                } else if ("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED".equals(action)) {
                    mEStatManager.notifyPlaying();
                } else if ("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED".equals(action)) {
                    // A missing cause defaults to a user pause. A pause caused by the activity
                    // pausing is reported as a stop, using the same progression rule as an
                    // explicit stop. Any other cause is a plain pause.
                    final int pauseCauseByValue = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_ON_PAUSE_CAUSE_BY", PauseCauseBy.UserActionPause.broadcastValue);

                    if (pauseCauseByValue == PauseCauseBy.ActivityIsPaused.broadcastValue) {
                        notifyStop(intent);
                    } else {
                        mEStatManager.notifyPaused();
                    }
                } else if ("fr.telrobex.player.ACTION_MEDIA_IS_STOP".equals(action)) {
                    notifyStop(intent);
                } else if ("fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED".equals(action)) {
                    mEStatManager.setCurrentPositionSec(intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0));
                }
                else if ("fr.telrobex.player.ACTION_CONTROL_EVENT".equals(action)) {
                    // The key is -1 when its extra is missing, which matches no case and is
                    // ignored. A seek is reported as playing from the target position, which
                    // defaults to 0 seconds.
                    final int key = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1);
                    switch (key) {
                        case 7: { // seek to
                            final int pos = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", 0);
                            mEStatManager.notifyPlaying(pos);
                            break;
                        }
                        case 6: { // pause
                            mEStatManager.notifyPaused();
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when notifying estat manager.", e);
        }
    }

    /**
     * Reports a stop with a progression in seconds and clears the live-retry flag. If the stop
     * cause equals VideoEndReached, the progression is the duration extra, for example 120 for a
     * two-minute video. Otherwise it is the manager's mCurrentPositionSec field.
     */
    private void notifyStop(Intent intent) {
        final boolean isEnded = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_ON_STOP_CAUSE_BY", 0)
                == StopCauseBy.VideoEndReached.broadcastValue;

        final int currentProgressionSec = isEnded ? intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC", 0) : mEStatManager.mCurrentPositionSec;
        mEStatManager.notifyStopped(currentProgressionSec);

        bIsRetryLive = false;
    }
}
