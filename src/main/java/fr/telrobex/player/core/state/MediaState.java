package fr.telrobex.player.core.state;

/**
 * The main content's playback state, as the ads player is told of it.
 */
public enum MediaState {
    PLAYING,
    PAUSED,
    STOPPED,
    COMPLETED
}
