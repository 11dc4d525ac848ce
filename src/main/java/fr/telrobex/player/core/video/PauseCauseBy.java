package fr.telrobex.player.core.video;

/**
 * Why playback was paused; broadcastValue is the EXTRA_MEDIA_ON_PAUSE_CAUSE_BY value
 * (FtvPlayerBroadcast.EXTRA_MEDIA_ON_PAUSE_CAUSE_BY_*).
 */
public enum PauseCauseBy {
    UserActionPause(1),
    ActivityIsPaused(3),
    PlayerControlTaken(7);

    public final int broadcastValue;

    PauseCauseBy(int broadcastValue) {
        this.broadcastValue = broadcastValue;
    }
}
