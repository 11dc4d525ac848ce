/*
 * Reasons playback stopped, each carrying a fixed broadcastValue that differs from its ordinal
 * position.
 */
package fr.telrobex.player.core.video;

public enum StopCauseBy {
    UserActionStop(1),
    ActivityIsPaused(3),
    PlayerControlTaken(7),
    VideoEndReached(4),
    ReinitPlayer(5);

    public final int broadcastValue;

    StopCauseBy(int broadcastValue) {
        this.broadcastValue = broadcastValue;
    }
}
