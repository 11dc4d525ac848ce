/*
 * Forwards messages to android.util.Log only when their priority reaches one process-wide
 * threshold. setLogLevel changes it for every caller at once. Calls below the threshold are
 * dropped here, before android.util.Log is reached. Verbose, debug, info and warning have methods;
 * there is none for errors.
 */
package fr.telrobex.player.util.logger;

/**
 * The player's logger: passes to android.util.Log the messages whose priority reaches the level
 * that FtvPlayerConfiguration.setLogLevel sets (android.util.Log priorities; WARN by default).
 */
public final class Log {

    private static int sLogLevel = android.util.Log.WARN;

    private Log() {
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    private static boolean logs(int priority) {
        // Android priorities rise from VERBOSE (2) to ASSERT (7); with the default WARN (5), v, d
        // and i are dropped and w passes.
        return priority >= sLogLevel;
    }

    public static void v(String tag, String msg) {
        if (logs(android.util.Log.VERBOSE)) android.util.Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (logs(android.util.Log.VERBOSE)) android.util.Log.v(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        if (logs(android.util.Log.DEBUG)) android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (logs(android.util.Log.DEBUG)) android.util.Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (logs(android.util.Log.INFO)) android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logs(android.util.Log.WARN)) android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logs(android.util.Log.WARN)) android.util.Log.w(tag, msg, tr);
    }

    public static void w(String tag, Throwable tr) {
        if (logs(android.util.Log.WARN)) android.util.Log.w(tag, tr);
    }
}
