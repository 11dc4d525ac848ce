/*
 * Stand-in for the NPAW Youbora audience-measurement library (com.npaw.youbora.lib6), which is not
 * served: only the members that the player (fr.telrobex.player.tracking.npaw) calls. Nothing is
 * sent anywhere; what the plugin is told is kept for tests (see Plugin).
 */
package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.plugin.Plugin;

/** Wraps a player; start and stop are reported to the plugin once per view. */
public class PlayerAdapter<T> {

    private final T player;
    private Plugin plugin;
    private boolean started;

    public PlayerAdapter(T player) {
        this.player = player;
    }

    public T getPlayer() {
        return player;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public void fireStart() {
        if (!started) {
            started = true;
            if (plugin != null) plugin.record("start");
        }
    }

    public void fireStop() {
        if (started) {
            started = false;
            if (plugin != null) plugin.record("stop");
        }
    }
}
