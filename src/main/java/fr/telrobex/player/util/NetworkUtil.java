package fr.telrobex.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.telrobex.player.util.logger.Log;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class NetworkUtil {

    private static final String LOG_TAG = NetworkUtil.class.getSimpleName();

    public static final int RESPONSE_2XX = 2;
    public static final int RESPONSE_4XX = 4;
    public static final int RESPONSE_5XX = 5;
    public static final int RESPONSE_204 = 204;
    public static final int RESPONSE_403 = 403;
    /**
     * Dividing a status code by this gives its class. Example: 404 / 100 = 4, which equals
     * RESPONSE_4XX.
     */
    public static final int RESPONSE_DIVIDER = 100;

    private static final String NETWORK_MOBILE = "mobile";
    private static final String NETWORK_WIFI = "wifi";
    private static final String NETWORK_NOT_CONNECTED = "not_connected";
    private static final String NETWORK_UNKNOWN = "unknown";
    /**
     * Timeout connection in miliseconds
     */
    private static final int TIMEOUT_CONNECT = 10000;

    /**
     * Timeout reading in miliseconds
     */
    private static final int TIMEOUT_READ = 10000;

    public static final String METHOD_GET = "GET";

    /**
     * Check that the network is reachable without redirection.
     * If network is unreachable, returns false
     * If network requires autologin (captive portal), returns false
     */
    public static boolean isConnectedNoRedirect() {
        HttpURLConnection urlc = null;
        try {
            // This endpoint answers 204 with an empty body when it is reached directly. A captive
            // portal's redirect or login page yields another code, so only 204 means connected.
            urlc = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204").openConnection());
            urlc.setInstanceFollowRedirects(false); //Avoid redirects -> captive portal
            urlc.setConnectTimeout(TIMEOUT_CONNECT);
            urlc.setReadTimeout(TIMEOUT_READ);
            urlc.setUseCaches(false);
            // Forces the request. Timeouts and unreachable hosts surface as IOException and return
            // false.
            urlc.getInputStream();

            if (urlc.getResponseCode() == RESPONSE_204) {
                return true;
            }

            return false;
        } catch (IOException e) {
            Log.w(LOG_TAG, "Walled garden check - probably not a portal: exception " + e);
            return false;
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }

    /**
     * Ensure that the defaultCookieManager is defined to avoid web access which require keep web sessions to be ignored
     */
    public static void enabledDefaultCookieManager() {
        // Installs the process-wide handler only if none exists, so a handler set elsewhere is
        // kept. Once set, all HttpURLConnection calls share its cookies.
        if (CookieHandler.getDefault() == null) {
            final CookieManager defaultCookieManager = new CookieManager();
            defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(defaultCookieManager);
        }
    }

    /**
     * @param context The global app context
     * @return The connection type used by end-user. Ex: "wifi"
     */
    public static String getConnectionType(final Context context) {
        NetworkInfo activeNetwork = getNetworkInfo(context);
        // A null or disconnected network gives "not_connected". Connected types other than wifi or
        // mobile give "unknown".
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
            return NETWORK_UNKNOWN;
        }
        return NETWORK_NOT_CONNECTED;
    }

    /**
     * @param context The global app context
     * @return The active NetworkInfo. Null if connectivityManager not accessible
     */
    private static NetworkInfo getNetworkInfo(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo();
        }
        return null;
    }

}
