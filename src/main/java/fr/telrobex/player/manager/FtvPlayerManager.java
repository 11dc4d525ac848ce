/*
 * Drives one player instance through its state machine, using broadcast intents and callbacks from
 * the player core and a Scheduler task. setVideo accepts a video only in the initial state, then
 * prelaunch either shows its preview in Ready or calls prepareMedia. prepareMedia moves to Loading
 * and runs a Scheduler on the core executor. Its onPrepared callback moves to Loaded and calls
 * playMedia, and the core's onStartPlaying moves to Playing. Each state change and each error goes
 * out through the broadcaster. reinit tears everything down and returns to the initial state,
 * which is needed before another video can be set.
 */
package fr.telrobex.player.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.FtvPlayerCore;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.exception.core.FtvPlayerCoreResumeException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.core.init.Media;
import fr.telrobex.player.core.scheduler.Scheduler;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.StopCauseBy;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.executor.FtvExecutor;
import fr.telrobex.player.tracking.npaw.NiceFtvPlugin;
import fr.telrobex.player.ui.utils.CaptionUtils;
import fr.telrobex.player.ui.utils.MultiAudioUtils;
import fr.telrobex.player.util.logger.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FtvPlayerManager extends FtvPlayerBroadcastReceiver {

    private static final String LOG_TAG = FtvPlayerManager.class.getSimpleName();
    private final Context mContext;
    private final FtvPlayerAttrs mAttributes;

    private final FtvPlayerBroadcaster mBroadcaster;
    private FtvPlayerState mState;
    private final FtvPlayerCore mPlayerCore;
    private NiceFtvPlugin mNicePlugin;

    private Scheduler mScheduler;
    private FtvVideo mVideo;

    private final CopyOnWriteArrayList<CaptionListener> mCaptionListeners;

    /**
     * Registered on the core in the constructor; its callbacks update the state and forward events
     * to the broadcaster and the caption listeners.
     */
    private final FtvPlayerCore.FtvPlayerCoreListener mPlayerCoreListener = new FtvPlayerCore.FtvPlayerCoreListener() {

        private static final int MEDIA_ID_LENGTH = 6;

        @Override
        public void onStartPlaying(FtvVideo video, boolean playWhenReady, int position, TrackFormat audioTrackCode, TrackFormat subtitleTrackCode) {
            Log.v(LOG_TAG, "On Media Start Playing : " + video.getMedia().getId().toString().substring(0, MEDIA_ID_LENGTH)
                    + " (playWhenReady: " + playWhenReady
                    + ", duration: " + video.getMedia().getDuration()
                    + ", audioTrackCode: " + audioTrackCode
                    + ", subtitleTrackCode: " + subtitleTrackCode + ")");
            goToStatePlaying();
            mBroadcaster.sendVideoPlayingStarted(video.getMedia(), playWhenReady, position, audioTrackCode, subtitleTrackCode);

            // Send the sprite sheet when thumbnails are enabled.
            if (FtvPlayerConfiguration.getInstance().isThumbnailsEnabled()
                    && video.getInfoOeuvre() != null
                    && video.getInfoOeuvre().getSpritesheet() != null) {
                FtvPlayerBroadcaster.getInstance(mContext, mAttributes.playerUUID)
                        .sendSpriteSheetUpdated(video.getInfoOeuvre().getSpritesheet().toArray(new String[0]));
            }
        }

        @Override
        public void onPositionUpdate(Media media, int position) {
            mBroadcaster.sendVideoPositionUpdated(media, position);
        }

        @Override
        public void onCompleted(Media media) {
            // Sends the duration times 1000 as a final position, for example 90 becomes 90000,
            // just before the completion event.
            mBroadcaster.sendVideoPositionUpdated(media, media.getDuration() * 1000);
            mBroadcaster.sendVideoPlayingCompleted(media);
        }

        @Override
        public void onError(FtvVideo video, FtvPlayerException error) {
            goToStateError(video, error);
        }

        @Override
        public void onCuesUpdated(List<Cue> cues) {
            // CopyOnWriteArrayList iterates over a snapshot, so listeners added during this loop
            // are not called until the next cue update.
            for (CaptionListener captionListener : mCaptionListeners) {
                captionListener.onCuesUpdated(cues);
            }
        }
    };

    private Scheduler.SchedulerCallback mSchedulerCallback = new Scheduler.SchedulerCallback() {
        @Override
        public void onPrepared(FtvVideo video) {
            // The state becomes Loaded before playMedia runs, so a failure inside playMedia moves
            // from Loaded to Error.
            goToStateLoaded();
            playMedia(video);
        }

        @Override
        public void onError(FtvVideo video, FtvPlayerException error) {
            goToStateError(video, error);
        }
    };

    public FtvPlayerManager(Context context,
                            FtvPlayerAttrs playerAttrs,
                            FtvPlayerBroadcaster broadcaster,
                            FtvPlayerCore playerCore,
                            NiceFtvPlugin niceFtvPlugin) {
        // playerAttrs is dereferenced here, before the checks below, so it must not be null.
        super(context, playerAttrs.playerUUID);

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }

        if (playerCore == null) {
            throw new IllegalArgumentException("playerCore cannot be null.");
        }

        mContext = context;
        mAttributes = playerAttrs;
        mBroadcaster = broadcaster;
        mState = FtvPlayerState.getInitialState();

        mPlayerCore = playerCore;
        mPlayerCore.setListener(mPlayerCoreListener);

        mCaptionListeners = new CopyOnWriteArrayList<>();

        mNicePlugin = niceFtvPlugin;
    }

    public FtvPlayerState getState() {
        return mState;
    }

    /**
     * Steps run in this order: drop the scheduler, stop or reset the core, finish any offline
     * video, then broadcast the initial state. The ReinitPlayer cause makes onPlayerReceive ignore
     * the matching stop broadcast, so the state does not flip to Ready.
     */
    public final void reinit() {
        if (mScheduler != null) {
            mScheduler.release();
            mScheduler = null;
        }

        if (mState.isPlaying()) {
            mPlayerCore.stop(StopCauseBy.ReinitPlayer);
        } else {
            mPlayerCore.reinit();
        }

        stopOfflineServer();
        reinitState();
    }

    /**
     * Resets first, then releases the core, so no scheduler or offline video is left behind.
     */
    public void release() {
        reinit();
        mPlayerCore.release(true);
    }

    public void addOnCaptionListener(CaptionListener listener) {
        mCaptionListeners.add(listener);
    }

    public FtvVideo getVideo() {
        return mVideo;
    }

    public final void setVideo(FtvVideo video) {
        if (video == null) {
            Log.w(LOG_TAG, "FtvPlayer setVideo(video), video cannot be null.");
            return;
        }

        // A second video is refused until reinit returns the state to the initial one.
        if (!mState.isCreated()) {
            Log.w(LOG_TAG, "FtvPlayer is not in initial state, video cannot be set");
            return;
        }

        mVideo = video;

        prelaunch();
    }

    public int getCurrentPositionSec() {
        return mPlayerCore.getCurrentPositionSec();
    }

    /**
     * The core is always told about the resume. Playback only restarts when every guard below
     * passes.
     */
    public final void onPlayerResumed(boolean playWhenReady, boolean startWithOneClick) {

        Log.v(LOG_TAG, "onPlayerResumed - state: " + ((mState != null) ? mState.name() : "null"));

        mPlayerCore.onPlayerResumed();

        if (mState == null || !playWhenReady || mVideo == null) {
            return;
        }

        // Skips the resume when autostart is off and the user never launched this video, so a
        // resume cannot start playback by itself.
        if (!mAttributes.autoStart && !mVideo.mLaunched) {
            return;
        }

        if (!(mAttributes.autoPlayOnResume || startWithOneClick)) {
            return;
        }

        // Only Loaded, Ready or Playing resume; for example, a player in Error or Loading stays as
        // it is.
        if (!mState.isLoaded() && !mState.isReady() && !mState.isPlaying()) {
            return;
        }

        resumeCurrent();
    }

    public final void onPlayerPaused(boolean willRestart) {
        mPlayerCore.onPlayerPaused(mState, willRestart);
    }

    /**
     * Resumes from the core's stored play config when one exists. Otherwise it prepares again with
     * autoStart forced on, so playback starts once preparation ends.
     */
    private void resumeCurrent() {
        try {
            if (mPlayerCore.hasPlayConfig()) {
                mPlayerCore.resumeCurrent();
            } else {
                mAttributes.autoStart = true;
                prepareMedia();
            }
        } catch (FtvPlayerCoreResumeException e) {
            Log.v(LOG_TAG, "Error when try to resume playconfig on resume: ", e);

            int resumePositionSec = e.startPositionSec;
            // A positive position from the exception becomes the new start point; 0 or less keeps
            // the current startPositionSec.
            if (resumePositionSec > 0) {
                mAttributes.startPositionSec = resumePositionSec;
            }

            prepareMedia();
        }
    }

    @Override
    public void onPlayerReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("fr.telrobex.player.ACTION_CONTROL_EVENT".equals(action)) {
            // control player event received
            int playerControlEvent = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1);
            // Code 1 prepares from Ready and plays the stored config from Loaded, falling back to
            // preparing again. Code 3 always stops, code 2 stops only when not playing, and 12
            // prepares again. A missing extra reads as -1 and is ignored.
            switch (playerControlEvent) {
                case 1:
                    if (mState.isReady()) {
                        prepareMedia();
                    } else if (mState.isLoaded()) {
                        try {
                            mPlayerCore.playConfig();
                        } catch (FtvPlayerException e) {
                            prepareMedia();
                        }
                    }
                    break;
                case 3:
                    mPlayerCore.stop(StopCauseBy.UserActionStop);
                    break;
                case 2:
                    if (!mState.isPlaying()) {
                        mPlayerCore.stop(StopCauseBy.UserActionStop);
                    }
                    break;
                case 12: {
                    prepareMedia();
                }
                break;
                default:
                    break;
            }
        } else if ("fr.telrobex.player.ACTION_MEDIA_IS_STOP".equals(action)) {
            // When the cause extra is missing it counts as a user stop, so the state goes to
            // Ready.
            int cause = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_ON_STOP_CAUSE_BY",
                    StopCauseBy.UserActionStop.broadcastValue);
            if ((cause != StopCauseBy.PlayerControlTaken.broadcastValue)
                    && (cause != StopCauseBy.ReinitPlayer.broadcastValue)) {
                goToStateReady();
            }
        } else if ("fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED".equals(action)) {
            // subtitles track selected event received
            TrackFormat trackCode = intent.getParcelableExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT");
            // The choice goes to the core and is also saved through CaptionUtils; the audio branch
            // below does the same through MultiAudioUtils.
            mPlayerCore.setSubtitleTrack(trackCode);
            CaptionUtils.recordSelectedTrack(context, trackCode);
        } else if ("fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED".equals(action)) {
            // audio track selected event received
            TrackFormat trackCode = intent.getParcelableExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT");
            mPlayerCore.setAudioTrack(trackCode);
            MultiAudioUtils.recordSelectedTrack(context, trackCode);
        }
    }

    /**
     * Exceptions from onFinish are logged and dropped so that reinit still resets the state.
     */
    private void stopOfflineServer() {
        try {
            if (mVideo != null && mVideo.type == FtvVideo.Type.OFFLINE) {
                ((FtvVideoOffline) mVideo).onFinish(mContext);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to call on finish on offline video.", e);
        }
    }

    private void prelaunch() {
        Log.v(LOG_TAG, "prelaunch");

        // Without autostart the preview image and title are broadcast and the player waits in
        // Ready for a play control event.
        if (mAttributes.autoStart) {
            prepareMedia();
        } else {
            mBroadcaster.sendPlayerBackgroundUpdate(false, mVideo.getPreviewUrl());
            mBroadcaster.sendPlayerVideoTitleUpdate(mVideo.getTitle());
            goToStateReady();
        }
    }

    /**
     * A new Scheduler starts only when there is none or the current one is not RUNNING. While one
     * runs, a call only makes sure the state is Loading and waits for that task's callback.
     * Synchronized so two calls cannot both start a task.
     */
    private synchronized void prepareMedia() {
        if (!mState.isLoading()) {
            goToStateLoading();
        }
        
        if ((mScheduler != null && mScheduler.getStatus() != AsyncTask.Status.RUNNING) || (mScheduler == null)) {
            if(mScheduler != null) {
                mScheduler.release();
            }
            
            if (mNicePlugin != null) {
                // The plugin is initialised once for each new scheduler task.
                mNicePlugin.fireInit();
            }
            mScheduler = new Scheduler(mContext, mAttributes, mBroadcaster, mSchedulerCallback);
            mScheduler.executeOnExecutor(FtvExecutor.PLAYER_CORE_EXECUTOR, mVideo);
        }
    }

    /**
     * Setting mLaunched and autoStart lets later onPlayerResumed calls get past their guards. On
     * the first play with prerolls enabled, the ad call is broadcast and the core only receives
     * the config; later calls play directly.
     */
    private void playMedia(FtvVideo video) {

        video.mLaunched = true;
        mAttributes.autoStart = true;

        try {
            if (!video.mPrerollIsPlayed && mAttributes.isAdsPrerollEnabled()) {
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_AD_PREROLL_PLAY_CALL", null);
                video.mPrerollIsPlayed = true;
                mPlayerCore.setConfig(video);
            } else {
                Log.v(LOG_TAG, "Play media video  path : " + video.getMedia().getUrl());
                mPlayerCore.playConfig(video);
            }
        } catch (FtvPlayerException e) {
            goToStateError(mVideo, e);
        }
    }

    private void reinitState() {
        mState = FtvPlayerState.getInitialState();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    /**
     * Each goToState method swaps in the state the transition returns and then broadcasts it.
     */
    private void goToStateReady() {
        mState = mState.goToReady();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStateLoading() {
        mState = mState.goToLoading();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStateLoaded() {
        mState = mState.goToLoaded();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStatePlaying() {
        mState = mState.goToPlaying();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStateError(FtvVideo video, FtvPlayerException error) {
        // The preview and title are sent before the error so the UI has a background and title to
        // show with it.
        mState = mState.goToError();
        if (video != null) {
            mBroadcaster.sendPlayerBackgroundUpdate(false, video.getPreviewUrl());
            mBroadcaster.sendPlayerVideoTitleUpdate(video.getTitle());
        }
        mBroadcaster.sendPlayerOnError(error, video);
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    @Override
    public String[] getActionFilter() {
        // Lists the four actions that onPlayerReceive handles.
        return new String[]{
                "fr.telrobex.player.ACTION_CONTROL_EVENT",
                "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
                "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED",
                "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED"};
    }

    /**
     * Added through addOnCaptionListener and called with each subtitle cue update from the core.
     */
    public interface CaptionListener {
        void onCuesUpdated(List<Cue> cues);
    }
}
