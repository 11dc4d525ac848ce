/*
 * Plays one PlayConfig at a time on a SurfaceRenderer and turns player lifecycle callbacks into
 * broadcasts, listener events, audio focus changes and tracking-plugin calls. A caller sets a
 * config or passes one to playConfig, which plays it with the inner PlayConfigListener. That
 * listener creates the FtvVideoPlayerControl when the player first reports ready, starts the
 * main-looper position checker, and tears things down again on end. Activity pauses go through
 * onPlayerPaused, which pauses playing non-live content and stops everything else, and playConfig
 * starts nothing until onPlayerResumed clears the pause. mPlayConfig, mMediaPlayerControl and
 * mListener are shared by the core, its listener and the position handler.
 */
package fr.telrobex.player.core;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.exception.core.FtvPlayerCoreResumeException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.Media;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.PauseCauseBy;
import fr.telrobex.player.core.video.StopCauseBy;
import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.core.video.playconfig.PlayConfig;
import fr.telrobex.player.core.video.player.FtvVideoPlayerControl;
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer2;
import fr.telrobex.player.tracking.estat.EStatReceiver;
import fr.telrobex.player.tracking.npaw.NiceFtvPlugin;
import fr.telrobex.player.ui.utils.CaptionUtils;
import fr.telrobex.player.ui.utils.MultiAudioUtils;
import fr.telrobex.player.util.SurfaceUtils;
import fr.telrobex.player.util.logger.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances come only from Builder.getPlayerCore, since the constructor is private.
 */
public class FtvPlayerCore {

    private static final String LOG_TAG = FtvPlayerCore.class.getSimpleName();

