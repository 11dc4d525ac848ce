package fr.telrobex.player.util;

import java.util.Formatter;
import java.util.Locale;

public abstract class TimeUtil {

    /**
     * Formating only for minutes and seconds
     */
    private static final String FORMAT_TIME_MINUTES = "%02d:%02d";

    /**
     * Formating for hours, minutes and secondes
     */
    private static final String FORMAT_TIME_HOURS = "%d:%02d:%02d";

    /**
     * int value corresponding to seconds rang
     */
    public static final int SECONDS_RANG = 1;
    /**
     * int value corresponding to minutes rang
     */
    public static final int MINUTE_RANG = 2;
    /**
     * int value corresponding to hours rang
     */
    public static final int HOUR_RANG = 3;

    /**
     * number of seconds in a minute as a int value
     */
    public static final int MINUTE_IN_SECONDS_INT = 60;

    /**
     * number of minutes in a hour as a int value
     */
    public static final int HOUR_IN_MINUTES_INT = 60;

    /**
     * number of milliseconds in a second as a int value
     */
    public static final int SECOND_IN_MILLIS_INT = 1000;
    /**
     * number of seconds in a minute
     */
    public static final long MINUTE_IN_SECONDS = 1 * MINUTE_IN_SECONDS_INT;

    /**
     * number of seconds in a hour
     */
    public static final long HOUR_IN_SECONDS = MINUTE_IN_SECONDS * HOUR_IN_MINUTES_INT;

    /**
     * number of seconds in a hour as a int value
     */
    public static final int HOUR_IN_SECONDS_INT = MINUTE_IN_SECONDS_INT * HOUR_IN_MINUTES_INT;

    /**
     * number of hours in a day
     */
    public static final long DAY_IN_HOURS = 24;

    /**
     * number of seconds in a day
     */
    public static final long DAY_IN_SECONDS = DAY_IN_HOURS * HOUR_IN_SECONDS;

    /**
     * number of milliseconds in a second
     */
    public static final long SECOND_IN_MILLIS = 1000;

    /**
     * Hours are unpadded and unbounded, minutes and seconds padded to two digits. Example: 3725
     * gives "1:02:05" and 65 gives "01:05". Digits follow the default locale.
     */
    public static String formatTime(final int timeInSeconds) {
        final int seconds = timeInSeconds % 60;
        final int minutes = (timeInSeconds / 60) % 60;
        final int hours = timeInSeconds / 3600;
        final StringBuilder formatBuilder = new StringBuilder();
        final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        final String time;
        if (hours > 0) {
            time = formatter.format(FORMAT_TIME_HOURS, hours, minutes, seconds).toString();
        }
        else {
            time = formatter.format(FORMAT_TIME_MINUTES, minutes, seconds).toString();
        }

        formatter.close();
        return time;
    }

    /**
     * @param timeInSeconds A duration in the "PT..H..M..S" form
     * @return The duration in seconds, or 0 if not parsable
     */
    public static int formatTime(final String timeInSeconds) {
        int result = 0;
        // The argument must not be null. Text without "PT" returns 0.
        if (!timeInSeconds.contains("PT")) {
            return result;
        }
        // Missing units are filled with 0, then unit letters become ":" and split drops the
        // trailing empty part. Example: "PT1H2M3.5S" becomes "1:2:3.5:", then ["1","2","3.5"].
        final String removeLetter = fillMissingUnits(timeInSeconds.split("PT")[1]).replaceAll("[HMS]", ":");
        if (!removeLetter.contains(":")) {
            return result;
        }
        final String[] array = removeLetter.split(":");
        // The part count decides the units: one part is seconds, two are minutes and seconds,
        // three are hours, minutes and seconds. Example: "PT2M30S" gives 150. More parts return 0.
        switch (array.length) {
            case SECONDS_RANG:
                // Only the last part may carry a fraction, which is truncated: "3.5" counts as 3.
                result = Double.valueOf(array[0]).intValue();
                break;
            case MINUTE_RANG:
                result = Integer.valueOf(array[0]) * 60;
                result += Double.valueOf(array[1]).intValue();
                break;
            case HOUR_RANG:
                result = Integer.valueOf(array[0]) * 3600;
                result += Integer.valueOf(array[1]) * 60;
                result += Double.valueOf(array[2]).intValue();
                break;
            default:
                break;
        }
        return result;
    }

    private static String fillMissingUnits(final String duration) {
        if (!duration.matches(".*[HMS].*")) {
            return duration;
        }
        String filled = duration.contains("H") ? duration : "0H" + duration;
        filled = filled.contains("M") ? filled : filled.replace("H", "H0M");
        return filled.contains("S") ? filled : filled + "0S";
    }

}
