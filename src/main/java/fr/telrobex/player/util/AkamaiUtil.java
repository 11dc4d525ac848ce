package fr.telrobex.player.util;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.init.Media;

/**
 * Utility class to manage Akamai host call redirection
 */
public class AkamaiUtil {

    private static final String AKAMAIHD_DOMAIN = ".akamaihd.net";

    private static final String AKAMAIHD_STAGING_DOMAIN = ".akamaihd-staging.net";

    private AkamaiUtil () {

    }

    /**
     * Rewrites the media URL in place only when staging is selected in the configuration. A null
     * or empty URL is left unchanged.
     */
    public static void checkAndSetAkamaiStaging(final Media media) {

        final boolean stagingSelected = FtvPlayerConfiguration.getInstance().isAkamaiStagingSelected();
        // If staging mode is not selected, do not go through all this
        if (!stagingSelected) {
            return;
        }

        final String mediaUrl = media.getUrl();
        if (!android.text.TextUtils.isEmpty(mediaUrl)) {
            // Every occurrence is replaced, so "x.akamaihd.net/y" becomes
            // "x.akamaihd-staging.net/y".
            final String mediaUrlAkamaiStaging = mediaUrl.replace(AKAMAIHD_DOMAIN, AKAMAIHD_STAGING_DOMAIN);
            media.setUrl(mediaUrlAkamaiStaging);
        }
    }

}