    private final AudioManager mAudioManager;
    private final Context mContext;
    /**
     * True while a buffering-start broadcast has no matching end yet, so onStartBuffering and
     * onStopBuffering send each broadcast once per transition even when buffering is reported
     * repeatedly.
     */
    private boolean mIsBuffering = false;
    /**
     * Listener for playconfig internal call
     */
    private final PlayConfig.PlayConfigListener mPlayConfigListener = new PlayConfig.PlayConfigListener() {
        // Cleared on each onPreparing, so the duration capture and onStartPlaying event in onReady
        // run once per preparation rather than on every later onReady call.
        private boolean mIsOnStartPlayingCalled;

        @Override
        public void onIdle(PlayConfig playConfig) {
            Log.v(LOG_TAG, "onIdle");

            // The tracking plugin is given media and player only when the underlying player is an
            // FtvExoPlayer2; for any other player type it receives nothing here.
            if (playConfig.getPlayer() instanceof FtvExoPlayer2) {
                mNicePlugin.setMedia(playConfig.mFtvVideo);
                mNicePlugin.setExoPlayer((FtvExoPlayer2) mPlayConfig.getPlayer());
            }
        }

        @Override
        public void onBuffering(PlayConfig playConfig) {
            Log.v(LOG_TAG, "onBuffering");
            // Goes through onStartBuffering, so a repeated buffering report sends no second
            // broadcast.
            onStartBuffering();
        }

        @Override
        public void onPreparing(PlayConfig playConfig) {
            Log.v(LOG_TAG, "onPreparing");
            // Resetting the flag re-arms onStartPlaying for the media being prepared, and
            // resetSubtitles sends null cues so captions from the previous media are cleared.
            mIsOnStartPlayingCalled = false;
            onStartBuffering();
            resetSubtitles();
        }

        @Override
        public void onReady(PlayConfig playConfig, boolean playWhenReady) {
            Log.v(LOG_TAG, "onReady: " + playWhenReady);
            // Ready ends any buffering phase; if none was flagged, nothing is broadcast.
            onStopBuffering();

            // media player control
            if (mMediaPlayerControl == null) {
                // Created lazily on the first ready and reused until onEnded, stop or reinit nulls
                // it; it is bound to the player and media of the config that was ready at that
                // moment.
                mMediaPlayerControl = new FtvVideoPlayerControl(
                        mContext,
                        mAttributes.playerUUID,
                        playConfig.getPlayer(),
                        playConfig.mFtvVideo.getMedia()
                );
                mMediaPlayerControl.register();
            }

            final TrackFormat audioTrack;
            final TrackFormat subtitleTrack;
            // Saved audio and caption choices are applied only when accessibility is enabled, and
            // the tracks the config returns are what onStartPlaying reports; otherwise both are
            // reported as null.
            if (FtvPlayerConfiguration.getInstance().isAccessibilityEnabled()) {
                audioTrack = setAudioTrack(MultiAudioUtils.getSelectedTrack(mContext));
                subtitleTrack = setSubtitleTrack(CaptionUtils.getSelectedTrack(mContext));
            } else {
                audioTrack = null;
                subtitleTrack = null;
            }
            if (!mIsOnStartPlayingCalled) {
                // propagate onStartPlaying event
                playConfig.setMediaDurationInMs(mMediaPlayerControl.getDuration());
                mIsOnStartPlayingCalled = true;
                // The live flag is written onto the media before the listener sees it.
                mPlayConfig.mFtvVideo.getMedia().setLive(isPlayingLive());
                if (mListener != null) {
                    mListener.onStartPlaying(
                            playConfig.mFtvVideo,
                            playWhenReady,
                            mPlayConfig.getStartPositionMs() / 1000,
                            audioTrack,
                            subtitleTrack
                    );
                }
            }

            // A ready state with playWhenReady false stops polling but keeps audio focus; only the
            // true case requests focus.
            if (playWhenReady) {
                // check current video position
                mCheckPositionHandler.startCheckingVideoPosition();
                // ask focus audio
                requestAudioFocus();
            } else {
                // stop checking video position
                mCheckPositionHandler.stopCheckingVideoPosition();
            }
        }

        @Override
        public void onEnded(PlayConfig playConfig) {
            Log.v(LOG_TAG, "onEnded");
            // release media player control
            if (mMediaPlayerControl != null) {
                mMediaPlayerControl.unregister();
                mMediaPlayerControl = null;
            }

            if (mListener != null) {
                //propagate on completed event
                mListener.onCompleted(playConfig.mFtvVideo.getMedia());
            }
            // release config
            stop(StopCauseBy.VideoEndReached);
            //release audio focus
            abandonAudioFocus();
        }

        @Override
        public void onError(PlayConfig playConfig, FtvPlayerException e) {
            Log.v(LOG_TAG, "onError");
            // stop position handler
            mCheckPositionHandler.stopCheckingVideoPosition();
            mListener.onError(playConfig.mFtvVideo, e);
        }

        @Override
        public void onVideoSizeChanged(PlayConfig playConfig, int width, int height, float pixelWidthHeightRatio) {
            Log.v(LOG_TAG, "onVideoSizeChanged");
            // CopyOnWriteArrayList lets listeners be added while this loop runs without a
            // ConcurrentModificationException; the loop walks the snapshot taken when it began.
            for (VideoSizeChangeListener videoSizeChangeListener : mVideoSizeChangeListeners) {
                videoSizeChangeListener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onCuesUpdated(List<Cue> cue) {
            if (mListener != null) {
                // Cues are passed through unchanged; elsewhere in this class a null list means
                // "clear captions".
                mListener.onCuesUpdated(cue);
            }
        }
    };
    private final FtvPlayerBroadcaster mBroadcaster;
    private final CheckPositionHandler mCheckPositionHandler;
    private final FtvPlayerAttrs mAttributes;
    private final CopyOnWriteArrayList<VideoSizeChangeListener> mVideoSizeChangeListeners;
    /**
     * Exists only when eStat tracking was enabled in the global configuration at construction;
     * otherwise it stays null and each register or unregister step skips it.
     */
    private EStatReceiver mEStatReceiver;
    /**
     * Null until the first onReady of a config and nulled again on end, stop or reinit; position
     * queries return 0 while it is null.
     */
    private FtvVideoPlayerControl mMediaPlayerControl;
    private PlayConfig mPlayConfig;
    private FtvPlayerCoreListener mListener;
    private SurfaceRenderer mSurfaceRenderer;
    private NiceFtvPlugin mNicePlugin;
    /**
     * Set by onPlayerPaused and cleared by onPlayerResumed; while true, playConfig keeps the
     * config as current but does not start it.
     */
    private boolean mPlayerIsPaused = false;

    private FtvPlayerCore(
            Context context,
            FtvPlayerAttrs attributes,
            FtvPlayerBroadcaster broadcaster,
            SurfaceRenderer surfaceRenderer,
            NiceFtvPlugin nicePlugin
    ) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAttributes = attributes;
        mBroadcaster = broadcaster;
        mSurfaceRenderer = surfaceRenderer;
        // The handler runs on the main looper and reads this core's fields directly, so both share
        // mPlayConfig, mMediaPlayerControl and mListener.
        mCheckPositionHandler = new CheckPositionHandler(this);
        mVideoSizeChangeListeners = new CopyOnWriteArrayList<>();
        mNicePlugin = nicePlugin;
        // Whether the eStat receiver exists is decided once here and holds for the life of this
        // core.
        initReceiver();
    }

    private void initReceiver() {
        if (FtvPlayerConfiguration.getInstance().isEStatEnabled()) {
            //create receiver
            mEStatReceiver = new EStatReceiver(mContext, mAttributes);
        }
    }

    public void addVideoSizeChangeListener(VideoSizeChangeListener videoSizeChangeListener) {
        mVideoSizeChangeListeners.add(videoSizeChangeListener);
    }

    /**
     * Re-registers the eStat receiver and the control that a pause unregistered. It does not
     * restart playback; resumeCurrent or playConfig do that.
     */
    public void onPlayerResumed() {
        Log.v(LOG_TAG, "onPlayerResumed().");
        mPlayerIsPaused = false;
        if (mEStatReceiver != null) {
            mEStatReceiver.register();
        }
        if (mMediaPlayerControl != null) {
            mMediaPlayerControl.register();
        }
    }

    /**
     * The config is told of the pause first, then playback is paused or stopped, then receivers
     * and polling are unregistered. The eStat receiver is unregistered and the tracking adapter
     * stopped only when the activity itself is pausing, not when control was taken by something
     * else.
     */
    public void onPlayerPaused(FtvPlayerState state, boolean isActivityPaused) {
        Log.v(LOG_TAG, "onPlayerPaused()");
        mPlayerIsPaused = true;

        if (mPlayConfig != null) {
            mPlayConfig.onPlayerPaused();
        }
        // pause or stop player
        pauseOrStop(state, isActivityPaused);
        // unregister all
        unregister(false, isActivityPaused);

        //stop adapter
        if (mNicePlugin != null && isActivityPaused) {
            mNicePlugin.fireStopAdapter();
        }
    }

    /**
     * Returns 0 when there is no control, for example before the first ready or after a stop.
     */
    public int getCurrentPositionSec() {
        if (mMediaPlayerControl != null) {
            return mMediaPlayerControl.getCurrentPositionSec();
        }
        return 0;
    }

    /**
     * Needs mPlayConfig to be set. A config without a player gives false.
     */
    public boolean isPlayingLive() {
        return mPlayConfig.getPlayer() != null
                && mPlayConfig.getPlayer().isPlayingLive();
    }

    public void setListener(FtvPlayerCoreListener listener) {
        mListener = listener;
    }

    /**
     * Delegates to the config and returns the track it reports as selected; with no config,
     * nothing is applied and null is returned.
     */
    public TrackFormat setSubtitleTrack(TrackFormat trackFormat) {
        Log.v(LOG_TAG, "setSubtitleTrack: " + trackFormat);
        TrackFormat currentSubtitleTrack;
        if (mPlayConfig != null) {
            currentSubtitleTrack = mPlayConfig.setSubtitleTrack(trackFormat);
        } else {
            currentSubtitleTrack = null;
        }
        return currentSubtitleTrack;
    }

    public TrackFormat setAudioTrack(TrackFormat trackFormat) {
        Log.d(this.getClass().getSimpleName(), "setAudioTrack called");
        Log.v(LOG_TAG, "setAudioTrack: " + trackFormat);

        TrackFormat currentAudioTrack;
        if (mPlayConfig != null) {
            // Same contract as setSubtitleTrack: with no config, nothing is applied and null is
            // returned.
            currentAudioTrack = mPlayConfig.setAudioTrack(trackFormat);
        } else {
            currentAudioTrack = null;
        }
        return currentAudioTrack;
    }

    public void setConfig(FtvVideo ftvVideo) {
        // A freshly built config is never the current instance, so any previous config is released
        // by the overload below.
        setConfig(new PlayConfig(mContext, mAttributes, ftvVideo));
    }

    /**
     * Set a config, do not start PLAYING
     *
     * @param playConfig
     */
    public void setConfig(PlayConfig playConfig) {
        Log.v(LOG_TAG, "set new PlayConfig");
        // Passing the current instance is a no-op. This is what lets playConfig(mPlayConfig) call
        // setConfig without releasing the config it is about to play. A null argument also returns
        // here when no config is set, which is how playConfig() reaches its null check.
        if (mPlayConfig == playConfig) {
            return;
        }

        if (mPlayConfig != null) {
            mPlayConfig.release();
        }

        // inject drm policy
        if (playConfig.mFtvVideo != null && playConfig.mFtvVideo.getMedia() != null) {
            // The DRM policy from the attributes overwrites the media's own policy each time a
            // config is set.
            playConfig.mFtvVideo.getMedia().setDrmPolicy(mAttributes.drmPolicy);
        }
        mPlayConfig = playConfig;
    }

    /**
     * create a config from ftvVideo and Play it
     *
     * @param ftvVideo
     */
    public void playConfig(FtvVideo ftvVideo) throws FtvPlayerException {
        setConfig(ftvVideo);
        // After setConfig(ftvVideo), mPlayConfig is the new config, so this call passes the same
        // instance and skips the release.
        playConfig(mPlayConfig);
    }

    /**
     * Use config that was previously set to reStart playing
     */
    public void playConfig() throws FtvPlayerException {
        // Replays the current config; with none set, the null check in the overload throws.
        playConfig(mPlayConfig);
    }

    /**
     * Use PlayConfig to start playing
     *
     * @param playConfig
     */
    public void playConfig(PlayConfig playConfig) throws FtvPlayerException {
        setConfig(playConfig);

        // play config
        if (mPlayConfig == null) {
            String msg = "Cant start, play config is null.";
            Log.v(LOG_TAG, msg);
            throw new FtvPlayerException(FtvPlayerError.UnknowError, null, msg);
        }

        // Returns without error and keeps the config as current, so playConfig() or resumeCurrent
        // can start it after the pause ends.
        if (mPlayerIsPaused) {
            Log.v(LOG_TAG, "Cant start, player is paused.");
            return;
        }

        // start receiver
        if (mEStatReceiver != null) {
            // Registered before play, so the receiver is in place when the started broadcast below
            // is sent.
            mEStatReceiver.register();
        }
        try {
            mPlayConfig.play(mSurfaceRenderer, mPlayConfigListener, true);
            // send broadcast video started
            mBroadcaster.sendVideoStarted(mPlayConfig.mFtvVideo);
            if (mNicePlugin != null) {
                mNicePlugin.fireStartAdapter();
            }
        } catch (Exception e) {
            // The config is detached before release, so the core holds no half-started config. The
            // exception message carries the media URL, or null when there is no media. The eStat
            // receiver stays registered.
            PlayConfig failedConfig = mPlayConfig;
            mPlayConfig = null;
            failedConfig.release();
            Media media = failedConfig.mFtvVideo.getMedia();
            throw new FtvPlayerException(FtvPlayerError.UnknowError, null, e, "Error when start playing media : " + (media != null ? media.getUrl() : null));
        }
    }

    private void pauseOrStop(FtvPlayerState state, boolean isActivityPaused) {
        // In an error state nothing is paused or stopped, but the caller still unregisters
        // receivers and polling afterwards.
        if (state.isError()) {
            // player in error
            return;
        }
        if (mPlayConfig != null && mPlayConfig.getPlayer() != null) {
            // Only playing non-live content is paused, keeping its position. Live content, a
            // non-playing state or a missing player falls through to stop below. The cause is
            // ActivityIsPaused when the activity paused and PlayerControlTaken otherwise.
            if ( !isPlayingLive() && state.isPlaying()) {
                if (mMediaPlayerControl != null && mMediaPlayerControl.isPlaying()) {
                    // pause
                    PauseCauseBy causeBy = isActivityPaused ? PauseCauseBy.ActivityIsPaused : PauseCauseBy.PlayerControlTaken;
                    mMediaPlayerControl.pause(causeBy);
                } else {
                    // mMediaPlayerControl may be null here, pause the player directly
                    if (mPlayConfig != null && mPlayConfig.getPlayer() != null) {
                        // When the control is missing or not playing, the player is paused
                        // directly and the pause broadcast is sent here instead; with no control,
                        // the position sent is 0.
                        mPlayConfig.getPlayer().setPlayWhenReady(false);
                    }
                    // pause
                    PauseCauseBy causeBy = isActivityPaused ? PauseCauseBy.ActivityIsPaused : PauseCauseBy.PlayerControlTaken;
                    mBroadcaster.sendVideoIsPaused(
                            mPlayConfig.mFtvVideo.getMedia(),
                            causeBy.broadcastValue,
                            getCurrentPositionSec(),
                            false
                    );
                }
                // The control is unregistered but kept, so onPlayerResumed can re-register it and
                // resumeCurrent can start it again.
                mCheckPositionHandler.stopCheckingVideoPosition();
                // unregister receiver stuff
                if (mMediaPlayerControl != null) {
                    mMediaPlayerControl.unregister();
                }
                return;
            }
        }
        // Both possible causes here make stop keep the released config object instead of calling
        // reinit.
        StopCauseBy causeBy = isActivityPaused ? StopCauseBy.ActivityIsPaused : StopCauseBy.PlayerControlTaken;
        stop(causeBy);
    }

    /**
     * Stop reset config and clean player.
     *
     * @param causeBy
     */
    public void stop(StopCauseBy causeBy) {
        // Stops and releases the config's player. Exceptions from the player stop, including one
        // from a missing player, are logged and swallowed so the release, broadcasts and cleanup
        // still run.
        Log.v(LOG_TAG, "stop(causeBy: " + causeBy.name() + ")");

        Media media = null;
        if (mPlayConfig != null && mPlayConfig.mFtvVideo != null) {
            media = mPlayConfig.mFtvVideo.getMedia();
            try {
                mPlayConfig.getPlayer().stop();
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage() != null ? e.getMessage() : "Exception during stop");
            }
            // release config
            mPlayConfig.release();
        }
        // send broadcast video is stop
        mBroadcaster.sendVideoIsStop(
                media,
                causeBy.broadcastValue,
                getCurrentPositionSec()
        );
        // The stop broadcast above is sent even without a config, with null media. Its position is
        // read while the control still exists, before releaseMediaPlayerControl below.
        mCheckPositionHandler.stopCheckingVideoPosition();
        //stop adapter
        if (mNicePlugin != null) {
            mNicePlugin.fireStopAdapter();
        }
        releaseMediaPlayerControl();

        // For VideoEndReached or any other cause, reinit nulls the config and clears cues and the
        // surface. For the two pause-type causes, only cues are cleared and the released config
        // stays set, which hasPlayConfig and resumeCurrent later see.
        if (causeBy != StopCauseBy.ActivityIsPaused
                && causeBy != StopCauseBy.PlayerControlTaken) {
            // reinitialize critical fields
            reinit();
        } else {
            resetSubtitles();
        }
    }

