/*
 * Keeps HTTP cookies for the java.net CookieStore interface in an Apache BasicCookieStore and
 * mirrors them into private SharedPreferences, so they outlive the process. The constructor
 * rebuilds the store from saved header strings. add and removeAll change the store and then call
 * save, which drops expired entries and rewrites the whole preference set. Cookies cross between
 * the two APIs through toCookie, which wraps an HttpCookie as an Apache Cookie view, and
 * toHttpCookie, which copies one back with a Max-Age recomputed from the view's expiry date. get
 * filters by expiry and by matches; getCookies filters by expiry alone.
 */
package com.renvenex.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

public class PersistentCookieStore implements CookieStore {

	/**
	 * Changing either preference name makes cookies saved under the old name unreachable to the
	 * constructor.
	 */
	private static String PREFERENCE_FILE = "Ad2play";
	private static String PREFERENCE_KEY = "cookie";
	private final SharedPreferences preferences;

	/**
	 * Every read and write goes through this in-memory store; the preferences only hold the copy
	 * last written by save.
	 */
	private BasicCookieStore store = new BasicCookieStore();
	
	public PersistentCookieStore(final Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		
		//Fill the store with the preferences
		Set<String> cookies = preferences.getStringSet(PREFERENCE_KEY, new HashSet<String>());
		for(String cookie : cookies) {
			// Each saved string holds the single cookie written by toHeader, so only the first
			// element of the parsed list is used; a string that HttpCookie.parse rejects throws
			// out of the constructor.
			List<HttpCookie> newCookies = HttpCookie.parse(cookie);
			store.addCookie(this.toCookie(newCookies.get(0)));
		}
	}
	
	@Override
	public void add(URI uri, HttpCookie cookie) {
		// A cookie without a domain takes the request host, so matches later ties it to that host
		// instead of treating the missing domain as matching every URI; the caller's cookie object
		// is changed in place.
		if (cookie.getDomain() == null && uri != null && uri.getHost() != null) {
			cookie.setDomain(uri.getHost());
		}
		// BasicCookieStore replaces a cookie with the same name, domain and path, and saving after
		// each add keeps the preferences in step with memory.
		this.store.addCookie(this.toCookie(cookie));
		this.save();
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		List<Cookie> cookies = store.getCookies();
		List<HttpCookie> returnCookies = new ArrayList<HttpCookie>();
		for(Cookie cookie : cookies) {
			// Each stored view is copied to a fresh HttpCookie, with Max-Age computed at this
			// moment, before the expiry and URI checks.
			HttpCookie httpCookie = this.toHttpCookie(cookie);
			if (!cookie.isExpired(new Date()) && this.matches(uri, httpCookie)) {
				returnCookies.add(httpCookie);
			}
		}
		return returnCookies;
	}

	private boolean matches(URI uri, HttpCookie cookie) {
		if (cookie.getSecure() && (uri == null || !"https".equalsIgnoreCase(uri.getScheme()))) {
			return false;
		}
		String domain = cookie.getDomain();
		if (domain == null) {
			return true;
		}
		String host = uri == null ? null : uri.getHost();
		return host != null && (domain.equalsIgnoreCase(host) || HttpCookie.domainMatches(domain, host));
	}

	/**
	 * The output is read back by HttpCookie.parse in the constructor, so attribute names must stay
	 * parseable. Name "id", value "42", path "/" gives "id=42; Path=/". A cookie with a lifetime
	 * keeps what is left of it as Max-Age, in seconds.
	 */
	private String toHeader(HttpCookie cookie) {
		StringBuilder header = new StringBuilder();
		header.append(cookie.getName()).append('=').append(cookie.getValue());
		if (cookie.getDomain() != null) {
			header.append("; Domain=").append(cookie.getDomain());
		}
		if (cookie.getPath() != null) {
			header.append("; Path=").append(cookie.getPath());
		}
		if (cookie.getPortlist() != null) {
			// The list is quoted so its commas stay inside one attribute when HttpCookie.parse
			// reads the string back.
			header.append("; Port=\"").append(cookie.getPortlist()).append('"');
		}
		if (cookie.getSecure()) {
			header.append("; Secure");
		}
		if (cookie.getVersion() == 1) {
			header.append("; Version=1");
		}
		// getMaxAge is -1 when no lifetime is set, and then no Max-Age is written.
		if (cookie.getMaxAge() >= 0) {
			header.append("; Max-Age=").append(cookie.getMaxAge());
		}
		return header.toString();
	}

