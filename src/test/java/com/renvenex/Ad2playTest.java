/*
 * Robolectric tests of an ad SDK's video player, banner, interstitial and cookie store, checked
 * from outside. They look at the requests that reach a server started per test, the views built,
 * the video source set and the intents sent. player() builds an Ad2playVideoView whose ad start
 * and end append to events, so tests can compare the exact order. Player tracking calls are
 * matched on campaign, event and a rendering parameter. Several steps advance the main looper by
 * hand, because the timed parts of the SDK run only when it is idled.
 */
package com.renvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AdRequests.await;
import static standin.AdRequests.awaitRequest;
import static standin.AdRequests.find;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.renvenex.banner.Ad2playBannerView;
import com.renvenex.interstitial.Ad2playInterstitialActivity;
import com.renvenex.player.Ad2playVideoView;
import com.renvenex.utilities.Config;
import com.renvenex.utilities.PersistentCookieStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The Ad2play SDK as a caller uses it (see the README): prerolls before a program, a banner, an interstitial. */
@RunWith(RobolectricTestRunner.class)
public class Ad2playTest {
    /**
     * Host that the preroll, banner and interstitial requests and all tracking calls are expected
     * to reach.
     */
    private static final String HOST = "prod.adserver.example";
    /**
     * Passed to the player as the program. It must show up as the video parameter of the preroll
     * request, and later as the video source once the preroll has ended.
     */
    private static final String PROGRAM = "http://standin.test/program.mp4";

