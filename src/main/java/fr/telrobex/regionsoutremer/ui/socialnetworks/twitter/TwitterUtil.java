/*
 * Keeps a lazily created singleton that holds a TwitterFactory and a Twitter client, both
 * configured with the consumer key and secret from Config. buildUserAuth rebuilds that OAuth1
 * setup. buildApplicationOnlyAuth switches to application-only mode and fetches an OAuth2 token.
 * setTwitterFactory rebinds the client to a user's access token. getRequestToken caches the first
 * request token it obtains. reset swaps in a new instance, dropping the cached token and clients;
 * callers that kept the old reference still hold the old object.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter;

import android.util.Log;

import fr.telrobex.regionsoutremer.backend.Config;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Helper method for Twitter.
 * 
 */
public class TwitterUtil {

	private final static String TAG = "TwitterUtil";
	//Singleton
	private static TwitterUtil instance;

	/**
	 * Replaced by every build method and by setTwitterFactory, so getTwitter returns whichever was
	 * set last.
	 */
	private Twitter twitter;

	/**
	 * Cached after the first successful fetch and reused until reset replaces the instance.
	 */
	private RequestToken requestToken = null;
	private TwitterFactory twitterFactory = null;

	private TwitterUtil() {
		//User auth
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(Config.getTwitterConsumerKey());
		cb.setOAuthConsumerSecret(Config.getTwitterConsumerSecret());
		Configuration configuration = cb.build();
		twitterFactory = new TwitterFactory(configuration);
		twitter = twitterFactory.getInstance();
	}

	/**
	 * Get the TwitterUtil instance
	 * 
	 * @return
	 */
	public static TwitterUtil getInstance() {
		// Lazy creation with no locking; the first caller builds the factory and client.
		if (instance == null) {
			instance = new TwitterUtil();
		}
		return instance;
	}

	/**
	 * Twitter oAuth2 authentication for application only (twitter user not
	 * required)
	 * 
	 * @return
	 * @throws TwitterException
	 */
	public TwitterUtil buildApplicationOnlyAuth() throws TwitterException {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		// Application-only mode acts without a user. getOAuth2Token contacts Twitter, so this
		// method throws TwitterException on failure after the fields have already been replaced.
		cb.setApplicationOnlyAuthEnabled(true);
		Configuration configuration = cb.build();
		twitterFactory = new TwitterFactory(configuration);
		twitter = twitterFactory.getInstance();
		twitter.setOAuthConsumer(Config.getTwitterConsumerKey(), Config.getTwitterConsumerSecret());
		twitter.getOAuth2Token();
		return this;
	}

	/**
	 * Twitter oAuth1 authentication for user
	 * 
	 * @return
	 */
	public TwitterUtil buildUserAuth() {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(Config.getTwitterConsumerKey());
		cb.setOAuthConsumerSecret(Config.getTwitterConsumerSecret());
		Configuration configuration = cb.build();
		twitterFactory = new TwitterFactory(configuration);
		twitter = twitterFactory.getInstance();
		return this;
	}

	/**
	 * Get twitterFactory
	 * 
	 * @return TwitterFactory instance
	 */
	public TwitterFactory getTwitterFactory() {
		return twitterFactory;
	}

	/**
	 * Set twitter (generally with the accessToken)
	 * 
	 * @param accessToken
	 */
	public void setTwitterFactory(AccessToken accessToken) {
		// Uses the current factory, so the consumer settings from the last build call apply
		// together with the given access token.
		twitter = twitterFactory.getInstance(accessToken);
	}

	/**
	 * Get twitter
	 * 
	 * @return Twitter instance
	 */
	public Twitter getTwitter() {
		return twitter;
	}

	public RequestToken getRequestToken() {
		// Only the first successful fetch is cached; after a failure requestToken stays null, and
		// the next call tries again.
		if (requestToken == null) {
			try {
				// The callback URL from Config is sent with the request, so that URL is what
				// authorization returns to.
				requestToken = twitterFactory.getInstance().getOAuthRequestToken(Config.getTwitterCallbackUrl());
			} catch (TwitterException e) {
				Log.d(TAG, e.toString());
			}
		}
		return requestToken;
	}

	public void reset() {
		// Builds a fresh instance with the default OAuth1 setup and discards the cached request
		// token and client.
		instance = new TwitterUtil();
	}
}
