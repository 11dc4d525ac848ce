package fr.telrobex.player.util;

/**
 * Utility class to detect a live video
 */
public abstract class VideoLiveUtil {

    /**
     * Pattern urls of France.tv and ZouZous WebTV live videos
     */
    public static final String PATTERN_LIVE_TELROBEX_SIMULCAST = "live.telrobex.fr/simulcast/";
    /**
     * Patterns match as plain substrings anywhere in the URL, not as host names.
     */
    public static final String PATTERN_LIVE_FTVINFO = "ftveninfo-lh.akamaihd.net/i/";
    /**
     * Matches this segment on any host.
     */
    public static final String PATTERN_LIVE_ZOUZOUS_WEBTV = "/zouzous_tv";


    /**
     * Array of patterns to detect live streaming
     */
    private static final String[] URL_DOMAINS_LIVE_PATTERNS = {
            /* France.tv live pattern */
            PATTERN_LIVE_TELROBEX_SIMULCAST,
            /* FTV.INFO live pattern */
            PATTERN_LIVE_FTVINFO,
            /* ZZ.tv live pattern */
            PATTERN_LIVE_ZOUZOUS_WEBTV
    };


    /**
     * @param contentPath The url of the content.
     * @return True if the {@code contentPath} is a live url or false in another case
     */
    public static boolean isVideoLiveFromPath(final String contentPath) {
        // A null or empty path is never live. Matching is case-sensitive, and the first pattern
        // found anywhere in the URL, query included, returns true.
        if (!android.text.TextUtils.isEmpty(contentPath)) {
            for (final String liveUrlPattern : URL_DOMAINS_LIVE_PATTERNS) {
                if (contentPath.contains(liveUrlPattern)) {
                    return true;
                }
            }
        }
        return false;
    }


}