    private StandInServer server;
    private Activity activity;
    /**
     * Filled by the player listeners; JUnit gives each test a new instance, so the list starts
     * empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Ad2playVideoView player() {
        Ad2playVideoView player = new Ad2playVideoView(activity);
        player.setOnAdStartListener(() -> events.add("adStart"));
        player.setOnAdEndListener(() -> events.add("adEnd"));
        return player;
    }

    private void awaitTracking(String campaign, String event) throws InterruptedException {
        // Player tracking must also carry rendering=VideoView. The banner and interstitial tests
        // call awaitRequest directly and leave that parameter out.
        awaitRequest(server, HOST, "/track", "campaign", campaign, "event", event, "rendering", "VideoView");
    }

    @Test
    public void thePrerollIsFetchedPlayedAndTrackedThenTheProgramPlays() throws Exception {
        Ad2playVideoView player = player();
        ShadowVideoView video = shadowOf(player);
        // The third argument, 30f, must come back as duration_vast=30.0 in the preroll request.
        player.src(PROGRAM, "home", 30f);
        // The first video source set is the preroll, not the program, and setting it reports
        // adStart.
        await(() -> video.getVideoURIString() != null);

        assertNotNull(find(server, HOST, "/preroll.json", "sitepage", "home", "video", PROGRAM, "duration_vast", "30.0"));
        assertEquals("http://" + HOST + "/media/preroll.mp4", video.getVideoURIString());
        assertEquals(List.of("adStart"), events);
        assertEquals(1.0f, player.getTotalDuration(), 0f);
        // creativeView and impression are expected as soon as the preroll is loaded, before the
        // player is prepared.
        awaitTracking("preroll0", "creativeView");
        awaitTracking("preroll0", "impression");

        // Robolectric plays no media, so the prepared and completion callbacks are fired by hand
        // with new MediaPlayer objects; this drives the start and complete tracking and the adEnd
        // event.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        awaitTracking("preroll0", "start");
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        awaitTracking("preroll0", "complete");
        assertEquals(List.of("adStart", "adEnd"), events);

        // The switch to the program is only expected after the main looper has run for one second.
        // After that, the source is the program and the program's own impression is tracked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PROGRAM, video.getVideoURIString());
        awaitTracking("program", "impression");
    }

    @Test
    public void aTapOnThePrerollOpensItsClickthroughOverThePlayerAndIsTracked() throws Exception {
        Ad2playVideoView player = player();
        // The two-argument src gives no duration; these tests only need a preroll to be set as the
        // source.
        player.src(PROGRAM, "home");
        await(() -> shadowOf(player).getVideoURIString() != null);
        player.start();
        // A single ACTION_DOWN at 10,10 on the started preroll must count as a tap and send
        // clickthrough tracking.
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

        awaitTracking("preroll0", "clickthrough");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The clickthrough overlay is expected as the last child added to the activity's content
        // view. Its second child wraps the web view, and its first child holds the controls, of
        // which the fourth closes the overlay.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView page = (WebView) ((ViewGroup) overlay.getChildAt(1)).getChildAt(0);
        assertEquals("http://" + HOST + "/landing/preroll", shadowOf(page).getLastLoadedUrl());
        ((ViewGroup) overlay.getChildAt(0)).getChildAt(3).performClick();
        // Closing hides the overlay with GONE rather than removing it from content.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void muteAndUnmuteByTheVolumeKeysAreTracked() throws Exception {
        Ad2playVideoView player = player();
        player.src(PROGRAM, "home");
        await(() -> shadowOf(player).getVideoURIString() != null);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Volumes 4, 0 and 4 are set in turn, each followed by a volume-down key: the step to 0
        // must send mute, and the step back to 4 unmute. The 10-second idle lets each change be
        // picked up before the next.
        for (int volume : new int[] { 4, 0, 4 }) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        awaitTracking("preroll0", "mute");
        awaitTracking("preroll0", "unmute");
    }

    @Test
    public void aPrerollAnswerThatIsAnHttpErrorOrMalformedJsonPlaysTheProgramAtOnce() throws Exception {
        // Registers a path that answers 200 with cut-off JSON, so that case fails while parsing
        // rather than on its status.
        server.route(HOST, "/malformed/", exchange -> exchange.json(200, "{\"src\": \"x\", \"ads\": {\"preroll\": ["));
        // Config.ENV is a static base that the player builds its preroll request on. It is swapped
        // per case and restored in finally, so later tests see the original value even if an
        // assertion fails.
        String env = Config.ENV;
        try {
            // No route is registered under /none/, so that base is expected to give an HTTP error.
            for (String base : new String[] { "http://" + HOST + "/none/", "http://" + HOST + "/malformed/" }) {
                Config.ENV = base;
                Ad2playVideoView player = player();
                player.src(PROGRAM, "home");
                await(() -> shadowOf(player).getVideoURIString() != null);
                // In both cases the first source set is the program itself, and no ad start or end
                // is ever reported.
                assertEquals(PROGRAM, shadowOf(player).getVideoURIString());
            }
        } finally {
            Config.ENV = env;
        }
        assertEquals(List.of(), events);
    }

    @Test
    public void aCookieEndsWithItsLifetimeAlsoAfterARestart() throws Exception {
        URI ads = URI.create("http://" + HOST + "/");
        // CookieManager writes through PersistentCookieStore; a second store built on the same
        // context must read the cookie back, as an app starting again would.
        CookieManager cookies = new CookieManager(new PersistentCookieStore(activity), CookiePolicy.ACCEPT_ALL);
        // Max-Age=2 gives the cookie two seconds. The 3.1-second sleep passes that with some
        // margin, after which both the writing store and the reloaded one must have dropped it.
        cookies.put(ads, Map.of("Set-Cookie", List.of("id=42; Max-Age=2")));
        // the app starts again and reads its cookies back
        PersistentCookieStore restarted = new PersistentCookieStore(activity);
        assertEquals(1, restarted.get(ads).size());
        Thread.sleep(3100);
        assertTrue(cookies.getCookieStore().get(ads).isEmpty());
        assertTrue(restarted.get(ads).isEmpty());
    }

    @Test
    public void theBannerShowsItsImageCountsItAndOpensItsClickthrough() throws Exception {
        Ad2playBannerView banner = new Ad2playBannerView(activity);
        activity.setContentView(banner);
        // Setting the sitepage starts the banner request; the banner only becomes visible once its
        // image has loaded.
        banner.sitepage("home");
        await(() -> banner.getVisibility() == View.VISIBLE);

        assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());
        awaitRequest(server, HOST, "/track", "campaign", "banner", "event", "impression");
        awaitRequest(server, HOST, "/track", "campaign", "banner", "event", "creativeView");
        // The banner sends impression and creativeView, but never skip.
        assertNull(find(server, HOST, "/track", "campaign", "banner", "event", "skip"));

        // A banner tap hands its landing page to another app with a plain ACTION_VIEW intent,
        // unlike the preroll, which opens an in-app overlay.
        banner.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://" + HOST + "/landing/banner", intent.getDataString());
    }

    @Test
    public void theInterstitialShowsItsImageCountsItAndClosesAfterItsSkipOffset() throws Exception {
        Intent intent = new Intent(activity, Ad2playInterstitialActivity.class)
                .putExtra(Ad2playInterstitialActivity.URL_SITEPAGE, "home");
        Ad2playInterstitialActivity interstitial =
                Robolectric.buildActivity(Ad2playInterstitialActivity.class, intent).setup().get();
        // The interstitial's root layout holds the image at index 1 and the close control at index
        // 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) root.getChildAt(1);
        await(() -> image.getDrawable() != null);

        assertEquals(View.VISIBLE, image.getVisibility());
        awaitRequest(server, HOST, "/track", "campaign", "interstitial", "event", "impression");
        View close = root.getChildAt(2);
        // Close stays hidden at first and must show after the main looper runs three seconds;
        // tapping it finishes the activity with RESULT_OK.
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(interstitial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(interstitial).getResultCode());
    }
}
