/*
 * Supplies text values for eStat level fields: a constant channel name, today's date formatted
 * day/month/four-digit year, a fixed status word, and two values read from FtvPlayerAttrs. The two
 * attribute readers return an empty string when the attributes object or the field is null or
 * empty, so callers never receive null from them.
 */
package fr.telrobex.player.tracking.estat;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.util.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Define each eStat 'levelX' info value.
 *
 */
public abstract class EStatLevelValueHelper {

    public static final String CHAINE_DEFAULT_VALUE = "telrobex";
    /**
     * Shared formatter using the device's default locale; the pattern gives two-digit day and
     * month and a four-digit year, separated by slashes.
     */
    private static final SimpleDateFormat INFO_1_DIFFUSION_DATE_FORMATTER = new SimpleDateFormat(
            "dd/MM/yyyy", Locale.getDefault());


    public static String getInfo3() {
        return CHAINE_DEFAULT_VALUE;
    }

    public static String getInfo5() {
        // Formats the current clock time, so the result changes from day to day.
        return INFO_1_DIFFUSION_DATE_FORMATTER.format(new Date(System.currentTimeMillis()));
    }

    public static String getInfo6() {
        return "online";
    }
    
    public static String getInfo7(FtvPlayerAttrs ftvPlayerAttrs) {
        if (ftvPlayerAttrs == null) {
            return "";
        } else {
            // Null and empty both collapse to the empty string.
            if (TextUtils.isEmpty(ftvPlayerAttrs.eStatLevel5)) {
                return "";
            }
            return ftvPlayerAttrs.eStatLevel5;
        }
    }

    public static String getInfo9(FtvPlayerAttrs ftvPlayerAttrs) {
        if (ftvPlayerAttrs == null) {
            return "";
        } else {
            if (TextUtils.isEmpty(ftvPlayerAttrs.kruxUid)) {
                return "";
            }
            return ftvPlayerAttrs.kruxUid;
        }
    }

}
