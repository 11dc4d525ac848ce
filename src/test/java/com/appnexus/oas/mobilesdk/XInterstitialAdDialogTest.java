/*
 * Robolectric tests that drive an XInterstitialAdDialog against a server started for each test.
 * They check the requests it recorded, the order of the listener's events and the dialog's state.
 * Every test builds its dialog through show, which wires one Listener into all three callback
 * roles before the dialog is shown. The cases cover an ad shown and then closed, a click into the
 * in-app browser, a VAST view given markup, a position with no ad, and three failing answers.
 */
package com.appnexus.oas.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AdRequests.await;
import static standin.AdRequests.awaitRequest;
import static standin.AdRequests.find;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.appnexus.oas.mobilesdk.db.DBManager;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.appnexus.oas.mobilesdk.ui.adview.XBannerImageView;
import com.appnexus.oas.mobilesdk.ui.adview.XBannerVastView;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowserMaterialDesign;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The interstitial as SplashActivity asks for it (its domain, page, position and targeting). */
@RunWith(RobolectricTestRunner.class)
public class XInterstitialAdDialogTest {
    /**
     * The domain and page are expected back as the host and page parameter of the ad request.
     */
    private static final String DOMAIN = "pub.ftv-publicite.fr";
    private static final String PAGE = "regionsoutremer::accueil";
    /**
     * Two key=value pairs joined by &; the first test expects each pair to arrive as a separate
     * query parameter.
     */
    private static final String TARGETING = "_RM_HTML_DID_=abc&_RM_HTML_ATE_=1";

    /**
     * A new server per test, so the recorded requests of one test never reach another.
     */
    private StandInServer server;
    private Activity activity;
    /**
     * JUnit makes a fresh test instance for each test, so this listener and its events list start
     * empty in every test.
     */
    private final Listener listener = new Listener();

    /** Stands where SplashActivity does: told of the ad, its close, its failure and its clicks. */
    private static class Listener implements IReceiveAd, IInterstitialAd, IAdClickListener {
        /**
         * Tests compare the whole list, so any extra or missing callback, or a wrong order, fails.
         */
        final List<String> events = new ArrayList<>();
        View ad;
        XAdException failure;

        public void xAdLoaded(View adView) {
            ad = adView;
        }

        /**
         * Answers true on every call and records one display event per call.
         */
        public boolean xAdShouldDisplay(View adView, WebView adWebView, String markup) {
            events.add("display");
            return true;
        }

        public void xAdFailed(View adView, XAdException exception) {
            failure = exception;
        }

        public void onInterstitialAdClose() {
            events.add("close");
        }

        public void onBrowserOpen(XAdView adView) {
            events.add("browser");
        }

        /**
         * Left unrecorded; only the opening of the browser is checked.
         */
        public void onBrowserClose(XAdView adView) {
        }

        public void onLeaveApplication(XAdView adView) {
            events.add("leave");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // A started and resumed bare Activity hosts the dialog and gives access to the intents it
        // starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private XInterstitialAdDialog show(String domain, String page, String position, boolean externalBrowser) {
        XInterstitialAdDialog dialog = new XInterstitialAdDialog(activity, domain, page, position, TARGETING, null);
        // Only the click test passes false here and expects the in-app browser; the others pass
        // true.
        dialog.getAdSlotConfiguration().setOpenInExternalBrowser(externalBrowser);
        dialog.setAdListener(listener);
        dialog.setInterstitialAdListener(listener);
        dialog.setAdClickListener(listener);
        // The listeners are set before show, so no callback of the load can come before they are
        // in place.
        dialog.show();
        return dialog;
    }

    @Test
    public void theInterstitialIsRequestedForThePagePositionAndTargetingShownCountedAndClosed() throws Exception {
        XInterstitialAdDialog dialog = show(DOMAIN, PAGE, "x02", true);
        // Waits until the dialog reports it is showing before looking at the requests.
        await(dialog::isShowing);

        // Finds the recorded ad request by host, path and the given query parameters; the
        // targeting pairs checked next must come split out of the single targeting string.
        StandInServer.Exchange request = find(server, DOMAIN, "/sdk", "page", PAGE, "pos", "x02");
        assertNotNull(request);
        assertEquals("abc", request.param("_RM_HTML_DID_"));
        assertEquals("1", request.param("_RM_HTML_ATE_"));
        // The creative image must have been fetched, and the ad view handed to xAdLoaded must be
        // an image view that already has a drawable.
        assertNotNull(find(server, DOMAIN, "/creatives/interstitial.png"));
        assertTrue(listener.ad instanceof XBannerImageView);
        assertNotNull(((ImageView) listener.ad).getDrawable());
        // Only display so far: no close, browser or leave happens before the user acts.
        assertEquals(List.of("display"), listener.events);
        // The impression is awaited rather than looked up, because it may be sent after the dialog
        // shows.
        awaitRequest(server, DOMAIN, "/imp", "page", PAGE, "pos", "x02");

        // The close control is found by its view id and must be visible. After the click the
        // dialog is gone at once, but the close callback may come later, hence the wait for a
        // second event.
        View close = dialog.findViewById(1102);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
        await(() -> listener.events.size() == 2);
        assertEquals(List.of("display", "close"), listener.events);
    }