    /**
     * Reset the player with initial condition
     * Not include broadcaster, context, srt,receiver
     */
    public void reinit() {
        // Steps run in order: config released and nulled, cues cleared, surface cleared, control
        // unregistered and nulled. Video-size listeners, the core listener and the pause flag are
        // also left untouched.
        Log.v(LOG_TAG, "reinit()");

        // release config
        if (mPlayConfig != null) {
            mPlayConfig.release();
            mPlayConfig = null;
        }

        //clear subtitles
        resetSubtitles();

        // clear surface
        SurfaceUtils.clearSurface(mSurfaceRenderer);

        // dismiss mediaPlayerControl
        releaseMediaPlayerControl();
    }

    /**
     * Sends null cues so the listener clears displayed captions; it does nothing when no listener
     * is set.
     */
    private void resetSubtitles() {
        // clear subtitles
        if (mListener != null) {
            mListener.onCuesUpdated(null);
        }
    }

    /**
     * Unregisters before dropping the reference so the control's registrations do not outlive it.
     */
    private void releaseMediaPlayerControl() {
        // dismiss mediaPlayerControl
        if (mMediaPlayerControl != null) {
            mMediaPlayerControl.unregister();
            mMediaPlayerControl = null;
        }
    }

    /**
     * Because unregister is called with fromActivityPaused true, the eStat receiver is
     * unregistered as well. fromError is passed along, but unregister does not read it.
     */
    public void release(boolean fromError) {
        Log.v(LOG_TAG, "release()");
        reinit();
        unregister(fromError, true);
    }

