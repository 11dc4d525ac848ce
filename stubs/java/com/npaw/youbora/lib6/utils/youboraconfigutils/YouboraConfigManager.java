/*
 * Stand-in for the NPAW Youbora audience-measurement library (com.npaw.youbora.lib6), which is not
 * served: only the members that the player (fr.telrobex.player.tracking.npaw) calls. Nothing is
 * sent anywhere; what the plugin is told is kept for tests (see Plugin).
 */
package com.npaw.youbora.lib6.utils.youboraconfigutils;

import android.content.Context;

import com.npaw.youbora.lib6.plugin.Options;

public final class YouboraConfigManager {

    private static final YouboraConfigManager INSTANCE = new YouboraConfigManager();

    public static YouboraConfigManager getInstance() {
        return INSTANCE;
    }

    /** Fresh default options. */
    public Options getOptions(Context context) {
        return new Options();
    }
}
