/*
 * Exercises the backend's Disqus, Twitter and geocoding calls end to end against the local server
 * that StandInServer starts once for the class. RequestManager calls answer through callbacks that
 * append to the shared answers list, and awaitAnswer pumps the main looper through
 * TestBackend.await until one arrives, taking answers first in, first out. TwitterRequest calls
 * return their results directly instead. Each test starts from TestBackend.fresh and a reset
 * TwitterUtil, and ends with TestBackend.settle so that no request is still running when the next
 * test's application takes over. The login helpers do the web view's part by reading the authorize
 * page's 302 redirect themselves.
 */
package fr.telrobex.regionsoutremer.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.callback.disqus.DetailsCallback;
import fr.telrobex.regionsoutremer.backend.callback.disqus.ListPostsCallback;
import fr.telrobex.regionsoutremer.backend.callback.disqus.PostCommentCallback;
import fr.telrobex.regionsoutremer.backend.callback.google.GeocoderCallback;
import fr.telrobex.regionsoutremer.backend.model.disqus.Details;
import fr.telrobex.regionsoutremer.backend.model.disqus.ListPosts;
import fr.telrobex.regionsoutremer.backend.model.disqus.Post;
import fr.telrobex.regionsoutremer.backend.model.disqus.PostDetail;
import fr.telrobex.regionsoutremer.backend.model.google.maps.GeocodingResult;
import fr.telrobex.regionsoutremer.backend.request.disqus.DisqusAuthenticationRequest;
import fr.telrobex.regionsoutremer.backend.request.twitter.TwitterRequest;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.TwitterTestActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.TwitterUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Comments (Disqus), tweets (Twitter) and geolocation (Google's geocoder) through the backend
 * calls that the screens make, against their stand-ins (stubs/java/standin/DisqusStandIn,
 * TwitterStandIn, GeocoderStandIn).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Used only as the first argument of DBManager.fetchRegion in the geocoding test.
     */
    private static final String TAG = "SocialTest";
    /**
     * Every onError callback adds this marker, so a test can tell a failure from a result with
     * assertEquals(ERROR, ...).
     */
    private static final String ERROR = "error";
    /**
     * Filled by the callbacks and drained by awaitAnswer; JUnit builds a new instance for each
     * test method, so every test starts with an empty list.
     */
    private final List<Object> answers = new ArrayList<>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Started once for the class, before any backend call is made to it.
        StandInServer.start();
    }

    @Before
    public void freshBackend() throws Exception {
        // Gives the backend singletons this test's application; TwitterUtil is reset too, so a
        // sign-in from an earlier test does not carry over.
        TestBackend.fresh();
        TwitterUtil.getInstance().reset();
    }

    @After
    public void settle() throws Exception {
        // Waits for the requests still under way, because they write into the preferences of
        // whichever application is current.
        TestBackend.settle();
    }

    private Object awaitAnswer() throws InterruptedException {
        // If no callback answers within TestBackend.await's 20 s limit, the test fails.
        TestBackend.await("an answer", () -> !answers.isEmpty());
        // Takes the oldest answer, so requests awaited one after another each get their own answer
        // in order.
        return answers.remove(0);
    }

    /** What the login web view does: open the page and take the redirect to the callback. */
    private static Uri followToCallback(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Without this, the connection would follow the redirect itself, and the Location header
        // holding the code or verifier would never be read.
        connection.setInstanceFollowRedirects(false);
        // Any response other than a redirect means the authorize page did not hand back to the
        // callback.
        assertEquals(302, connection.getResponseCode());
        return Uri.parse(connection.getHeaderField("Location"));
    }

    /**
     * Runs the whole Disqus sign-in and returns the token; the order matters because
     * requestAccessToken needs the code that only the redirect carries.
     */
    private String disqusLogin() throws Exception {
        DisqusAuthenticationRequest login = new DisqusAuthenticationRequest();
        Uri callback = followToCallback(login.authorize());
        // Checks that the redirect goes to the app's configured callback before its code is used.
        assertTrue(callback.toString().startsWith(Config.getDisqusCallbackUrl()));
        login.requestAccessToken(callback.getQueryParameter("code"));
        // postComment reads the token back from FTVSharedPreference, so it must be stored there
        // for a later post to succeed.
        FTVSharedPreference.setAccessTokenForDisqus(login.getAccessToken().getToken());
        return login.getAccessToken().getToken();
    }

    private Object threadDetails(String identifier) throws InterruptedException {
        // Returns either the Details or ERROR as Object, so callers cast the result or compare it
        // with ERROR themselves.
        RequestManager.getInstance().requestTreadDetails(identifier, "regionsoutremer", new DetailsCallback() {
            public void onReceivedDetails(Details details) { answers.add(details); }
            public void onError() { answers.add(ERROR); }
        });
        return awaitAnswer();
    }

    private ListPosts listPosts(String thread) throws InterruptedException {
        RequestManager.getInstance().requestThreadListPosts(thread, new ListPostsCallback() {
            public void onReceivedListPosts(ListPosts posts) { answers.add(posts); }
            public void onError() { answers.add(ERROR); }
        });
        // The cast throws ClassCastException if the error callback answered, so this helper only
        // suits threads that are expected to list.
        return (ListPosts) awaitAnswer();
    }

    private Object postComment(String thread, String message) throws InterruptedException {
        // The token comes from the preferences, so whatever disqusLogin or the test stored there
        // decides whether the post is accepted.
        RequestManager.getInstance().requestPostComment(false, FTVSharedPreference.getAccessTokenOfDisqus(), thread, message, new PostCommentCallback() {
            public void onReceivedPostDetail(PostDetail post) { answers.add(post); }
            public void onError() { answers.add(ERROR); }
        });
        return awaitAnswer();
    }

    @Test
    public void disqusLoginStoresAnAccessTokenForTheCode() throws Exception {
        String token = disqusLogin();
        assertTrue(token.length() > 0);
        // The returned token must equal the stored one, because the posting helper relies on the
        // stored one.
        assertEquals(token, FTVSharedPreference.getAccessTokenOfDisqus());
        // a code that the authorize page did not give is refused
        DisqusAuthenticationRequest login = new DisqusAuthenticationRequest();
        try {
            // A code the authorize page never issued makes the token exchange throw JSONException,
            // and getAccessToken stays null.
            login.requestAccessToken("code-unknown");
            fail();
        } catch (JSONException expected) {
            assertNull(login.getAccessToken());
        }
    }

    @Test
    public void anArticlesThreadListsItsComments() throws Exception {
        // An "ident:" identifier resolves to a thread, whose id then serves to list its posts.
        Details details = (Details) threadDetails("ident:article-1001");
        assertEquals("5120", details.id);
        assertEquals("regionsoutremer", details.forum);
        // The posts are listed by the id just resolved, "5120", not by the article identifier.
        List<Post> posts = listPosts(details.id).posts;
        assertEquals(1, posts.size());
        assertEquals("Restez prudents !", posts.get(0).rawMessage);
        assertEquals("Saint-Denis", posts.get(0).author.name);
    }

    @Test
    public void aPostedCommentIsListedOnItsThread() throws Exception {
        // Signing in first is what gets the post accepted; disqusErrorsReachTheErrorCallbacks
        // shows the refused case.
        disqusLogin();
        PostDetail post = (PostDetail) postComment("5121", "Vive le carnaval");
        assertEquals("5121", post.thread);
        assertEquals("lecteur974", post.author.username);
        // Listing right after posting shows that the comment was stored on thread 5121, not only
        // echoed back.
        List<Post> posts = listPosts("5121").posts;
        assertEquals(1, posts.size());
        assertEquals("Vive le carnaval", posts.get(0).rawMessage);
    }

    @Test
    public void disqusErrorsReachTheErrorCallbacks() throws Exception {
        // An identifier that maps to no thread reaches onError rather than onReceivedDetails.
        assertEquals(ERROR, threadDetails("ident:no-such-article"));
        // without a signed-in user, Disqus refuses the post
        FTVSharedPreference.setAccessTokenForDisqus("not-a-token");
        int before = listPosts("5120").posts.size();
        assertEquals(ERROR, postComment("5120", "anonyme"));
        // The unchanged count shows that the refused post left nothing on the thread.
        assertEquals(before, listPosts("5120").posts.size());
    }

    /** The Twitter sign-in, as the login web view goes through it. */
    public static String twitterLogin() throws Exception {
        // The request token's authentication URL plays the authorize page, and its redirect
        // carries oauth_verifier.
        Uri callback = followToCallback(TwitterRequest.getRequestToken().getAuthenticationURL());
        assertTrue(callback.toString().startsWith(Config.getTwitterCallbackUrl()));
        // Returns what TwitterRequest.getAccessToken gives, which the tests compare with the
        // user's display name.
        return TwitterRequest.getAccessToken(callback.getQueryParameter("oauth_verifier"));
    }

    @Test
    public void twitterLoginStoresTheAccessTokenAndGivesTheUserName() throws Exception {
        assertEquals("Lectrice Outre-mer", twitterLogin());
        // Signing in marks the reader as logged in to Twitter and stores both the token and its
        // secret.
        assertTrue(FTVSharedPreference.isLoginAtTwitter());
        assertTrue(FTVSharedPreference.getAccessTokenOfTwitter().startsWith("2001-"));
        assertFalse(FTVSharedPreference.getAccessTokenSecretOfTwitter().isEmpty());
        // later starts reuse the stored token
        TwitterUtil.getInstance().reset();
        // With TwitterUtil reset and no verifier, getAccessToken has to rebuild the session from
        // the token stored in the preferences.
        assertEquals("Lectrice Outre-mer", TwitterRequest.getAccessToken(null));
    }

    @Test
    public void theEventFeedsSearchFindsTheTagsAndAccountsTweets() throws Exception {
        List<String> texts = new ArrayList<>();
        // Each status becomes "screenName: text", so one string checks both the author and the
        // start of the tweet.
        for (Status status : TwitterRequest.getTweetsBy("#Martinique OR from:reunion1ere", 10)) {
            texts.add(status.getUser().getScreenName() + ": " + status.getText());
        }
        // The OR query matches one tweet by hashtag and one by account, and they come back in that
        // order.
        assertEquals(2, texts.size());
        assertTrue(texts.get(0), texts.get(0).startsWith("martinique1ere: Le carnaval"));
        assertTrue(texts.get(1), texts.get(1).startsWith("reunion1ere: Alerte orange"));
        // hashtags then accounts, as AbstractEventFragment joins them: both must match
        assertEquals(1, TwitterRequest.getTweetsBy("#Reunion OR #cyclone from:reunion1ere", 10).size());
    }

    @Test
    public void aReplyToALongTweetIdIsPostedAndShown() throws Exception {
        twitterLogin();
        // At about 1.467 × 10^18 this id is above 2^53, past which a double cannot hold every long
        // exactly, so the final equality checks that every digit survived the round trip.
        long tweetId = 1467000000000000101L;
        Status original = TwitterRequest.findStatusBy(tweetId);
        // The reply gets the id and screen name read from the fetched status, as a reply screen
        // would pass them.
        assertTrue(TwitterRequest.replyStatus(original.getId(), original.getUser().getScreenName(), "Merci !"));
        Status reply = TwitterRequest.getTimeline().get(0);
        // A reply's text is the mention, " - ", then the message.
        assertEquals("@reunion1ere - Merci !", reply.getText());
        assertEquals(tweetId, reply.getInReplyToStatusId());
    }

    @Test
    public void aRetweetIsShownOnTheTimeline() throws Exception {
        twitterLogin();
        // retweetStatus reports success as a boolean instead of returning the new status.
        assertTrue(TwitterRequest.retweetStatus(1467000000000000103L));
        // The newest status heads the timeline, so index 0 is the retweet just made.
        Status retweet = TwitterRequest.getTimeline().get(0);
        assertEquals(1467000000000000103L, retweet.getRetweetedStatus().getId());
        // The retweet belongs to the signed-in account, while its retweeted status keeps the
        // original id.
        assertEquals("lectrice_om", retweet.getUser().getScreenName());
    }

    @Test
    public void theTwitterTestScreenTweetsAndListsTheTimeline() throws Exception {
        twitterLogin();
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist.
        TwitterTestActivity screen = Robolectric.buildActivity(TwitterTestActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.twitter_test_status)).setText("Bonjour");
        screen.findViewById(R.id.twitter_test_tweet_status).performClick();
        // The screen empties the status field once the tweet is sent, so an empty field is the
        // signal to go on.
        TestBackend.await("the tweet is sent", () -> ((EditText) screen.findViewById(R.id.twitter_test_status)).getText().length() == 0);
        screen.findViewById(R.id.twitter_test_timeline).performClick();
        ListView list = screen.findViewById(R.id.twitter_test_list);
        // The adapter is only set once the timeline has loaded, hence the null check before
        // counting.
        TestBackend.await("the timeline", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The tweet just sent is the newest, so it is the first item.
        assertEquals("Bonjour", ((Status) list.getAdapter().getItem(0)).getText());
    }

    @Test
    public void twitterErrorsAreThrownOrRefusedWithoutAToken() throws Exception {
        // An empty token plays the part of a reader who never signed in.
        FTVSharedPreference.setAccessTokenForTwitter("");
        // Without a token these calls refuse quietly: retweetStatus returns false and getTimeline
        // returns null.
        assertFalse(TwitterRequest.retweetStatus(1467000000000000103L));
        assertNull(TwitterRequest.getTimeline());
        twitterLogin();
        try {
            // Once signed in, replying to a status that does not exist throws TwitterException,
            // carrying the server's HTTP 403.
            TwitterRequest.replyStatus(42L, "nobody", "?");
            fail();
        } catch (TwitterException e) {
            assertEquals(403, e.getStatusCode());
        }
    }

    /**
     * Returns the GeocodingResult, "none" when the callback passes null, or ERROR.
     */
    private Object geocode(double latitude, double longitude) throws InterruptedException {
        // as RegionsFragment passes a location
        RequestManager.getInstance().requestGeocodingResult(latitude, longitude, new GeocoderCallback() {
            public void onError() { answers.add(ERROR); }
            // A null result is mapped to "none" so that assertEquals can compare it and tell it
            // apart from an error.
            public void onReceveidGeocodingResult(GeocodingResult result) { answers.add(result == null ? "none" : result); }
        });
        return awaitAnswer();
    }

    @Test
    public void aPointInARegionIsGeolocatedToItAndOneOutsideToNone() throws Exception {
        // This point lies inside Grand-Est, and the short name of its result selects a department
        // string.
        GeocodingResult result = (GeocodingResult) geocode(48.58, 7.75);
        // RegionsFragment's lookup: departement_<short name>, then the region of that name
        android.content.res.Resources resources = RuntimeEnvironment.getApplication().getResources();
        // For a short name of "67", this looks up departement_67; getIdentifier returns 0 when no
        // such string exists, and the next assertion rejects that.
        int id = resources.getIdentifier("departement_" + result.shortName, "string", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(R.string.departement_67, id);
        // The department string's text is the name fetchRegion resolves, which must give the
        // Grand-Est region.
        assertEquals("Grand-Est", DBManager.getInstance().fetchRegion(TAG, resources.getString(id)).name);
        // out in the Atlantic, far from every region the app offers: the geocoder's ZERO_RESULTS gives none
        assertEquals("none", geocode(46.0, -8.0));
    }
}
