package fr.telrobex.player.core.state;

/**
 * The state of the activity that holds the player.
 */
public enum ActivityState {
    RESUMED,
    PAUSED
}