    /**
     * The control and polling are handled whatever the flags are; only the eStat receiver depends
     * on fromActivityPaused.
     */
    private void unregister(boolean fromError, boolean fromActivityPaused) {
        if (mEStatReceiver != null && fromActivityPaused) {
            mEStatReceiver.unregister();
        }

        if (mMediaPlayerControl != null) {
            mMediaPlayerControl.unregister();
        }

        if (mCheckPositionHandler != null) {
            mCheckPositionHandler.stopCheckingVideoPosition();
        }
    }

    /**
     * Still true after a pause-type stop, because that stop keeps the released config set.
     */
    public boolean hasPlayConfig() {
        return mPlayConfig != null;
    }

    /**
     * Live content throws LiveCannotBeResumed. An existing control, as kept by a plain pause, is
     * started; otherwise the config is replayed through playConfig. Any failure releases the
     * config and rethrows with the original resume error or UnidentifiedError, plus the start
     * position in seconds. With no config set, the log line's dereference is caught and reported
     * as UnidentifiedError with position 0.
     */
    public void resumeCurrent() throws FtvPlayerCoreResumeException {
        try {
            Log.v(LOG_TAG, "Resume playConfig (durationMs:" + mPlayConfig.getMediaDurationInMs() + ")");
            if (isPlayingLive()) {
                throw new FtvPlayerCoreResumeException(FtvPlayerCoreResumeException.PlayerCoreResumeError.LiveCannotBeResumed, mPlayConfig.getStartPositionMs() / 1000);
            }
            if (mMediaPlayerControl != null) {
                mMediaPlayerControl.start();
            } else {
                playConfig(mPlayConfig);
            }
        } catch (Exception e) {
            if (mPlayConfig != null) {
                mPlayConfig.release();
            }
            FtvPlayerCoreResumeException.PlayerCoreResumeError playerCoreResumeError;
            if (e instanceof FtvPlayerCoreResumeException) {
                playerCoreResumeError = ((FtvPlayerCoreResumeException) e).error;
            } else {
                playerCoreResumeError = FtvPlayerCoreResumeException.PlayerCoreResumeError.UnidentifiedError;
                Log.v(LOG_TAG, "Resume unidentified error: ", e);
            }

            throw new FtvPlayerCoreResumeException(playerCoreResumeError, mPlayConfig != null ? mPlayConfig.getStartPositionMs() / 1000 : 0);

        }
    }

