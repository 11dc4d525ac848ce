/*
 * Ties one FtvVideo to the player that plays it and tracks its own PlayConfigState. play() builds
 * a new FtvExoPlayer2 unless the state is Prepared, attaches mPlayerListener, sets the surface and
 * playWhenReady, then prepares at the saved start position. Player callbacks are forwarded to the
 * PlayConfigListener given to play(): integer states become named callbacks and exceptions are
 * wrapped as FtvPlayerException. With no listener set, the callbacks update the state themselves.
 * A READY report after PrepareCalled gives Prepared, and an error releases the player and returns
 * to Created. play() and those listener-less branches synchronize on this instance.
 */
package fr.telrobex.player.core.video.playconfig;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.core.video.player.IFtvVideoPlayer;
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer2;
import fr.telrobex.player.util.logger.Log;

import java.net.SocketTimeoutException;
import java.util.List;

public class PlayConfig {

    private static final String LOG_TAG = PlayConfig.class.getSimpleName();

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * The log tag is the first four characters of the media id string, so that string must be at
     * least this long or the constructor's substring throws.
     */
    private static final int MEDIA_TAG_LENGTH = 4;

    /**
     * Receives player states mapped from integer codes and errors already wrapped as
     * FtvPlayerException. onCuesUpdated gets no source argument.
     */
    public static interface PlayConfigListener {
        void onIdle(PlayConfig source);
        void onBuffering(PlayConfig source);
        void onPreparing(PlayConfig source);
        void onReady(PlayConfig source, boolean playWhenReady);
        void onEnded(PlayConfig source);
        void onError(PlayConfig source, FtvPlayerException e);
        void onVideoSizeChanged(PlayConfig source, int width, int height, float pixelWidthHeightRatio);
        void onCuesUpdated(List<Cue> cues);
    }

    /**
     * Set on every play() call. While null, mPlayerListener changes mState itself instead of
     * forwarding.
     */
    private PlayConfigListener mPlayConfigListener;

    private PlayConfigState mState;
    /**
     * Null until the first play(). It is set back to null after an error that arrives with no
     * listener set.
     */
    private IFtvVideoPlayer mVideoPlayer;

    public final FtvVideo mFtvVideo;

    private final FtvPlayerAttrs mFtvPlayerAttrs;
    private final Context mContext;
    private final String mLogMediaTag;

