/*
 * Static accessors for configuration values kept in app resources. Every read goes through
 * FranceMasterApplication.getContext(), so these calls work only after the application's onCreate
 * has stored the context. Named getters delegate to the generic getString and getBoolean helpers
 * at the bottom.
 */
package fr.telrobex.regionsoutremer.backend;

import android.graphics.drawable.Drawable;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;

public class Config {

    /**
     * PARAMETRES GLOBAUX
     */
    public static boolean isDebugEnabled() {
        // Reads the same debug_enabled resource as FranceMasterApplication.isDebugEnabled, so both
        // always agree.
        return getBoolean(R.bool.debug_enabled);
    }

    /**********************************************************************************************
     * Nom de la configuration.
     */
    public static String getConfigurationName() {
        return getString(R.string.configuration_name);
    }

    /**********************************************************************************************
     * PARAMETRES DU SERVICE TWITTER
     */
    public static String getTwitterConsumerKey() {
        // The value is whatever the build's string resource holds; nothing here checks or
        // transforms it.
        return getString(R.string.twitter_consumer_key);
    }

    public static String getTwitterConsumerSecret() {
        return getString(R.string.twitter_consumer_secret);
    }

    public static String getTwitterCallbackUrl() {
        return getString(R.string.twitter_callback_url);
    }

    /**********************************************************************************************
     * PARAMETRES DU SERVICE DISQUS
     */
    public static String getDisqusApiKey() {
        return getString(R.string.disqus_api_key);
    }

    public static String getDisqusApiSecret() {
        return getString(R.string.disqus_api_secret);
    }

    public static String getDisqusCallbackUrl() {
        return getString(R.string.disqus_callback_url);
    }

    /**
     * Generic helpers taking a resource id; an unknown id makes Resources throw
     * Resources.NotFoundException.
     */
    public static int getColor(int res) {
        return FranceMasterApplication.getContext().getResources().getColor(res);
    }

    public static float getDimension(int res) {
        // Returns the dimension already converted to pixels for the current display metrics, as
        // Resources.getDimension does.
        return FranceMasterApplication.getContext().getResources().getDimension(res);
    }

    public static Drawable getDrawable(int res) {
        return FranceMasterApplication.getContext().getResources().getDrawable(res);
    }

    public static String getString(int res) {
        return FranceMasterApplication.getContext().getResources().getString(res);
    }

    /**
     * Used by isDebugEnabled; a missing bool resource throws rather than returning false.
     */
    public static boolean getBoolean(int res) {
        return FranceMasterApplication.getContext().getResources().getBoolean(res);
    }
}