    private void onStartBuffering() {
        if (!mIsBuffering) {
            mIsBuffering = true;
            mBroadcaster.sendPlayerBufferingStart();
        }
    }

    private void onStopBuffering() {
        if (mIsBuffering) {
            mIsBuffering = false;
            mBroadcaster.sendPlayerBufferingEnd();
        }
    }

    private void requestAudioFocus() {
        // A null listener is passed, so this core gets no callback when focus is lost.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(null);
    }

    /**
     * onStartPlaying gives its position in seconds, while onPositionUpdate gives milliseconds from
     * the position handler.
     */
    public interface FtvPlayerCoreListener {
        void onStartPlaying(FtvVideo ftvVideo, boolean playWhenReady, int positionSec, TrackFormat audioTrack, TrackFormat subtitleTrack);

        void onPositionUpdate(Media media, int positionMs);

        void onCompleted(Media media);

        void onError(FtvVideo ftvVideo, FtvPlayerException exception);

        void onCuesUpdated(List<Cue> cues);
    }

    public interface VideoSizeChangeListener {
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    /**
     * Polls playback position on the main thread with self-rescheduling messages; the previous
     * position travels in each message's arg1.
     */
    private static class CheckPositionHandler extends Handler {
        /**
         * An advance under 10 ms since the last check counts as static: no update is sent and the
         * next check comes after 100 ms.
         */
        private static final int THRESHOLD_VIDEO_POSITION_STATIC = 10;//ms

