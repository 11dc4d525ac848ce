/*
 * Stand-in for the Mediametrie eStat audience-measurement library
 * (fr.mediametrie.mesure.library.android), which is not served: only the members that the player
 * (fr.telrobex.player.tracking.estat) calls. Nothing is sent anywhere; each streaming tagger keeps
 * the levels it was given and the events it was told, with the position at each (see Estat).
 */
package fr.mediametrie.mesure.library.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Estat {

    /** Every tagger made, oldest first. */
    public static final List<EstatStreamingTagger> TAGGERS = new CopyOnWriteArrayList<>();

    private static boolean initialized;
    private static boolean log;

    private Estat() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setLog(boolean enabled) {
        log = enabled;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static EstatStreamingTagger getStreaming(String serial, String mediaName, int volume, String mediaUrl,
                                                    int mediaDuration, EstatStreamingTagger.StreamingType type,
                                                    EstatStreamingTagger.PositionCallback callback,
                                                    EstatStreamingTagger.StreamingConfig config) {
        if (!initialized) {
            throw new IllegalStateException("Estat.init was not called");
        }
        EstatStreamingTagger tagger = new EstatStreamingTagger(serial, mediaName, volume, mediaUrl, mediaDuration, type, callback, config);
        TAGGERS.add(tagger);
        if (log) android.util.Log.d("Estat", "streaming tagger " + serial + " " + mediaName);
        return tagger;
    }
}
