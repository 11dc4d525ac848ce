package fr.telrobex.player.webservice.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import fr.telrobex.player.util.logger.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Classe permettant de persister des cookies.
 * Elle utilise le stockage de préférences pour sauvegarder les cookies et implémente l'interface du cookieStore.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String LOG_TAG = PersistentCookieStore.class.getSimpleName();

    /**
     * Changing either the file name or the key leaves previously stored cookies unreadable, since
     * they are only looked up under these exact names.
     */
    private static final String PREF_NAME = "fr.telrobex.player.util.PersistentCookieStore.CookiePrefsFile";
    private static final String PREF_COOKIES_NAME = "fr.telrobex.player.util.PersistentCookieStore.Cookies";

    private final SharedPreferences mSharedPreferences;
    /**
     * This in-memory list answers every lookup; preferences are read once in the constructor and
     * rewritten in full after each add or remove.
     */
    private List<HttpCookie> mCookies = new ArrayList<>();

    /**
     * Constructeur. Récupère les préférences et charge les anciens cookies.
     *
     * @param context
     */
    public PersistentCookieStore(Context context) {
        // MODE_PRIVATE restricts the preference file to this application.
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Cookies already expired at this point are dropped while loading and never enter the
        // list.
        loadCookiesFromPrefs();
    }

    /**
     * Retourne si un cookie peut être utilisé pour une url.
     *
     * @param cookie Cookie à tester.
     * @param uri    Uri à tester.
     * @return Vrai si le cookie est compatible avec l'uri, faux sinon.
     */
    private static boolean pathMatches(HttpCookie cookie, URI uri) {
        // Host must equal the cookie domain exactly, so there is no subdomain matching. Paths
        // match by prefix after a trailing slash is added: cookie path "/api" becomes "/api/",
        // which matches "/api/v1/" but not "/apiv2/".
        String host = matchablePath(uri.getHost());
        String domain = matchablePath(cookie.getDomain());
        String uriPath = matchablePath(uri.getPath());
        String cookiePath = matchablePath(cookie.getPath());

        return host.equals(domain) && uriPath.startsWith(cookiePath);
    }

    /**
     * Retourne un chemin standardisé.
     *
     * @param path Chemin à transformer.
     * @return Chemin avec un "/" à la fin.
     */
    private static String matchablePath(String path) {
        // A null value becomes "/", so a cookie without a path matches every request path on its
        // host.
        if (path == null) {
            return "/";
        } else if (path.endsWith("/")) {
            return path;
        } else {
            return path + "/";
        }
    }

    /**
     * Ajoute un cookie pour une url.
     *
     * @param uri
     * @param cookie
     */
    @Override
    public void add(URI uri, HttpCookie cookie) {
        Log.v(LOG_TAG, "add - uri: " + uri + " - cookie: " + cookie);
        try {
            // Remove existing cookies of the same name
            for (HttpCookie item : get(uri)) {
                // Only the first cookie with the same name visible for this uri is replaced; the
                // loop stops after one removal.
                if (item.getName().equals(cookie.getName())) {
                    mCookies.remove(item);
                    break;
                }
            }
            // Add new cookie
            if (cookie.getPath() == null) {
                cookie.setPath(uri.getPath());
            }
            cookie.setDomain(uri.getHost());
            // The domain was just overwritten from the uri and the path is taken from it only when
            // the cookie has none, so the stored cookie only matches this exact host.
            mCookies.add(cookie);
            // Each add rewrites the whole stored set, not just the new cookie.
            saveCookiesToPrefs();
        } catch (Exception e) {
            // Failures are only logged; the caller gets no sign that the cookie was not stored.
            Log.w(LOG_TAG, "Error when adding a cookie.", e);
        }
    }

    /**
     * Retourne tous les cookies disponibles pour une url.
     *
     * @param uri Uri à tester.
     * @return Liste des cookies compatible.
     */
    @Override
    public List<HttpCookie> get(URI uri) {
        Log.v(LOG_TAG, "get - uri: " + uri);
        try {
            List<HttpCookie> cookies = new ArrayList<>();
            // Expired cookies stay in the list and are only filtered out here; they leave storage
            // on the next load.
            for (HttpCookie cookie : mCookies) {
                if (pathMatches(cookie, uri) && !cookie.hasExpired()) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when removing a cookie.", e);
            // Returns null rather than an empty list on failure, so callers iterating the result
            // must handle null.
            return null;
        }
    }

    /**
     * Supprime tous les cookies enregistrés.
     *
     * @return Vrai si la suppression a réussie, faux sinon.
     */
    @Override
    public boolean removeAll() {
        Log.v(LOG_TAG, "removeAll");
        try {
            mCookies.clear();

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.clear();
            // Clears every key in this preference file; apply() writes asynchronously.
            editor.apply();

            return true;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when removing all cookies.", e);
            return false;
        }
    }

    /**
     * Retourne tous les cookies
     *
     * @return Liste de tous les cookies enregistrés.
     */
    @Override
    public List<HttpCookie> getCookies() {
        Log.v(LOG_TAG, "getCookies");
        try {
            // The internal list itself is returned, so edits through it change lookups but are not
            // persisted until the next add or remove.
            return mCookies;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when getting all cookies.", e);
            return null;
        }
    }

    /**
     * Retourne tous les uri avec des cookies.
     *
     * @return Liste de tous les uris.
     */
    @Override
    public List<URI> getURIs() {
        Log.v(LOG_TAG, "getCookies");
        try {
            List<URI> urls = new ArrayList<>();
            for (HttpCookie cookie : mCookies) {
                // Each URI is built from the cookie path alone, without host; one path that is not
                // valid URI syntax makes the whole call return null.
                urls.add(new URI(cookie.getPath()));
            }
            return urls;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when getting all uris.", e);
            return null;
        }
    }

    /**
     * Supprime un cookie enregistré.
     *
     * @param uri    Uri associé au cookie.
     * @param cookie Cookie à supprimer.
     * @return Vrai si la suppression a réussie, faux sinon.
     */
    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        Log.v(LOG_TAG, "remove - uri: " + uri + " - cookie: " + cookie);
        boolean modified = false;
        try {
            for (HttpCookie item : mCookies) {
                // Compares path and value, not name, and stops at the first match.
                if (item.getPath().equals(uri.getPath())
                    && item.getValue().equals(cookie.getValue())) {
                    modified = modified | mCookies.remove(item);
                    break;
                }
            }
            // Preferences are rewritten only when something was actually removed.
            if (modified) {
                saveCookiesToPrefs();
            }
            return modified;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when removing cookie.", e);
            return false;
        }
    }

    /**
     * Charge les cookies depuis les préférences.
     */
    private void loadCookiesFromPrefs() {
        Log.v(LOG_TAG, "loadCookiesFromPrefs");
        try {
            mCookies.clear();
            // A missing key yields an empty set, so the first run starts with no cookies.
            Set<String> persistentCookies = mSharedPreferences.getStringSet(PREF_COOKIES_NAME, new HashSet<String>());
            for (String persistentCookie : persistentCookies) {
                // Any parse failure leaves the loop: entries read before it are kept, the rest are
                // skipped, and set order is unspecified.
                HttpCookie httpCookie = PersistentCookie.parse(persistentCookie).getHttpCookie();
                if (!httpCookie.hasExpired()) {
                    mCookies.add(httpCookie);
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when loading cookies from preferences.", e);
        }
    }

    /**
     * Sauvegarde les cookies dans les préférences.
     */
    private void saveCookiesToPrefs() {
        Log.v(LOG_TAG, "saveCookiesToPrefs");
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.clear();
            editor.apply();
            Set<String> referenceSet = new HashSet<>();
            for (HttpCookie cookie : mCookies) {
                referenceSet.add(new PersistentCookie(cookie).toString());
            }
            // The stored set replaces the previous one; identical serialised cookies collapse into
            // one entry.
            editor.putStringSet(PREF_COOKIES_NAME, referenceSet);
            editor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when saving cookies to preferences.", e);
        }
    }

    /**
     * Classe servant à transformer un cookie en données stockables.
     */
    private static class PersistentCookie {
        /**
         * Stored form is "<cookie>;domain;path;maxAge". The last three fields are read from the
         * end: in "a=1;h;/p/;3600" there are 4 fields, so max-age is index 3, path index 2 and
         * domain index 1.
         */
        private final static String DIVIDER_DATA = ";";
        private final static int OFFSET_MAX_AGE = 1;
        private final static int OFFSET_PATH = 2;
        private final static int OFFSET_DOMAIN = 3;

        private final HttpCookie mHttpCookie;

        PersistentCookie(HttpCookie httpCookie) {
            mHttpCookie = httpCookie;
        }

        public static PersistentCookie parse(String persistentCookie) {
            String[] fields = persistentCookie.split(DIVIDER_DATA);

            HttpCookie httpCookie = HttpCookie.parse(fields[0]).get(0);
            httpCookie.setDomain(fields[fields.length - OFFSET_DOMAIN]);
            httpCookie.setPath(fields[fields.length - OFFSET_PATH]);
            // HttpCookie counts max-age from when the object was created, so the stored value
            // restarts from load time. A stored -1 stays a cookie with no expiry.
            httpCookie.setMaxAge(Long.parseLong(fields[fields.length - OFFSET_MAX_AGE]));

            return new PersistentCookie(httpCookie);
        }

        @Override
        public String toString() {
            return mHttpCookie.toString()
                   + DIVIDER_DATA + mHttpCookie.getDomain()
                   + DIVIDER_DATA + mHttpCookie.getPath()
                   + DIVIDER_DATA + mHttpCookie.getMaxAge();
        }

        HttpCookie getHttpCookie() {
            return mHttpCookie;
        }
    }
}