        private static final int HANDLER_MESS_CHECK_VIDEO_POSITION = 1;
        private static final int HANDLER_MESS_WAIT_FOR_VIDEO_DURATION = 2;
        /**
         * Gives 10 duration checks in all: one in startCheckingVideoPosition, then nine from the
         * handler, 200 ms apart. If the duration is still 0, the last message has arg1 0 and ends
         * the chain silently.
         */
        private static final int WAIT_FOR_VIDEO_DURATION_TRY = 10;
        private static final int WAIT_FOR_VIDEO_DURATION_INTERVAL_MS = 200;
        // minimum delay between two position checks, in ms
        private static final int MAX_VIDEO_NEXT_POSITION = 100;

        private final FtvPlayerCore mFtvPlayerCore;

        CheckPositionHandler(FtvPlayerCore ftvPlayerCore) {
            super(Looper.getMainLooper());
            this.mFtvPlayerCore = ftvPlayerCore;
        }

        /**
         * Needs mMediaPlayerControl to be non-null, as it is when called from onReady. Only a
         * pending position-check message blocks a restart, not a pending wait message.
         */
        private void startCheckingVideoPosition() {
            if (!this.hasMessages(HANDLER_MESS_CHECK_VIDEO_POSITION)) {
                if (mFtvPlayerCore.mMediaPlayerControl.getDuration() == 0) {
                    // wait for duration to start checker
                    sendMessageDelayed(obtainMessage(HANDLER_MESS_WAIT_FOR_VIDEO_DURATION, WAIT_FOR_VIDEO_DURATION_TRY - 1, 0), WAIT_FOR_VIDEO_DURATION_INTERVAL_MS);
                } else {
                    // The start position is sent as the previous position, so the first update
                    // goes out only once playback has moved at least 10 ms past it.
                    sendMessage(obtainMessage(HANDLER_MESS_CHECK_VIDEO_POSITION, mFtvPlayerCore.mPlayConfig != null ? mFtvPlayerCore.mPlayConfig.getStartPositionMs() : 0, 0));
                }
            }
        }

