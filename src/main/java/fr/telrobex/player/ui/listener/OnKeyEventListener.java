package fr.telrobex.player.ui.listener;

import android.view.KeyEvent;

/**
 * Receives the key events that the player view dispatches.
 */
public interface OnKeyEventListener {
    boolean onKeyEvent(KeyEvent event);
}
