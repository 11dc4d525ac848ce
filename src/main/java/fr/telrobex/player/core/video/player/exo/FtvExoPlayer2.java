/*
 * Adapts an ExoPlayer 2 SimpleExoPlayer to the IFtvVideoPlayer interface for a single media URI.
 * The constructor picks a MediaSource from the URI's inferred content type (DASH, SmoothStreaming,
 * HLS or progressive) and builds the player around a shared bandwidth meter and an adaptive track
 * selector. It also attaches inner listeners that turn ExoPlayer callbacks into calls on the
 * registered Listener objects and into broadcasts. Callers attach a surface, call prepare, and
 * then drive playback through setPlayWhenReady or the MediaPlayerControl. After release, most
 * player-backed methods check the player field for null and become no-ops or return defaults.
 */
package fr.telrobex.player.core.video.player.exo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.widget.MediaController;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.core.video.player.IFtvVideoPlayer;
import fr.telrobex.player.tracking.npaw.NiceFtvPlugin;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.util.UserAgentUtils;
import fr.telrobex.player.util.logger.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FtvExoPlayer2 implements IFtvVideoPlayer {

    private static final String LOG_TAG = FtvExoPlayer2.class.getSimpleName();

    /**
     * Static, so a single meter is shared by every FtvExoPlayer2 instance; it is given both to the
     * player and to each data source factory built here, and getBandwidthMeter exposes it.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private final Context mContext;
    /**
     * Iteration works on a snapshot of the list, so a listener can add or remove listeners from
     * inside a callback without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners;
    private SimpleExoPlayer mSimpleExoPlayer;
    private MediaSource mVideoSource;
    private DefaultTrackSelector mTrackSelector;
    private DataSource.Factory mMediaDataSourceFactory;

    /**
     * Written only by onTimelineChanged from the current manifest; it stays false until the first
     * timeline arrives.
     */
    private boolean mPlayingLive;

    private EventLogger mEventLogger;
    private FtvPlayerAttrs mFtvPlayerAttrs;

    public FtvExoPlayer2(Context context, FtvPlayerAttrs ftvPlayerAttrs, Uri uri) {
        Log.v(LOG_TAG, "Constructor - uri: " + uri);

        mContext = context;
        mFtvPlayerAttrs = ftvPlayerAttrs;
        listeners = new CopyOnWriteArrayList<>();

        // Must run before buildMediaSource, which reads this field for chunk, segment and
        // progressive loading.
        mMediaDataSourceFactory = buildDataSourceFactory(BANDWIDTH_METER);

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The same selector is shared by the player, the EventLogger and
        // selectTrack/getTrackFormats, so overrides set there apply to the running player.
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        mVideoSource = buildMediaSource(uri, null);
        mEventLogger = new EventLogger(mTrackSelector);
        // The media source is not handed over here; it is only given to the player in prepare, or
        // again in the live-window retry.
        mSimpleExoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(mTrackSelector).setBandwidthMeter(BANDWIDTH_METER).build();
        mSimpleExoPlayer.addVideoListener(videoListener);
        mSimpleExoPlayer.addListener(mEventListener);
        mSimpleExoPlayer.addAnalyticsListener(mEventLogger);
        mSimpleExoPlayer.addTextOutput(mTextOutput);

        // Runs on every construction; the helper's behaviour on repeated calls is decided by
        // NetworkUtil.
        NetworkUtil.enabledDefaultCookieManager();
    }

    /**
     * Returns the static meter shared by all instances, not a per-player one.
     */
    public static DefaultBandwidthMeter getBandwidthMeter() {
        return BANDWIDTH_METER;
    }

    /**
     * Returns whether a source error was caused by a {@link BehindLiveWindowException}.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Checked first because getSourceException is only valid for source-type errors; renderer
        // or unexpected errors return false straight away.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        // Walks the whole cause chain, so a BehindLiveWindowException wrapped at any depth still
        // counts; the loop ends when getCause returns null.
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Returns the logger created in the constructor; release does not null it, so it stays
     * available afterwards.
     */
    public EventLogger getEventLogger() {
        return mEventLogger;
    }

    @Override
    public void setSurface(final SurfaceRenderer surfaceRenderer) {
        if (mSimpleExoPlayer != null) {
            // A SurfaceView wins when the renderer has both; the TextureView path is taken only
            // when there is no SurfaceView, and nothing happens when neither exists or the player
            // is released.
            if (surfaceRenderer.getSurfaceView() != null) {
                mSimpleExoPlayer.setVideoSurfaceHolder(surfaceRenderer.getSurfaceView().getHolder());
            } else if (surfaceRenderer.getTextureView() != null) {
                surfaceRenderer.getTextureView().setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // On teardown the player stops using this view and the SurfaceTexture is
                        // released here; returning true tells the framework not to release it
                        // again.
                        mSimpleExoPlayer.clearVideoTextureView(surfaceRenderer.getTextureView());
                        surface.release();
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                });
                mSimpleExoPlayer.setVideoTextureView(surfaceRenderer.getTextureView());
            }
        }
    }

    @Override
    public MediaController.MediaPlayerControl getMediaPlayerControl() {
        // Returns the single control instance held in a field, so every caller shares the same
        // object.
        return mMediaPlayerControl;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(long startPosition) {
        if (mSimpleExoPlayer != null) {
            for (Listener listener : listeners) {
                // Tells listeners the player is preparing with state code 2, a value that
                // getFTVPlayerState never produces, before ExoPlayer itself reports any state.
                listener.onStateChanged(mSimpleExoPlayer.getPlayWhenReady(), 2);
            }

            // The seek comes before prepare, and prepare is called with resetPosition false, so
            // playback starts at startPosition instead of the timeline's default position;
            // resetState true drops any previous timeline and manifest.
            mSimpleExoPlayer.seekTo(startPosition);
            mSimpleExoPlayer.prepare(mVideoSource, false, true);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public void stop() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.stop();
        }
    }

    @Override
    public void release() {
        // Listeners are detached before the player is released so no callback reaches this object
        // from a released player; the fields are then nulled, which turns a second release call
        // into a no-op.
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.removeTextOutput(mTextOutput);
            mSimpleExoPlayer.removeVideoListener(videoListener);
            mSimpleExoPlayer.removeListener(mEventListener);
            mSimpleExoPlayer.removeAnalyticsListener(mEventLogger);
            mSimpleExoPlayer.release();
            mSimpleExoPlayer = null;
            mVideoSource = null;
            mMediaDataSourceFactory = null;
            mTrackSelector = null;
        }
    }

    @Override
    public boolean isPlayingLive() {
        return mPlayingLive;
    }

    @Override
    public TrackFormat setSubtitleTrack(TrackFormat trackFormat) {
        // Passing null or a format with an empty id switches subtitles off; see selectTrack.
        return selectTrack(C.TRACK_TYPE_TEXT, trackFormat);
    }

    @Override
    public TrackFormat setAudioTrack(TrackFormat trackFormat) {
        // Unlike subtitles, an audio call with no match leaves the current audio selection in
        // place and only returns null.
        return selectTrack(C.TRACK_TYPE_AUDIO, trackFormat);
    }

    /**
     * Finds the track whose id and MIME type match trackFormat in the renderer for trackType and
     * sets a selection override on it. Returns the input unchanged after release, null when tracks
     * are not mapped yet or nothing matches, and otherwise a new TrackFormat built from the chosen
     * Format. For text tracks the renderer is also enabled on a match and disabled otherwise,
     * which is how a null argument hides subtitles.
     */
    private TrackFormat selectTrack(int trackType, TrackFormat trackFormat) {
        if (mTrackSelector == null) {
            return trackFormat;
        }
        // If no renderer of this type exists, this falls back to index 0, so the lookup below then
        // runs against the first renderer's groups.
        int mappedRendererIndex = getRendererIndex(trackType);
        TrackGroupArray rendererTrackGroups = mTrackSelector.getCurrentMappedTrackInfo() != null ? mTrackSelector.getCurrentMappedTrackInfo().getTrackGroups(mappedRendererIndex) : null;

        if (rendererTrackGroups == null) {
            return null;
        }

        //trackFormat has to be set at null to disable subtitles
        boolean disableRenderer = false;
        Format selectedFormat = null;
        if (trackFormat != null && !TextUtils.isEmpty(trackFormat.getId())) {
            int groupIndex = -1;
            int trackIndex = -1;
            // The break only leaves the inner loop, so within a group the first match is taken,
            // but a match in a later group replaces an earlier one. Example: id "fr" found at
            // group 0 track 1 and group 2 track 0 gives the override (2, 0).
            for (int i = 0; i < rendererTrackGroups.length; i++) {
                TrackGroup trackGroup = rendererTrackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);
                    if (format == null) {
                        continue;
                    }
                    // The MIME check keeps an id shared by tracks of different kinds, such as an
                    // audio and a text track, from selecting the wrong one.
                    if (trackFormat.getId().equals(format.id) && checkFormatMimeType(trackType, format.sampleMimeType)) {
                        groupIndex = i;
                        trackIndex = j;
                        selectedFormat = format;
                        break;
                    }
                }
            }
            if (groupIndex != -1 && trackIndex != -1) {
                DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
                // The override is tied to this renderer and this exact TrackGroupArray, so it
                // holds only while the player keeps the same mapped groups.
                DefaultTrackSelector.ParametersBuilder parametersBuilder = mTrackSelector.buildUponParameters().setSelectionOverride(mappedRendererIndex, rendererTrackGroups, override);
                mTrackSelector.setParameters(parametersBuilder.build());
            } else {
                disableRenderer = true;
            }

        } else {
            disableRenderer = true;
        }

        // Runs on every text call, so a successful subtitle selection also re-enables a renderer
        // that an earlier null call disabled.
        if (trackType == C.TRACK_TYPE_TEXT) {
            DefaultTrackSelector.ParametersBuilder parametersBuilder = mTrackSelector.buildUponParameters().setRendererDisabled(mappedRendererIndex, disableRenderer);
            mTrackSelector.setParameters(parametersBuilder.build());
        }

        return selectedFormat == null ? null : new TrackFormat(selectedFormat);
    }

    /**
     * Collects the formats of the renderer for trackType whose sample MIME type is of that type,
     * sorted by TrackFormat's natural order. Returns null when no tracks are mapped yet, and an
     * empty list when none match.
     */
    private ArrayList<TrackFormat> getTrackFormats(int trackType) {
        int type = getRendererIndex(trackType);
        TrackGroupArray rendererTrackGroups = mTrackSelector.getCurrentMappedTrackInfo() != null ? mTrackSelector.getCurrentMappedTrackInfo().getTrackGroups(type) : null;

        if (rendererTrackGroups == null) {
            return null;
        }
        ArrayList<TrackFormat> trackFormats = new ArrayList<>();

        for (int i = 0; i < rendererTrackGroups.length; i++) {
            TrackGroup current = rendererTrackGroups.get(i);
            for (int j = 0; j < current.length; j++) {
                Format format = current.getFormat(j);
                if (checkFormatMimeType(trackType, format.sampleMimeType)) {
                    if (trackType == C.TRACK_TYPE_TEXT) {
                        // A text format counts only if it has a container MIME type, a language or
                        // a non-zero selection flag; a text format with all three unset is left
                        // out of the list.
                        if (format.containerMimeType != null || format.language != null || format.selectionFlags != 0) {
                            TrackFormat trackFormat = new TrackFormat(format);
                            trackFormats.add(trackFormat);
                        }
                    } else {
                        TrackFormat trackFormat = new TrackFormat(format);
                        trackFormats.add(trackFormat);
                    }
                }
            }
        }

        Collections.sort(trackFormats);

        return trackFormats;
    }

    private boolean checkFormatMimeType(int trackType, String sampleMimeType) {
        // MimeTypes.getTrackType maps a sample MIME type to a C.TRACK_TYPE_* constant, so a
        // missing or unrecognized MIME type never matches the audio or text type.
        return trackType == MimeTypes.getTrackType(sampleMimeType);
    }

    // Private methods

    /**
     * Builds a {@link MediaSource} for {@code uri}.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // With a null override the type is inferred from the URI path, for example a path ending
        // in .m3u8 gives HLS and one ending in .mpd gives DASH.
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                // A one-element array lets the listener below, which must capture an effectively
                // final variable, reach the source that is only created after the listener exists.
                final DashMediaSource[] dashSource = new DashMediaSource[1];
                final FtvRedirectHttpDataSource.RedirectionListener redirectionListener = new FtvRedirectHttpDataSource.RedirectionListener() {
                    @Override
                    public void onRedirect(String redirectedUrl) {
                        // When the manifest request is redirected, later manifest refreshes go
                        // straight to the new URL instead of through the redirect again.
                        dashSource[0].replaceManifestUri(Uri.parse(redirectedUrl));
                    }
                };
                // Only the manifest loads through the redirect-aware factory; media chunks use the
                // shared factory.
                dashSource[0] = new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mMediaDataSourceFactory),
                        buildRedirectDataSourceFactory(redirectionListener, getBandwidthMeter())
                ).createMediaSource(uri);
                return dashSource[0];
            case C.TYPE_SS:
                // The manifest loads through a fresh plain factory and the chunks through the
                // shared one, so no redirect tracking applies here.
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mMediaDataSourceFactory),
                        buildDataSourceFactory(getBandwidthMeter()))
                        .createMediaSource(uri);

            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mMediaDataSourceFactory)
                        .createMediaSource(uri);

            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mMediaDataSourceFactory)
                        .createMediaSource(uri);
            default: {
                // Reached only for a type value other than the four handled above.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param bandwidthMeter The DefaultBandwidthMeter.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Local file, asset and content URIs go to DefaultDataSourceFactory's own handlers, while
        // http(s) URIs go to the HTTP factory built below, and both report transfers to the given
        // meter.
        return new DefaultDataSourceFactory(mContext, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a new DataSource factory with a {@link FtvRedirectHttpDataSourceFactory}.
     *
     * @param redirectionListener the redirect listener for a dash source.
     * @param bandwidthMeter      The DefaultBandwidthMeter.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildRedirectDataSourceFactory(FtvRedirectHttpDataSource.RedirectionListener redirectionListener, DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(mContext, bandwidthMeter, buildRedirectHttpDataSourceFactory(redirectionListener, bandwidthMeter));
    }

    /**
     * Returns a new HttpDataSourceFactory.
     *
     * @param bandwidthMeter The DefaultBandwidthMeter.
     * @return A new HttpDataSourceFactory.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Connect and read timeouts are 8000 ms each, and the final true allows redirects between
        // http and https.
        return new DefaultHttpDataSourceFactory(UserAgentUtils.getUserAgent(mContext), bandwidthMeter, 8000, 8000, true);
    }

    /**
     * Returns a new HttpDataSourceFactory with a FtvRedirectHttpDataSource in order to listen to a manifest redirection.
     *
     * @param redirectionListener the redirect listener for a dash source.
     * @param bandwidthMeter      The DefaultBandwidthMeter.
     * @return A new HttpDataSourceFactory.
     */
    private HttpDataSource.Factory buildRedirectHttpDataSourceFactory(final FtvRedirectHttpDataSource.RedirectionListener redirectionListener, DefaultBandwidthMeter bandwidthMeter) {
        // Takes the same user agent, meter, timeouts and redirect flag as the plain HTTP factory,
        // plus the listener that is told of manifest redirects.
        return new FtvRedirectHttpDataSourceFactory(redirectionListener, UserAgentUtils.getUserAgent(mContext), bandwidthMeter, 8000, 8000, true);
    }

    /**
     * Returns the first renderer whose type equals renderType. It returns 0 both when no renderer
     * matches and after release, so callers cannot tell those cases apart from a real match at
     * index 0.
     */
    private int getRendererIndex(int renderType) {
        if (mSimpleExoPlayer != null) {
            for (int i = 0; i < mSimpleExoPlayer.getRendererCount(); i++) {
                if (mSimpleExoPlayer.getRendererType(i) == renderType) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Relaunches playback after a BehindLiveWindowException.
     *
     * @return null on success, otherwise the exception to report.
     */
    private Exception retryPlaybackOnBehindLiveWindowException() {
        try {
            Log.w(LOG_TAG, "BehindLiveWindowException intercept, try to relaunch player.");
            // Playback is forced to resume, and preparation restarts at the default position of
            // the new timeline, which is the live edge. The retry broadcast is only sent if
            // prepare did not throw.
            mSimpleExoPlayer.setPlayWhenReady(true);
            // Listeners get state code 2, the same value prepare sends, before preparation starts
            // again.
            for (Listener listener : listeners) {
                listener.onStateChanged(mSimpleExoPlayer.getPlayWhenReady(), 2);
            }
            mSimpleExoPlayer.prepare(mVideoSource, true, true);

            // Sent only when prepare returned normally, since an exception skips straight to the
            // catch block.
            FtvPlayerBroadcaster.getInstance(mContext, mFtvPlayerAttrs.playerUUID).sendRetryLive();
        } catch (Exception exception) {
            Log.w(LOG_TAG, "Retry play live failed: ", exception);
            // The original failure is kept as the cause, so listeners receive a wrapper that still
            // carries the underlying error.
            return new Exception(
                    "Fail to relaunch video player after BehindLiveWindowException",
                    exception);
        }
        return null;
    }

    private VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            for (Listener listener : listeners) {
                // Rotation is dropped here; listeners get only the size and the pixel aspect
                // ratio.
                listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
        }
    };

    /**
     * Listener of ExoPlayer events.
     */
    private Player.EventListener mEventListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // Check if manifest is for a live stream
            if (manifest != null) {
                // An HLS master manifest without a media playlist does not return here and falls
                // through to false.
                if (manifest instanceof HlsManifest
                        && ((HlsManifest) manifest).mediaPlaylist != null) {
                    // A media playlist without an end tag can still grow, so it is treated as
                    // live; a playlist with the tag counts as on demand.
                    mPlayingLive = !((HlsManifest) manifest).mediaPlaylist.hasEndTag;
                    return;
                } else if (manifest instanceof DashManifest) {
                    mPlayingLive = ((DashManifest) manifest).dynamic;
                    return;
                }
            }
            // Reached for a null manifest, SmoothStreaming, progressive sources and HLS without a
            // media playlist, so these always count as not live.
            mPlayingLive = false;
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Both lists are rebuilt from the selector's mapping on every track change, even when
            // accessibility is off and nothing is sent.
            ArrayList<TrackFormat> subtitleTracks = getTrackFormats(C.TRACK_TYPE_TEXT);
            ArrayList<TrackFormat> audioTracks = getTrackFormats(C.TRACK_TYPE_AUDIO);

            // Broadcasts go out only when accessibility is enabled in the global configuration,
            // and only for non-empty lists, so a stream without subtitles sends no subtitle
            // broadcast.
            if (FtvPlayerConfiguration.getInstance().isAccessibilityEnabled()) {
                if (subtitleTracks != null && !subtitleTracks.isEmpty()) {
                    FtvPlayerBroadcaster
                            .getInstance(mContext, mFtvPlayerAttrs.playerUUID)
                            .sendSubtitlesTracksDetected(subtitleTracks);
                }

                if (audioTracks != null && !audioTracks.isEmpty()) {
                    FtvPlayerBroadcaster
                            .getInstance(mContext, mFtvPlayerAttrs.playerUUID)
                            .sendAudioTracksDetected(audioTracks);
                }
            }
        }

        @Override
        public void onLoadingChanged(boolean b) {
        }

        @Override
        public void onPlayerStateChanged(boolean waitingReady, int playbackState) {
            for (Listener listener : listeners) {
                // The first argument is ExoPlayer's playWhenReady flag, and the state is
                // translated by getFTVPlayerState.
                listener.onStateChanged(waitingReady, getFTVPlayerState(playbackState));
            }
        }

        @Override
        public void onRepeatModeChanged(int i) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean b) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException originalError) {
            Exception exception = originalError;
            // Only behind-live-window source errors get an automatic retry; any other error goes
            // straight to listeners unchanged.
            boolean behindLiveWindow = isBehindLiveWindow(originalError);
            if (behindLiveWindow) {
                exception = retryPlaybackOnBehindLiveWindowException();
                // A null result means the retry started, so the error is swallowed and listeners
                // see no onError.
                if (exception == null) {
                    // session reset
                    return;
                }
            }
            for (Listener listener : listeners) {
                listener.onError(exception);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }
    };

    /**
     * Listener of cue
     */
    private TextOutput mTextOutput = new TextOutput() {
        @Override
        public void onCues(List<Cue> cues) {
            // Every cue update, including an empty list, is forwarded, which lets listeners clear
            // displayed subtitles.
            for (Listener listener : listeners) {
                listener.onCuesUpdated(cues);
            }
        }
    };

    /**
     * Get the player state.
     */
    private int getFTVPlayerState(int playbackState) {
        // Maps ExoPlayer states to this player's state codes: buffering to 3, ready to 4, ended to
        // 5, and idle or any unknown state to 1.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return 3;
            case Player.STATE_ENDED:
                return 5;
            case Player.STATE_READY:
                return 4;
            case Player.STATE_IDLE:
            default:
                return 1;
        }
    }

    /**
     * Adapts the player to Android's MediaController API. After release every call is a no-op or
     * returns 0 or false, except the capability flags, which stay true.
     */
    private MediaController.MediaPlayerControl mMediaPlayerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            if (mSimpleExoPlayer != null) {
                // Start and pause only toggle playWhenReady; they do not prepare or stop the
                // player.
                mSimpleExoPlayer.setPlayWhenReady(true);
            }
        }

        @Override
        public void pause() {
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.setPlayWhenReady(false);
            }
        }

        @Override
        public int getDuration() {
            if (mSimpleExoPlayer != null) {
                long duration = mSimpleExoPlayer.getDuration();
                // C.TIME_UNSET, meaning the duration is not yet known (as in live streams or
                // before preparation), is reported as 0. Other values are cast from long
                // milliseconds to int.
                return duration == C.TIME_UNSET ? 0 : (int) duration;
            } else {
                return 0;
            }
        }

        @Override
        public int getCurrentPosition() {
            if (mSimpleExoPlayer != null) {
                // The long position in milliseconds is narrowed to int, matching the
                // MediaPlayerControl signature.
                return (int) mSimpleExoPlayer.getCurrentPosition();
            } else {
                return 0;
            }
        }

        @Override
        public void seekTo(int pos) {
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.seekTo(pos);
            }
        }

        @Override
        public boolean isPlaying() {
            // Buffering counts as not playing even when playWhenReady is true; only the ready
            // state with playWhenReady set returns true.
            return mSimpleExoPlayer != null
                    && mSimpleExoPlayer.getPlaybackState() == Player.STATE_READY
                    && mSimpleExoPlayer.getPlayWhenReady();
        }

        @Override
        public int getBufferPercentage() {
            if (mSimpleExoPlayer != null) {
                return mSimpleExoPlayer.getBufferedPercentage();
            } else {
                return 0;
            }
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // Always 0; the player's own audio session is not exposed through this control.
            return 0;
        }
    };

    /**
     * Returns null after release, since release clears this field.
     */
    public ExoPlayer getExoPlayer() {
        return mSimpleExoPlayer;
    }

    public void setYouboraPlugin(NiceFtvPlugin niceFtvPlugin) {
        // Forwards the plugin to the event logger created in the constructor; the null check only
        // matters if the logger was never set.
        if (mEventLogger != null) {
            mEventLogger.setYouboraPlugin(niceFtvPlugin);
        }
    }
}
