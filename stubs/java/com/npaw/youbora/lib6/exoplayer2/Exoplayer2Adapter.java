/*
 * Stand-in for the NPAW Youbora audience-measurement library (com.npaw.youbora.lib6), which is not
 * served: only the members that the player (fr.telrobex.player.tracking.npaw) calls. Nothing is
 * sent anywhere; what the plugin is told is kept for tests (see Plugin).
 */
package com.npaw.youbora.lib6.exoplayer2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class Exoplayer2Adapter extends PlayerAdapter<ExoPlayer> {

    /** Tells the adapter the quality of what the player plays. */
    public abstract static class PlayerQualityProvider<T> {
        protected final T player;

        public PlayerQualityProvider(T player) {
            this.player = player;
        }

        public abstract Long getBitrate();

        public abstract String getRendition();

        public abstract Double getFramerate();
    }

    private PlayerQualityProvider<?> qualityProvider;
    private BandwidthMeter bandwidthMeter;
    private long bitrate = -1;

    public Exoplayer2Adapter(ExoPlayer player) {
        super(player);
    }

    public void setQualityProvider(PlayerQualityProvider<?> qualityProvider) {
        this.qualityProvider = qualityProvider;
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    public BandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    /** The quality provider's bitrate when one is set, else the last one set; -1 when unknown. */
    public long getBitrate() {
        Long provided = qualityProvider == null ? null : qualityProvider.getBitrate();
        return provided != null ? provided : bitrate;
    }

    public String getRendition() {
        return qualityProvider == null ? null : qualityProvider.getRendition();
    }
}
