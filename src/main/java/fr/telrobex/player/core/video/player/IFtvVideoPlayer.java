/*
 * Declares the playback engine contract that FtvVideoPlayerControl drives: preparation from a
 * start time, a MediaPlayerControl for play, pause, seek and position queries, surface and track
 * selection, stop and release, and listeners for state, error, video size and subtitle cue
 * callbacks.
 */
package fr.telrobex.player.core.video.player;

import android.widget.MediaController;

import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;

import java.util.List;

public interface IFtvVideoPlayer {
    /**
     * Playback state codes, numbered 1 to 5 from idle to ended.
     */
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int widthPx, int heightPx, float pixelWidthHeightRatio);
        void onCuesUpdated(List<Cue> cues);
    }

    void prepare(long startTimeMs);
    MediaController.MediaPlayerControl getMediaPlayerControl();

    void setSurface(SurfaceRenderer surfaceRenderer);

    TrackFormat setSubtitleTrack(TrackFormat trackFormat);

    TrackFormat setAudioTrack(TrackFormat trackFormat);

    void setPlayWhenReady(boolean playWhenReady);

    void stop();

    void release();

    boolean isPlayingLive();

    void addListener(Listener ftvPlayerListener);

    void removeListener(Listener ftvPlayerListener);
}
