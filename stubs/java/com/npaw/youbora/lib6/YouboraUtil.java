/*
 * Stand-in for the NPAW Youbora audience-measurement library (com.npaw.youbora.lib6), which is not
 * served: only the members that the player (fr.telrobex.player.tracking.npaw) calls. Nothing is
 * sent anywhere; what the plugin is told is kept for tests (see Plugin).
 */
package com.npaw.youbora.lib6;

import java.util.Locale;

public final class YouboraUtil {

    private YouboraUtil() {
    }

    /** "640x360@1.5Mbps"; either part is left out when unknown (0 or less). */
    public static String buildRenditionString(int width, int height, double bitrate) {
        StringBuilder rendition = new StringBuilder();
        if (width > 0 && height > 0) {
            rendition.append(width).append('x').append(height);
        }
        if (bitrate > 0) {
            if (rendition.length() > 0) rendition.append('@');
            if (bitrate < 1e3) rendition.append(String.format(Locale.US, "%.0fbps", bitrate));
            else if (bitrate < 1e6) rendition.append(String.format(Locale.US, "%.0fKbps", bitrate / 1e3));
            else rendition.append(String.format(Locale.US, "%.2fMbps", bitrate / 1e6));
        }
        return rendition.toString();
    }
}