        private void stopCheckingVideoPosition() {
            // Removes pending messages of both types, ending either chain.
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESS_CHECK_VIDEO_POSITION:
                    // A null control ends the chain, because nothing is rescheduled.
                    if (mFtvPlayerCore.mMediaPlayerControl == null) {
                        // stop check video position
                        return;
                    }
                    // For example, previous 5000 and current 5300 is not static, so the delay is
                    // max(100, 1000 - 300) = 700 and the next check lands near 6000. At current
                    // 5950, 1000 - 950 = 50 is raised to 100. A seek back from 60000 to 10000
                    // gives a negative difference, so it counts as static, but arg1 becomes 10000
                    // and the next check sends the update.
                    long currentPosition = mFtvPlayerCore.mMediaPlayerControl.getCurrentPosition();
                    // sometime currentPosition is not changed
                    boolean isStatic = ((currentPosition - msg.arg1) < THRESHOLD_VIDEO_POSITION_STATIC);
                    // calculate next time position check ( smooth progress bar)
                    long nextDelay = isStatic ? MAX_VIDEO_NEXT_POSITION : Math.max(MAX_VIDEO_NEXT_POSITION, 1000 - (currentPosition % 1000));
                    // set next handler message
                    sendMessageDelayed(obtainMessage(HANDLER_MESS_CHECK_VIDEO_POSITION, (int) currentPosition, 0), nextDelay);
                    // send new updated position
                    if (!isStatic && mFtvPlayerCore.mPlayConfig != null && mFtvPlayerCore.mPlayConfig.mFtvVideo != null) {
                        Media media = mFtvPlayerCore.mPlayConfig.mFtvVideo.getMedia();
                        if (mFtvPlayerCore.mListener != null) {
                            mFtvPlayerCore.mListener.onPositionUpdate(media, (int) currentPosition);
                        }
                    }
                    break;
                case HANDLER_MESS_WAIT_FOR_VIDEO_DURATION:
                    // arg1 counts the tries left; once it reaches 0, nothing is rescheduled.
                    if (msg.arg1 > 0) {
                        // check if duration is set
                        if (mFtvPlayerCore.mMediaPlayerControl.getDuration() == 0) {
                            // wait for duration to set checker
                            sendMessageDelayed(obtainMessage(HANDLER_MESS_WAIT_FOR_VIDEO_DURATION, msg.arg1 - 1, 0), WAIT_FOR_VIDEO_DURATION_INTERVAL_MS);
                        } else {
                            // set checker
                            sendMessage(obtainMessage(HANDLER_MESS_CHECK_VIDEO_POSITION, mFtvPlayerCore.mPlayConfig != null ? mFtvPlayerCore.mPlayConfig.getStartPositionMs() : 0, 0));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static class Builder {
        public Builder() {
        }

        /**
         * Each call builds a new, independent core.
         */
        public FtvPlayerCore getPlayerCore(Context context, FtvPlayerAttrs attributes, FtvPlayerBroadcaster broadcaster, SurfaceRenderer surfaceRenderer, NiceFtvPlugin nicePlugin) {
            return new FtvPlayerCore(
                    context,
                    attributes,
                    broadcaster,
                    surfaceRenderer,
                    nicePlugin
            );
        }

    }
}
