package fr.telrobex.player.util;

public class TextUtils {

    /**
     * space String static variable
     */
    public static final String SPACE = " ";

    /**
     * new line String static variable
     */
    public static final String NEWLINE = "\n";

    private TextUtils() {
    }

    /**
     * True for null or zero length. Whitespace-only text counts as non-empty.
     */
    public static boolean isEmpty(final CharSequence str) {
        return str == null || str.length() == 0;
    }

}