    @Test
    public void aClickOnTheAdOpensTheInAppBrowserOnItsClickUrl() throws Exception {
        XInterstitialAdDialog dialog = show(DOMAIN, PAGE, "x02", false);
        await(dialog::isShowing);

        // With the external browser off, tapping the ad view itself must open the SDK's own
        // browser activity, so a browser event follows display and no leave event is expected.
        listener.ad.performClick();
        assertEquals(List.of("display", "browser"), listener.events);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(XInAppBrowserMaterialDesign.class.getName(), intent.getComponent().getClassName());
        // The landing URL comes in the landingPageUrl extra; its /click path and pos=x02 tie it to
        // a click on this position.
        String url = intent.getStringExtra("landingPageUrl");
        assertEquals("/click", Uri.parse(url).getPath());
        assertEquals("x02", Uri.parse(url).getQueryParameter("pos"));

        // Starting that browser with the same intent must load exactly that URL into the web view
        // nested as the first child of content's first child.
        Activity browser = Robolectric.buildActivity(XInAppBrowserMaterialDesign.class, intent).setup().get();
        ViewGroup content = browser.findViewById(android.R.id.content);
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aVastBannerViewShowsTheMarkupThatItIsGiven() {
        // The VAST view gets its markup directly, with no request, and must pass the same string
        // unchanged to loadDataWithBaseURL.
        String html = "<html><body><video src=\"http://standin.test/ad.mp4\"></video></body></html>";
        XBannerVastView view = new XBannerVastView(activity, html);
        assertEquals(html, shadowOf(view).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void noAdForThePositionReachesTheFailureCallback() throws Exception {
        // Position x99 is expected to bring no ad. The failure callback gets the message, the
        // dialog never shows, no display event is recorded and no impression is requested for x99.
        XInterstitialAdDialog dialog = show(DOMAIN, PAGE, "x99", true);
        await(() -> listener.failure != null);

        assertEquals("No Ads Available", listener.failure.getMessage());
        assertFalse(dialog.isShowing());
        assertTrue(listener.events.isEmpty());
        assertNull(find(server, DOMAIN, "/imp", "pos", "x99"));
    }

    @Test
    public void httpErrorsAndMalformedJsonFailWithTheirMessageAndAreLogged() throws Exception {
        // Registers a path on the test host that answers 200 with cut-off JSON, so the third case
        // fails while parsing rather than on its status.
        server.route("standin.test", "/malformed/", exchange -> exchange.json(200, "{\"Ad\": [{\"Pos\""));
        // A null page is expected to get a 400 answer, the bare test host a 404, and the malformed
        // route a 200 with JSON that cannot be parsed.
        String[][] cases = {
                // domain, page, expected message, logged code
                { DOMAIN, null, "bad request", "400" },
                { "standin.test", PAGE, "Not Found", "404" },
                { "standin.test/malformed", PAGE, "JSON Parsing Exception", "200" },
        };
        for (String[] c : cases) {
            // Reset before each case, so the wait below cannot be met by the failure left over
            // from the previous case.
            listener.failure = null;
            XInterstitialAdDialog dialog = show(c[0], c[1], "x02", true);
            await(() -> listener.failure != null);
            assertEquals(c[2], listener.failure.getMessage());
            assertFalse(dialog.isShowing());
            // Each failure must also be logged to table_error_log. The row with the same message
            // must hold the HTTP status as text, e.g. 200 for the JSON case; try-with-resources
            // closes the cursor.
            try (Cursor cursor = new DBManager(activity).getReadableDatabase().rawQuery(
                    "SELECT error_code FROM table_error_log WHERE error_message = ?", new String[] { c[2] })) {
                assertTrue(c[2], cursor.moveToFirst());
                assertEquals(c[3], cursor.getString(0));
            }
        }
    }
}
