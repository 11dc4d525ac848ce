/*
 * Wraps an IFtvVideoPlayer's MediaPlayerControl with play, pause, seek and stop operations that
 * announce each change through FtvPlayerBroadcaster, tagged with the media and the player UUID.
 * Each call to the underlying control is guarded so that an IllegalStateException is logged and
 * turned into a neutral result: 0, false or no action. A broadcast receiver built in the
 * constructor lets other components drive the same methods by intent. The start, reStartAfterSeek
 * and register methods subscribe that receiver, and stop unsubscribes it after releasing the
 * player.
 */
package fr.telrobex.player.core.video.player;

import android.content.Context;
import android.content.Intent;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.init.Media;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.PauseCauseBy;
import fr.telrobex.player.core.video.StopCauseBy;
import fr.telrobex.player.util.logger.Log;

public class FtvVideoPlayerControl {

    private static final String LOG_TAG = FtvVideoPlayerControl.class.getSimpleName();

    private final Context mContext;
    private final String mPlayerUUID;
    private final IFtvVideoPlayer mPlayer;
    private final Media mMedia;
    private final FtvPlayerBroadcastReceiver mBroadcastReceiver;

    public FtvVideoPlayerControl(Context context,
                                 String playerUUID,
                                 IFtvVideoPlayer player,
                                 Media media) {
        mContext = context;
        mPlayerUUID = playerUUID;
        mPlayer = player;
        mMedia = media;
        mBroadcastReceiver = new FtvPlayerBroadcastReceiver(mContext, mPlayerUUID) {

            // Starts false, so control events are ignored until a state-changed broadcast reports
            // that the player is playing. Every such broadcast refreshes it.
            private boolean mPlayerStateIsPlaying;

            @Override
            public void onPlayerReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED".equals(action)) {
                    mPlayerStateIsPlaying = ((FtvPlayerState) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE")).isPlaying();
                } else {
                    // Control events are acted on only while the last reported state was playing.
                    // Any other action, or a control event received while not playing, is dropped.
                    if (mPlayerStateIsPlaying && "fr.telrobex.player.ACTION_CONTROL_EVENT".equals(action)) {
                        // A missing key reads as -1, which reaches the default branch and does
                        // nothing.
                        int eventKey = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1);
                        // Control event keys: 1 play, 2 pause, 7 seek, 8 seek after pausing
                        switch (eventKey) {
                            case 1:
                                FtvVideoPlayerControl.this.start();
                                break;
                            case 2:
                                FtvVideoPlayerControl.this.pause();
                                break;
                            // The seek position arrives in seconds and is converted to
                            // milliseconds, so 90 becomes 90000. reStartAfterSeek then resumes and
                            // broadcasts only if playback is not running, so a seek made while
                            // playing sends no broadcast.
                            case 7:
                                int seekToSecond = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", 0);
                                FtvVideoPlayerControl.this.seekTo(seekToSecond * 1000);
                                FtvVideoPlayerControl.this.reStartAfterSeek(seekToSecond);
                                break;
                            case 8:
                                int seekPosition = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", 0);
                                // Pausing first, with cause UserActionPause and its paused
                                // broadcast, leaves the player stopped, so reStartAfterSeek
                                // resumes it and sends the position and resumed broadcasts.
                                if (FtvVideoPlayerControl.this.isPlaying()) {
                                    FtvVideoPlayerControl.this.pause();
                                }
                                FtvVideoPlayerControl.this.seekTo(seekPosition * 1000);
                                FtvVideoPlayerControl.this.reStartAfterSeek(seekPosition);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            @Override
            public String[] getActionFilter() {
                return new String[]{
                        "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                        "fr.telrobex.player.ACTION_CONTROL_EVENT"
                };
            }
        };
    }

    /**
     * Returns 0 instead of throwing when the control rejects the query with IllegalStateException.
     * getCurrentPosition and isPlaying follow the same pattern, returning 0 and false.
     */
    public int getDuration() {
        try {
            return mPlayer.getMediaPlayerControl().getDuration();
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
        return 0;
    }

    public int getCurrentPosition() {
        try {
            return mPlayer.getMediaPlayerControl().getCurrentPosition();
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
        return 0;
    }

    public int getCurrentPositionSec() {
        // Integer division truncates, so 2999 ms reports 2 seconds.
        return getCurrentPosition() / 1000;
    }

    public void register() {
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.register();
        }
    }

    public void unregister(){
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.unregister();
        }
    }

    public boolean isPlaying() {
        try {
            return mPlayer.getMediaPlayerControl().isPlaying();
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
        return false;
    }

    public void pause() {
        pause(PauseCauseBy.UserActionPause);
    }

    public void pause(PauseCauseBy pauseCauseBy) {
        try {
            mPlayer.getMediaPlayerControl().pause();
            // The position is read after the pause call has run. The last argument is true for
            // every cause except ActivityIsPaused and PlayerControlTaken.
            FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendVideoIsPaused(mMedia, pauseCauseBy.broadcastValue, getCurrentPositionSec(), pauseCauseBy != PauseCauseBy.ActivityIsPaused && pauseCauseBy != PauseCauseBy.PlayerControlTaken);
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
    }

    public void stop(StopCauseBy stopCauseBy) {
        try {
            // The stop broadcast goes first so the position is read before the player is stopped
            // and released. Release and unregister still run if stop throws.
            FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendVideoIsStop(mMedia, stopCauseBy.broadcastValue, getCurrentPositionSec());
            try {
                mPlayer.stop();
            } finally {
                mPlayer.release();
                unregister();
            }
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
    }

    public void seekTo(int positionMs) {
        try {
            mPlayer.getMediaPlayerControl().seekTo(positionMs);
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
    }

    public void start() {
        try {
            // Only a change from not playing sends the resumed broadcast, so repeated start calls
            // while playing do nothing. The receiver is subscribed before playback begins so that
            // control events can reach this object.
            if (!isPlaying()) {
                if (mBroadcastReceiver != null) {
                    mBroadcastReceiver.register();
                }
                mPlayer.getMediaPlayerControl().start();
                FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendVideoIsResumed(mMedia, getCurrentPositionSec());
            }
        }
        catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
    }

    public void reStartAfterSeek(int seekToPositionSec) {
        try {
            if (!isPlaying()) {
                if (mBroadcastReceiver != null) {
                    mBroadcastReceiver.register();
                }
                mPlayer.getMediaPlayerControl().start();
                // The position update is sent in milliseconds and the resumed event in seconds.
                // Both come from the requested position rather than being read back from the
                // player, so 90 sends 90000 and then 90.
                FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendVideoPositionUpdated(mMedia, seekToPositionSec*1000);
                FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendVideoIsResumed(mMedia, seekToPositionSec);
            }
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
    }
}