    /**
     * Stays 0 until setMediaDurationInMs is called.
     */
    private int mMediaDurationMs = 0;
    /**
     * Passed to prepare() on every play() until resetStartPosition clears it.
     */
    private int mStartPositionMs = 0;
    /**
     * One instance shared by every player this object creates.
     */
    private final IFtvVideoPlayer.Listener mPlayerListener = new IFtvVideoPlayer.Listener() {
        @Override
        public void onStateChanged(boolean playWhenReady, int state) {
            Log.v(LOG_TAG, mLogMediaTag + " onStateChanged: " + state + " - playWhenReady: " + playWhenReady);

            if (mPlayConfigListener != null) {
                // 1: idle, 2: preparing, 3: buffering, 4: ready, 5: ended
                switch (state) {
                    case 1:
                        Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_IDLE (" + state + ")");
                        mPlayConfigListener.onIdle(PlayConfig.this);
                        break;
                    case 3:
                        Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_BUFFERING (" + state + ")");
                        mPlayConfigListener.onBuffering(PlayConfig.this);
                        break;
                    case 2:
                        Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_PREPARING (" + state + ")");
                        mPlayConfigListener.onPreparing(PlayConfig.this);
                        break;
                    case 4:
                        Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_READY (" + state + ")");
                        mPlayConfigListener.onReady(PlayConfig.this, playWhenReady);
                        break;
                    case 5:
                        Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_ENDED (" + state + ")");
                        mPlayConfigListener.onEnded(PlayConfig.this);
                        break;
                    default:
                        break;
                }
            } else {
                // With no listener, only READY (4) reached from PrepareCalled advances to
                // Prepared, which lets a later play() reuse the player instead of rebuilding it.
                synchronized (PlayConfig.this) {
                    if (4 == state) {
                        if (PlayConfigState.PrepareCalled == mState) {
                            setState(PlayConfigState.Prepared);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Exception e) {
            Log.d(this.getClass().getSimpleName(), mLogMediaTag + " onError: ", e);
            if (mPlayConfigListener != null) {
                // Timeouts map to PlayingTimeoutError. An ExoPlaybackException splits on whether
                // its cause is an unrecognized input format. An FtvPlayerException passes through
                // unwrapped, and anything else becomes VideoNativePlayerError.
                if(e instanceof SocketTimeoutException) {
                    mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.PlayingTimeoutError, null, e));
                }
                else if(e instanceof ExoPlaybackException) {
                    if(e.getCause() != null && e.getCause() instanceof UnrecognizedInputFormatException) {
                        mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.VideoExoPlayerInternalTrackRendererError, null,e));
                    } else {
                        mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.VideoExoPlayerError, null,e));
                    }
                }
                else if(e instanceof FtvPlayerException) {
                    mPlayConfigListener.onError(PlayConfig.this, (FtvPlayerException)e);
                }
                else {
                    mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.VideoNativePlayerError, null,e));
                }
            } else {
                // Dropping the player and returning to Created makes the next play() build a fresh
                // one.
                synchronized (PlayConfig.this) {
                    if (mVideoPlayer != null) {
                        mVideoPlayer.release();
                    }
                    mVideoPlayer = null;
                    setState(PlayConfigState.Created);
                }
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            Log.d(this.getClass().getSimpleName(), mLogMediaTag + " onVideoSizeChanged: " + width + "x" + height + ", " + pixelWidthHeightRatio);
            if (mPlayConfigListener != null) {
                mPlayConfigListener.onVideoSizeChanged(PlayConfig.this, width, height, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onCuesUpdated(List<Cue> cues) {
            if(mPlayConfigListener != null) {
                mPlayConfigListener.onCuesUpdated(cues);
            }
        }
    };

    public PlayConfig(Context context, FtvPlayerAttrs playerAttrs, FtvVideo ftvVideo) {
        Log.d(this.getClass().getSimpleName(), "PlayConfig constructor - video UUID: " + ftvVideo.getMedia().getId());
        mFtvVideo = ftvVideo;
        mContext = context;
        mFtvPlayerAttrs = playerAttrs;
        mLogMediaTag = ftvVideo.getMedia().getId().toString().substring(0, MEDIA_TAG_LENGTH);
        setState(PlayConfigState.Created);

        // the start position is taken once, then cleared from the attributes
        if (playerAttrs.startPositionSec > 0) {
            // For example, startPositionSec 90 gives 90000 ms. Zeroing it in the shared attributes
            // means a later PlayConfig built from the same attributes starts at 0.
            mStartPositionMs = playerAttrs.startPositionSec * 1000;
            playerAttrs.startPositionSec = 0;
        }
    }

    public IFtvVideoPlayer getPlayer() {
        return mVideoPlayer;
    }

    /**
     * Creates a new player on each call, parsing the media URL into a Uri.
     */
    private IFtvVideoPlayer obtainVideoPlayer() {
        return new FtvExoPlayer2(mContext, mFtvPlayerAttrs, Uri.parse(mFtvVideo.getMedia().getUrl()));
    }

    /**
     * The listener is stored before the switch, so it is replaced even when the state is
     * PlayCalled and nothing else happens.
     */
    public void play(SurfaceRenderer renderer, PlayConfigListener listener, boolean playWhenReady) {
        synchronized (this) {
            Log.v(LOG_TAG, mLogMediaTag + " play - listener: " + listener + " - mState: " + mState + " - playWhenReady: " + playWhenReady + " - mStartPositionMs: " + mStartPositionMs);
            mPlayConfigListener = listener;
            switch (mState) {
                case Created:
                case Released:
                case Paused:
                case PrepareCalled:

                    // Releases any earlier player before replacing it, so this object holds only
                    // one player at a time.
                    if(mVideoPlayer != null) {
                        mVideoPlayer.release();
                        mVideoPlayer = null;
                    }
                    mVideoPlayer = obtainVideoPlayer();
                    mVideoPlayer.addListener(mPlayerListener);
                // With no break above, a freshly created player also runs these steps. From
                // Prepared, the existing player is reused.
                case Prepared:
                    mVideoPlayer.setSurface(renderer);
                    mVideoPlayer.setPlayWhenReady(playWhenReady);
                    mVideoPlayer.prepare(mStartPositionMs);
                    setState(PlayConfigState.PlayCalled);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Marks Paused so the next play() rebuilds the player. Unlike play(), this is not
     * synchronized.
     */
    public void onPlayerPaused() {
        Log.d(this.getClass().getSimpleName(), mLogMediaTag + " onPlayerPaused - mState: " + mState);
        setState(PlayConfigState.Paused);
    }

    /**
     * Compares wall-clock milliseconds with the video's global expiration time.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > mFtvVideo.getGlobalExpirationTimeMs();
    }

    public long getMediaDurationInMs() {
        return mMediaDurationMs;
    }

    /**
     * A zero duration falls back to the media's own duration in seconds. The result is then
     * written back to the media as rounded seconds. For example, 0 with a media duration of 120
     * gives 120000 ms; 90500 ms stores 91 s because Math.round(90.5f) is 91.
     */
    public void setMediaDurationInMs(int mediaDurationMs) {
        if (mediaDurationMs == 0 && mFtvVideo.getMedia().getDuration() > 0) {
            mediaDurationMs = mFtvVideo.getMedia().getDuration() * 1000;
        }
        mMediaDurationMs = mediaDurationMs;
        mFtvVideo.getMedia().setDuration(Math.round(mediaDurationMs / 1000.0f));
    }

    public int getStartPositionMs() {
        return mStartPositionMs;
    }

    /**
     * After this, the next play() prepares from position 0.
     */
    public void resetStartPosition() {
        Log.d(this.getClass().getSimpleName(), mLogMediaTag + " resetStartPosition");
        mStartPositionMs = 0;
    }

    /**
     * The player reference is kept. A later play() in Released state releases it and creates a new
     * one.
     */
    public void release() {
        Log.d(this.getClass().getSimpleName(), mLogMediaTag + " release");
        if(mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        setState(PlayConfigState.Released);
    }

    /**
     * Delegates to the current player, so play() must have created one first or this throws a
     * NullPointerException.
     */
    public TrackFormat setSubtitleTrack(TrackFormat subtitleTrackInfo) {
        Log.d(this.getClass().getSimpleName(), mLogMediaTag + " setSubtitleTrack: " + subtitleTrackInfo);
        return mVideoPlayer.setSubtitleTrack(subtitleTrackInfo);
    }

    public TrackFormat setAudioTrack(TrackFormat audioTrackInfo) {
        Log.d(this.getClass().getSimpleName(), mLogMediaTag + " setAudioTrack: " + audioTrackInfo);
        return mVideoPlayer.setAudioTrack(audioTrackInfo);
    }

    /**
     * Every state change goes through here, so each one is logged with the media tag.
     */
    private void setState(PlayConfigState state) {
        Log.d(this.getClass().getSimpleName(), mLogMediaTag + " setState: " + state);
        mState = state;
    }
}
