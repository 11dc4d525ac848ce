/*
 * Stand-in for the NPAW Youbora audience-measurement library (com.npaw.youbora.lib6), which is not
 * served: only the members that the player (fr.telrobex.player.tracking.npaw) calls. Nothing is
 * sent anywhere; what the plugin is told is kept for tests (see Plugin).
 */
package com.npaw.youbora.lib6;

public final class YouboraLog {

    public enum Level { SILENT, DEBUG }

    private static Level level = Level.DEBUG;

    private YouboraLog() {
    }

    public static void setDebugLevel(Level debugLevel) {
        level = debugLevel;
    }

    public static void debug(String message) {
        if (level == Level.DEBUG) android.util.Log.d("Youbora", message);
    }
}