	@Override
	public List<HttpCookie> getCookies() {
		Log.i(Config.TAG_COOKIES, "getAll");
		
		// Unlike get, this ignores domain, path and scheme and returns every unexpired cookie.
		List<Cookie> cookies = store.getCookies();
		List<HttpCookie> returnCookies = new ArrayList<HttpCookie>();
		for(Cookie cookie : cookies) {
			if (!cookie.isExpired(new Date())) {
				returnCookies.add(this.toHttpCookie(cookie));
			}
		}
		return returnCookies;
	}

	@Override
	public List<URI> getURIs() {
		return new ArrayList<URI>();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		return false;
	}

	@Override
	public boolean removeAll() {
		// Counting before clearing lets the result report whether anything went: three cookies
		// give true, an empty store gives false. Either way save writes an empty set.
		int before = store.getCookies().size();
		store.clear();
		this.save();
		if (before != store.getCookies().size()) {
			return true;
		} else { 
			return false;
		}
	}

	private void save() {
		// Expired cookies are dropped first so they are never written; the set is rebuilt from
		// memory each time and replaces the old one whole.
		store.clearExpired(new Date());
		List<Cookie> cookies = store.getCookies();
		Set<String> prefValue = new HashSet<String>();
		for (Cookie cookie : cookies) {
			prefValue.add(this.toHeader(this.toHttpCookie(cookie)));
		}
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putStringSet(PREFERENCE_KEY, prefValue);
	    // commit writes synchronously on the calling thread.
	    editor.commit();
	}
	
	/**
	 * Returns a view rather than a copy: every getter reads the original, so later changes to it
	 * show through. The expiry date counts the original's lifetime from the view's creation.
	 */
	private Cookie toCookie(final HttpCookie original) {
		final long created = System.currentTimeMillis();
		return new Cookie() {

			@Override
			public String getComment() {
				return original.getComment();
			}

			@Override
			public String getCommentURL() {
				return original.getCommentURL();
			}

			@Override
			public String getDomain() {
				return original.getDomain();
			}

			@Override
			public Date getExpiryDate() {
				Date date = new Date();
				// Max-Age is in seconds, so it is scaled to milliseconds: Max-Age 3600 on a view
				// created at time T gives T + 3,600,000 ms.
				date.setTime(created + original.getMaxAge() * 1000);
				return date;
			}

			@Override
			public String getName() {
				return original.getName();
			}

			@Override
			public String getPath() {
				return original.getPath();
			}

			@Override
			public int[] getPorts() {
				if (original.getPortlist() == null) {
					return new int[]{};
				}
				// Entries that are not plain integers are skipped, so "80,x,443" yields {80, 443};
				// a null port list yields an empty array.
				String[] stringPorts = original.getPortlist().split(",");
				List<Integer> ports = new ArrayList<Integer>();
				for (String stringPort : stringPorts) {
					try {
						ports.add(Integer.parseInt(stringPort));
					} catch(NumberFormatException nfe) {
						//be quiet
					}
				}
				int[] resultInts = new int[ports.size()];
				for (int a = 0; a < ports.size(); a++) {
					resultInts[a] = ports.get(a);
				}
				
				return resultInts;
			}

			@Override
			public String getValue() {
				return original.getValue();
			}

			@Override
			public int getVersion() {
				return original.getVersion();
			}

			@Override
			public boolean isExpired(Date date) {
				// Expiry comes from the original HttpCookie's own check, not from the date passed
				// in.
				return original.hasExpired();
			}

			@Override
			public boolean isPersistent() {
				return false;
			}

			@Override
			public boolean isSecure() {
				return original.getSecure();
			}
			
		};
	}
	
	private HttpCookie toHttpCookie(Cookie cookie) {
		int[] ports = cookie.getPorts();
		StringBuilder portlist = new StringBuilder();
		// Joins with commas and no trailing one: {80, 443} becomes "80,443". An empty array
		// becomes a null port list.
		for (int a = 0; a < ports.length; a++) {
			portlist.append(ports[a]);
			portlist.append(a < ports.length-1?",":"");
		}
		
		HttpCookie httpCookie = new HttpCookie(cookie.getName(), cookie.getValue());
		httpCookie.setSecure(cookie.isSecure());
		httpCookie.setVersion(cookie.getVersion());
		httpCookie.setPortlist(portlist.toString().length() > 0?portlist.toString():null);
		httpCookie.setPath(cookie.getPath());
		// Remaining lifetime in whole seconds, truncated: a view created with Max-Age 3600 and
		// copied 600 s later gets 3000.
		httpCookie.setMaxAge((cookie.getExpiryDate().getTime() - (new Date()).getTime()) / 1000);
		httpCookie.setDomain(cookie.getDomain());
		httpCookie.setCommentURL(cookie.getCommentURL());
		httpCookie.setComment(cookie.getComment());
		
		return httpCookie;
	}


}
