/*
 * Static helpers around twitter4j for login, posting, replying, retweeting and reading tweets. The
 * OAuth access token and secret live in FTVSharedPreference: getAccessToken stores them after the
 * OAuth verifier step, and every user-level call reads them back, then builds a Twitter instance
 * through the shared TwitterUtil singleton. Searching instead uses application-only auth and needs
 * no stored user token. The expected order is getRequestToken, then getAccessToken with the
 * verifier, then the other calls.
 */
package fr.telrobex.regionsoutremer.backend.request.twitter;

import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.TwitterUtil;

import java.util.List;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterRequest {

    /**
     * Returns the display name of the logged-in user; a non-empty verifier finishes a fresh login,
     * while null or empty reuses the stored token.
     */
    public static String getAccessToken(String oauthVerifier) throws TwitterException {
        String userName = null;

        Twitter twitter = TwitterUtil.getInstance().buildUserAuth().getTwitter();
        RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();

        // The request token comes from TwitterUtil, so it must still be the one issued by
        // getRequestToken for this verifier to be accepted.
        if (oauthVerifier != null && !oauthVerifier.isEmpty()) {
            // get the access token from twitter
            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);

            // assign token and token secret to preferences
            FTVSharedPreference.setAccessTokenForTwitter(accessToken.getToken());
            FTVSharedPreference.setAccessTokenSecretForTwitter(accessToken.getTokenSecret());
            // Token, secret and the login flag are saved before the user lookup, so they persist
            // even if showUser then throws.
            FTVSharedPreference.setLoginAtTwitter(true);

            // get user from twitter
            User user = twitter.showUser(accessToken.getUserId());
            userName = user.getName();

        } else {
            // get the access token from preferences
            String oauth_access_token = FTVSharedPreference.getAccessTokenOfTwitter();
            String oauth_access_token_secret = FTVSharedPreference.getAccessTokenSecretOfTwitter();
            // Rebuilds the token from preferences and installs it in TwitterUtil so its getTwitter
            // call below uses it.
            AccessToken accessToken = new AccessToken(oauth_access_token, oauth_access_token_secret);

            // set token in Twitter Util
            TwitterUtil.getInstance().setTwitterFactory(accessToken);

            // get user from twitter
            User user = TwitterUtil.getInstance().getTwitter().showUser(accessToken.getUserId());
            userName = user.getName();
        }

        return userName;
    }

    /**
     * First OAuth step: asks the user-auth Twitter instance in TwitterUtil for a request token,
     * which getAccessToken later exchanges.
     */
    public static RequestToken getRequestToken() {
        RequestToken reqToken;
        reqToken = TwitterUtil.getInstance().buildUserAuth().getRequestToken();
        return reqToken;
    }

    /**
     * Posts a tweet as the stored user; returns false without any network call when the stored
     * token or secret is missing.
     */
    public static Boolean updateStatus(String message) throws TwitterException {
        boolean isStatusUpdated = true;

        // get the access token from preferences
        String oauth_access_token = FTVSharedPreference.getAccessTokenOfTwitter();
        String oauth_access_token_secret = FTVSharedPreference.getAccessTokenSecretOfTwitter();

        // Only an empty string counts as missing here; a null stored value passes this check.
        if (!"".equals(oauth_access_token) && !"".equals(oauth_access_token_secret)) {
            // creating an access token
            AccessToken accessToken = new AccessToken(oauth_access_token, oauth_access_token_secret);

            // Update user's status
            StatusUpdate statusUpdate = new StatusUpdate(message);
            // A new Twitter instance is built from the factory for this token on every call
            // instead of reusing TwitterUtil's current instance.
            Status status = TwitterUtil.getInstance().buildUserAuth().getTwitterFactory().getInstance(accessToken).updateStatus(statusUpdate);

            // save information
            FTVSharedPreference.setStatusIdForTwitter(status.getId());
            // Keeps the new tweet's id and author screen name so later code can find the posted
            // status.
            FTVSharedPreference.setStatusUserForTwitter(status.getUser().getScreenName());
        } else isStatusUpdated = false;
        return isStatusUpdated;
    }

    public static Boolean replyStatus(long replyStatusId, String user, String message) throws TwitterException {
        boolean isStatusUpdated = true;

        // get the access token from preferences
        String oauth_access_token = FTVSharedPreference.getAccessTokenOfTwitter();
        String oauth_access_token_secret = FTVSharedPreference.getAccessTokenSecretOfTwitter();

        if (!"".equals(oauth_access_token) && !"".equals(oauth_access_token_secret)) {
            // creating an access token
            AccessToken accessToken = new AccessToken(oauth_access_token, oauth_access_token_secret);
            StatusUpdate statusUpdate = new StatusUpdate("@" + user + " - " + message);

            // Update user's reply
            statusUpdate.inReplyToStatusId(replyStatusId);
            TwitterUtil.getInstance().buildUserAuth().getTwitterFactory().getInstance(accessToken).updateStatus(statusUpdate);
        } else isStatusUpdated = false;
        return isStatusUpdated;
    }

    /**
     * Retweets a status as the stored user, returning false without contacting Twitter when no
     * token is stored.
     */
    public static Boolean retweetStatus(long statusId) throws TwitterException {
        boolean isRetweetUpdated = true;

        // get the access token from preferences
        String oauth_access_token = FTVSharedPreference.getAccessTokenOfTwitter();
        String oauth_access_token_secret = FTVSharedPreference.getAccessTokenSecretOfTwitter();

        if (!"".equals(oauth_access_token) && !"".equals(oauth_access_token_secret)) {
            // creating an access token
            AccessToken accessToken = new AccessToken(oauth_access_token, oauth_access_token_secret);

            // retweet the status
            Twitter twitter = TwitterUtil.getInstance().buildUserAuth().getTwitterFactory().getInstance(accessToken);
            twitter.retweetStatus(statusId);
        } else isRetweetUpdated = false;
        return isRetweetUpdated;
    }

    /**
     * Returns the first page of at most 10 home-timeline statuses, or null when no token is
     * stored, which callers must tell apart from an empty list.
     */
    public static List<Status> getTimeline() throws TwitterException {
        List<Status> statuses = null;

        // gets the access token from shared preferences
        String oauth_access_token = FTVSharedPreference.getAccessTokenOfTwitter();
        String oauth_access_token_secret = FTVSharedPreference.getAccessTokenSecretOfTwitter();

        if (!"".equals(oauth_access_token) && !"".equals(oauth_access_token_secret)) {
            // creating an access token
            AccessToken accessToken = new AccessToken(oauth_access_token, oauth_access_token_secret);

            // instantiating twitter using our access token
            statuses = TwitterUtil.getInstance().buildUserAuth().getTwitterFactory().getInstance(accessToken).getHomeTimeline(new Paging(1, 10));
        }
        return statuses;
    }

    /**
     * Searches public tweets with application-only auth, so it works before any user login.
     */
    public static List<Status> getTweetsBy(String searchString, int count) throws TwitterException {
        List<Status> statuses = null;

        // gets an instance of application auth
        Twitter twitter = TwitterUtil.getInstance().buildApplicationOnlyAuth().getTwitter();

        // prepares request
        Query query = new Query(searchString);
        // count caps how many tweets the single search page returns; only that first page is read.
        query.count(count);

        // get tweets from twitter
        QueryResult result = twitter.search(query);
        statuses = result.getTweets();
        return statuses;
    }

    /**
     * Fetches one tweet by id with the user's token; returns null when no token is stored.
     */
    public static Status findStatusBy(long statusId) throws TwitterException {
        Status status = null;

        // gets the access token from shared preferences
        String oauth_access_token = FTVSharedPreference.getAccessTokenOfTwitter();
        String oauth_access_token_secret = FTVSharedPreference.getAccessTokenSecretOfTwitter();

        if (!"".equals(oauth_access_token) && !"".equals(oauth_access_token_secret)) {
            // creating an access token
            AccessToken accessToken = new AccessToken(oauth_access_token, oauth_access_token_secret);

            // instantiating twitter using our access token
            status = TwitterUtil.getInstance().buildUserAuth().getTwitterFactory().getInstance(accessToken).showStatus(statusId);
        }
        return status;
    }
}
