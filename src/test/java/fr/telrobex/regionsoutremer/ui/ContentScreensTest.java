/*
 * Drives the app under Robolectric as a user would, against the server that StandInServer starts
 * once for the class, with one region saved before each test. Each test begins from a fresh
 * backend and a newly set-up HomeActivity. It then uses the AppStartTest helpers: openFromDrawer
 * or tapNews to navigate, follow to pick up the activity that was started, await to poll until a
 * condition holds, and texts or shown to read what is on screen. TestBackend.settle runs after
 * every test, before the next fresh backend.
 */
package fr.telrobex.regionsoutremer.ui;

import static fr.telrobex.regionsoutremer.ui.AppStartTest.await;
import static fr.telrobex.regionsoutremer.ui.AppStartTest.awaitMedia;
import static fr.telrobex.regionsoutremer.ui.AppStartTest.follow;
import static fr.telrobex.regionsoutremer.ui.AppStartTest.openFromDrawer;
import static fr.telrobex.regionsoutremer.ui.AppStartTest.shown;
import static fr.telrobex.regionsoutremer.ui.AppStartTest.tapNews;
import static fr.telrobex.regionsoutremer.ui.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.SocialTest;
import fr.telrobex.regionsoutremer.backend.TestBackend;
import fr.telrobex.regionsoutremer.backend.request.twitter.TwitterRequest;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.event.EventActivity;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;
import fr.telrobex.regionsoutremer.ui.video.VideoPlayerActivity;
import standin.StandInServer;
import twitter4j.Status;

/**
 * The screens that show the stand-ins' content beyond the home list, driven as a user does, with
 * Grand-Est saved: the weather, a newscast and a video through the player, an event's tweets.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * The activity every test starts from; openHome rebuilds it before each test, so no screen
     * state carries from one test to the next.
     */
    private HomeActivity home;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServer.start();
    }

    @Before
    public void openHome() throws Exception {
        // The backend is reset before the region is saved, so the saved region lands in the new
        // state and not in the one left by the previous test.
        TestBackend.fresh();
        FTVSharedPreference.addPropertyForRegion(0, DBManager.getInstance().fetchRegion("ContentScreensTest", "alsace"), true, false);
        // setup() takes the activity through create, start and resume, so the saved region is
        // already there when HomeActivity first reads it.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void theWeatherShowsTheCitysForecast() throws Exception {
        openFromDrawer(home, "votre météo");
        View content = home.findViewById(R.id.content_frame);
        // Strasbourg this afternoon and this morning
        await("Strasbourg's forecast", () -> texts(content).containsAll(List.of("Strasbourg", "31°C", "27°C")));
    }

    @Test
    public void aVideoOfTheHomeListAndANewscastReachThePlayerWithTheirMedia() throws Exception {
        tapNews(home.findViewById(R.id.home_region_list), "Les groupes à peau répètent");
        follow(VideoPlayerActivity.class, "the video opens the video screen");
        awaitMedia("/vod/vid-1003.mp4");

        openFromDrawer(home, "vos JT régionaux");
        View content = home.findViewById(R.id.content_frame);
        View[] newscast = new View[1];
        // A one-element array lets the polled lambda, which can only capture effectively final
        // locals, hand the found view back to the test.
        await("the newscasts", () -> (newscast[0] = shown(content, "Le journal du 16 décembre")) != null);
        View row = newscast[0];
        while (row.getId() != R.id.newscast_layout) row = (View) row.getParent();
        row.performClick();
        follow(VideoPlayerActivity.class, "the newscast opens the video screen");
        awaitMedia("/vod/jt-ge-1216.mp4");
    }

    @Test
    public void theEventsTweetsTabListsItsTweetsAndAReplyReachesTwitter() throws Exception {
        // Logs in to Twitter before the event screen opens, ahead of both the tweets tab and the
        // reply at the end.
        SocialTest.twitterLogin();
        tapNews(home.findViewById(R.id.home_region_list), "Carnaval 2027");
        EventActivity event = follow(EventActivity.class, "the event opens its screen");
        View content = event.findViewById(android.R.id.content);
        // The null check comes first because the tab exists only once the event screen is
        // inflated; the click on the next line needs it both present and shown.
        await("the tabs", () -> content.findViewById(R.id.event_tab_twitter) != null && content.findViewById(R.id.event_tab_twitter).isShown());
        content.findViewById(R.id.event_tab_twitter).performClick();
        // the tag's hashtag from its account, newest first: not the reader's tweet, which is newer
        await("the event's tweets", () -> texts(content).contains("Le défilé du #carnaval partira à 15 h"));
        // Checked as soon as the newer tweet shows: the reader's own tweet must not be in the list
        // at all.
        assertFalse(texts(content).contains("Vivement le #carnaval !"));
        ListView list = content.findViewById(R.id.home_event_list);
        // The list builds rows only near the selection, so each poll scrolls to the current last
        // position again, since the count can grow while tweets arrive.
        await("the older tweet", () -> {
            list.setSelection(list.getCount() - 1);
            return texts(list).contains("Les chars du #carnaval sortent des ateliers");
        });
        list.setSelection(0);
        // Back at the top, the main looper is run until idle so the first rows are laid out again
        // before shown looks for the tweet.
        shadowOf(Looper.getMainLooper()).idle();

        View tweet = shown(content, "Le défilé du #carnaval partira à 15 h");
        while (tweet.findViewById(R.id.event_twitter_reply) == null) tweet = (View) tweet.getParent();
        assertTrue(((TextView) tweet.findViewById(R.id.event_twitter_screenname)).getText().toString().startsWith("@"));
        tweet.findViewById(R.id.event_twitter_reply).performClick();
        await("the reply dialog with the tweet", () -> {
            // getLatestDialog is null until the click has opened a dialog, so the poll checks it
            // before looking up the tweet text.
            TextView text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.twitter_reply_tweet);
            return text != null && text.getText().toString().startsWith("Le défilé");
        });
        AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.twitter_reply_text)).setText("J'y serai");
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A dismissed dialog is taken as the sign that the reply was sent.
        await("the reply is posted", () -> !reply.isShowing());
        // Index 0 is the newest entry in the timeline. The reply must carry the account handle
        // before the typed text and point at the given status id.
        Status posted = TwitterRequest.getTimeline().get(0);
        assertEquals("@grandest_regions - J'y serai", posted.getText());
        assertEquals(1467000000000000106L, posted.getInReplyToStatusId());
    }
}
