/*
 * Extends ExoPlayer's EventLogger so that load completion, downstream format changes and upstream
 * discards push the loaded format's bitrate, size and frame rate into an attached Youbora plugin.
 * These three overrides do not call the superclass, so the base class logs nothing for those
 * events, while its other callbacks keep their behaviour. Until setYouboraPlugin supplies a plugin
 * whose adapter exists, the updates are skipped.
 */
package fr.telrobex.player.core.video.player.exo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;

import fr.telrobex.player.tracking.npaw.NiceFtvPlugin;

final class EventLogger extends com.google.android.exoplayer2.util.EventLogger {

    private NiceFtvPlugin youboraPlugin;

    /**
     * @param trackSelector The track selector whose selected tracks are logged.
     */
    public EventLogger(MappingTrackSelector trackSelector) {
        super(trackSelector);
    }

    public void setYouboraPlugin(NiceFtvPlugin youboraPlugin) {
        this.youboraPlugin = youboraPlugin;
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        updateBitrateForNpaw(mediaLoadData);
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        updateBitrateForNpaw(mediaLoadData);
    }

    @Override
    public void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
        updateBitrateForNpaw(mediaLoadData);
    }

    private void updateBitrateForNpaw(MediaLoadData mediaLoadData) {
        // All three guards must pass: the load data carries a format, a plugin is attached, and
        // that plugin has an adapter.
        if (mediaLoadData.trackFormat != null && youboraPlugin != null && youboraPlugin.getAdapter() != null) {
            // Only default and video track types report, so audio and text loads leave the
            // reported bitrate and quality unchanged. The adapter is cast to Exoplayer2Adapter
            // before its bitrate is set.
            if (mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT || mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
                ((Exoplayer2Adapter)youboraPlugin.getAdapter()).setBitrate(mediaLoadData.trackFormat.bitrate);
                youboraPlugin.updateQualityProvider(mediaLoadData.trackFormat.bitrate, mediaLoadData.trackFormat.width, mediaLoadData.trackFormat.height, mediaLoadData.trackFormat.frameRate);
            }
        }
    }
}
