package fr.telrobex.player.ui.display;

/**
 * Whether the player is shown in its layout or over the whole window.
 */
public enum DisplayMode {
    InLine,
    Fullscreen
}
