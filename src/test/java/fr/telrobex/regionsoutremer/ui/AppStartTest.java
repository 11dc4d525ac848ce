/*
 * Drives the app's screens under Robolectric from the splash or home activity, with content served
 * by the server StandInServer starts once for the class. Each test seeds the selected regions in
 * FTVSharedPreference, builds an activity, acts on its views and then waits with await, which
 * pumps the main looper until a condition holds or 20 s pass. When a screen starts another, follow
 * takes the started intent and builds the next activity from it, so navigation is checked one hop
 * at a time. The static helpers texts, shown, row and position find views and list items by the
 * text a reader sees.
 */
package fr.telrobex.regionsoutremer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;


import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.TestBackend;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.article.ArticleActivity;
import fr.telrobex.regionsoutremer.ui.about.AboutActivity;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;
import fr.telrobex.regionsoutremer.ui.newscast.NewsCastFragment;
import fr.telrobex.regionsoutremer.ui.legals.LegalsActivity;
import fr.telrobex.regionsoutremer.ui.licenses.LicensesActivity;
import fr.telrobex.regionsoutremer.ui.newsquestion.NewsQuestionActivity;
import fr.telrobex.regionsoutremer.ui.regions.RegionsActivity;
import fr.telrobex.regionsoutremer.ui.tuto.TutoActivity;
import fr.telrobex.regionsoutremer.ui.splash.SplashActivity;
import fr.telrobex.regionsoutremer.ui.video.VideoPlayerActivity;
import standin.PlayerStandIn;
import standin.StandInServer;

/**
 * The app as it starts from its launcher activity, with its content from the stand-in server
 * (stubs/java/standin/ContentStandIn.java). Run alone, it is the app's start:
 * mvn -q verify -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Passed as the first argument of every DBManager.fetchRegion call here.
     */
    private static final String TAG = "AppStartTest";

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Started once, before any screen asks it for content.
        StandInServer.start();
    }

    @Before
    public void freshBackend() throws Exception {
        // Gives the backend singletons this test's application and a fresh event bus, because
        // activities from earlier tests are never destroyed.
        TestBackend.fresh();
    }

    @After
    public void settle() throws Exception {
        // Waits for running requests so that they do not write into the next test's preferences.
        TestBackend.settle();
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Fails with "never: " followed by the description once the 20 s run out.
        TestBackend.await(what, done);
    }

    /** Every text shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only TextViews for which isShown holds are kept, so hidden views, views under a hidden
        // parent and detached views are left out; buttons, check boxes and edit texts count as
        // TextViews.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, so texts come out in layout order,
            // which the tests rely on when they compare indexOf results.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The activity that the given one started last, created and shown. */
    static <T extends Activity> T follow(Class<T> type, String what) throws InterruptedException {
        // The one-element array lets the lambda hand the intent back to this method.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each call follows a different
        // start.
        await(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails if the screen started an activity other than the expected one.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // Building from the started intent carries its extras, so the new screen opens on the same
        // item.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    @Test
    public void launcherReachesHomeWithTheRegionsNews() throws Exception {
        // The "alsace" region is saved as the first selected region; the regions list shows it as
        // Grand-Est.
        Region grandEst = DBManager.getInstance().fetchRegion(TAG, "alsace");
        FTVSharedPreference.addPropertyForRegion(0, grandEst, true, false);

        // Only setup is needed, because the splash screen itself starts home once it is done.
        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeActivity home = follow(HomeActivity.class, "the splash screen opens home");

        ListView list = home.findViewById(R.id.home_region_list);
        // The first page of news has to be shown before paging is tried.
        await("the home list shows the stand-in's news", () -> texts(list).contains("Le conseil régional vote son budget"));
        // the end of the list asks for the next page
        await("the next page", () -> {
            // Each pass scrolls to the last row again because the list grows as pages arrive;
            // position searches the adapter rather than the rows on screen.
            list.setSelection(list.getAdapter().getCount() - 1);
            return position(list, "Le marché de Noël ouvre") >= 0;
        });
    }

    @Test
    public void theQuestionOfTheDayTakesAVote() throws Exception {
        Region grandEst = DBManager.getInstance().fetchRegion(TAG, "alsace");
        FTVSharedPreference.addPropertyForRegion(0, grandEst, true, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.home_region_list);
        String question = "Faut-il prolonger le carnaval d'une semaine ?";
        await("the question in the home list", () -> {
            // The question sits below the first rows, so scrolling to position 5 gets its row laid
            // out where texts can see it.
            list.setSelection(5);
            return texts(list).contains(question);
        });
        View row = row(list, question);
        // performItemClick needs the adapter position, which getPositionForView reads from the row
        // laid out on screen.
        list.performItemClick(row, list.getPositionForView(row), 0);

        NewsQuestionActivity page = follow(NewsQuestionActivity.class, "the question opens its page");
        ListView answers = page.findViewById(R.id.actu_answer_list);
        await("the answers", () -> texts(answers).contains("Oui"));
        ((CheckBox) row(answers, "Oui").findViewById(R.id.actu_answer_choice)).setChecked(true);
        await("the vote is counted", () -> "301-1".equals(FTVSharedPreference.getAnswerAt(301)));
        // The percentages only appear once the vote is recorded.
        await("the results", () -> texts(answers).stream().anyMatch(text -> text.endsWith("%")));

        // opened again within five minutes, the vote is counted in the total as in the answer
        ListView again = Robolectric.buildActivity(NewsQuestionActivity.class, page.getIntent()).setup().get().findViewById(R.id.actu_answer_list);
        // Two answers give two percentages, and a sum above 100 would mean the vote was counted
        // twice.
        await("the results again", () -> texts(again).stream().filter(text -> text.endsWith("%")).count() == 2);
        assertTrue(shares(again) + " %", shares(again) <= 100);
        // and later, when the counts hold the vote
        FTVSharedPreference.addAnswer(301, "301-1", new Date(System.currentTimeMillis() - 6 * 60 * 1000));
        ListView later = Robolectric.buildActivity(NewsQuestionActivity.class, page.getIntent()).setup().get().findViewById(R.id.actu_answer_list);
        // The shares must still be shown, and still sum to at most 100.
        await("the results later", () -> shares(later) > 0);
        assertTrue(shares(later) + " %", shares(later) <= 100);
    }

    /** The sum of the shares that the answers show. */
    private static int shares(ListView answers) {
        // Each text ending in % is parsed as a whole number without its sign, and the numbers are
        // summed, so "60%" and "40%" give 100; a text like "12.5%" would throw
        // NumberFormatException.
        return texts(answers).stream().filter(text -> text.endsWith("%")).mapToInt(text -> Integer.parseInt(text.substring(0, text.length() - 1))).sum();
    }

    @Test
    public void aboutOpensTheLegalNoticeAndTheLicences() throws Exception {
        Region grandEst = DBManager.getInstance().fetchRegion(TAG, "alsace");
        FTVSharedPreference.addPropertyForRegion(0, grandEst, true, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // clickMenuItem goes through the activity's options-menu handler, as a tap on that entry
        // would.
        shadowOf(home).clickMenuItem(R.id.monespace_action_a_propos);
        AboutActivity about = follow(AboutActivity.class, "the menu opens about");
        ListView entries = about.findViewById(R.id.about_list);
        // The first entry of the about list opens the legal notice.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        LegalsActivity legals = follow(LegalsActivity.class, "the legal notice");
        await("its page", () -> {
            // The web view is looked up inside the loop because it may not exist yet when the
            // activity first shows.
            View page = legals.findViewById(R.id.webview);
            return page != null && "file:///android_asset/legals.html".equals(shadowOf((WebView) page).getLastLoadedUrl());
        });
        // The about activity is still in place, so its second entry is tapped directly.
        entries.performItemClick(entries.getChildAt(1), 1, 1);
        LicensesActivity licenses = follow(LicensesActivity.class, "the licences");
        // Unlike the legal notice, the licences page is checked without waiting, so it must
        // already be loaded when setup ends.
        assertEquals("file:///android_asset/licenses.html", shadowOf((WebView) licenses.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theDrawerOpensTheNewscasts() throws Exception {
        Region grandEst = DBManager.getInstance().fetchRegion(TAG, "alsace");
        FTVSharedPreference.addPropertyForRegion(0, grandEst, true, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the home asks for the same newscasts; a reader's tap comes once their answer is stored
        await("the home's newscasts", () -> FTVSharedPreference.getJsonForUrl(RequestManager.urlNewscast(grandEst)) != null);
        openFromDrawer(home, "vos JT régionaux");
        // Both the fragment's type and the day's newscast title have to be in the content frame.
        await("the region's newscasts", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsCastFragment
                && texts(home.findViewById(R.id.content_frame)).contains("Le journal du 16 décembre"));
    }

    @Test
    public void theDrawerPlaysTheChosenLiveOfTheRegionThroughTheTokenizer() throws Exception {
        FTVSharedPreference.addPropertyForRegion(0, DBManager.getInstance().fetchRegion(TAG, "alsace"), true, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((DrawerLayout) home.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        ExpandableListView menu = home.findViewById(R.id.menu_list);
        // All three of the region's lives must be listed before one is picked.
        await("the region's lives in the drawer", () -> texts(menu).containsAll(List.of("le Direct Alsace", "le Direct Champagne-Ardenne", "le Direct Lorraine")));
        View lorraine = row(menu, "le Direct Lorraine");
        // Picking Lorraine rather than the first live checks that the tapped live is the one
        // played.
        menu.performItemClick(lorraine, menu.getPositionForView(lorraine), 0);
        await("the live opens", () -> {
            // idleFor also moves the looper's clock on by 100 ms each pass, so delayed posts run;
            // a plain idle would leave them waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peekNextStartedActivity leaves the intent in place, so follow can still take it.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        follow(VideoPlayerActivity.class, "the video screen");
        // the media host answers a live only with the tokenizer's signature
        assertTrue(awaitMedia("/live/lorraine.m3u8").param("token") != null);
    }

    /** Runs the main looper and its clock until the player of the video screen fetches the media of path. */
    static StandInServer.Exchange awaitMedia(String path) throws Exception {
        // start is called here to get the server whose received exchanges are scanned.
        StandInServer server = StandInServer.start();
        StandInServer.Exchange[] media = new StandInServer.Exchange[1];
        await("the player fetches " + path, () -> {
            // Each pass moves the clock on by 20 ms, so the player's delayed work can go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (StandInServer.Exchange exchange : server.received()) {
                // Every received exchange is scanned on each pass, and the last one matching both
                // PlayerStandIn.MEDIA and the path is kept.
                if (exchange.host.equals(PlayerStandIn.MEDIA) && exchange.path.equals(path)) media[0] = exchange;
            }
            return media[0] != null;
        });
        return media[0];
    }

    /** The shown view under root whose text is the given one, or null. */
    static View shown(View root, String text) {
        // Matches only the exact text of a shown TextView, returning the first match in
        // depth-first order.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        // The ViewGroup check sits in the loop condition, so a plain view ends the search at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the news of the home list with the given title, once the list holds it. */
    static void tapNews(ListView list, String title) throws InterruptedException {
        int[] at = {-1};
        // Waits until the adapter holds the title, whether or not its row is on screen.
        await("the home list", () -> (at[0] = position(list, title)) >= 0);
        list.setSelection(at[0]);
        // Running the looper lays out the scrolled-to row; without it, row might find no matching
        // child and throw.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(row(list, title), at[0], 0);
    }

    /** Opens home's drawer and taps its entry, once the drawer lists it. */
    static void openFromDrawer(HomeActivity home, String entry) throws InterruptedException {
        ((DrawerLayout) home.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        ExpandableListView menu = home.findViewById(R.id.menu_list);
        // The menu fills in later, so the test waits for the entry before looking for its row.
        await("the drawer's entries", () -> texts(menu).contains(entry));
        View row = row(menu, entry);
        menu.performItemClick(row, menu.getPositionForView(row), 0);
    }

    /** The row of the list whose texts hold the given one. */
    static View row(ListView list, String text) {
        // Only the children laid out now are searched, so an item scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The message lists the visible texts, to show what was on screen instead.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @Test
    public void regionsAreReorderedByDragAndDropAndSavedInThatOrder() throws Exception {
        FTVSharedPreference.addPropertyForRegion(0, DBManager.getInstance().fetchRegion(TAG, "alsace"), true, false);
        // Grand-Est comes first and Bretagne second, so only a drag can put Bretagne on top.
        FTVSharedPreference.addPropertyForRegion(1, DBManager.getInstance().fetchRegion(TAG, "bretagne"), true, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.monespace_action_regions);
        RegionsActivity regions = follow(RegionsActivity.class, "the menu opens the region choice");
        ListView list = regions.findViewById(R.id.regions_list);
        View from = row(list, "Bretagne");
        View to = row(list, "Grand-Est");
        // An eighth of the width lies on the left side, where a press picks a row up.
        int x = list.getWidth() / 8;
        // a press on the left of a chosen region picks it up; it is let go on the other one
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, (from.getTop() + from.getBottom()) / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, (to.getTop() + to.getBottom()) / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, (to.getTop() + to.getBottom()) / 2f, 0));
        // Lets the list apply the move before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // indexOf on texts follows display order, so Bretagne now comes first.
        assertTrue(texts(list).indexOf("Bretagne") < texts(list).indexOf("Grand-Est"));

        // Finishing the screen is what saves the order, which is read back from the preferences
        // right after.
        regions.finish();
        List<Region> saved = FTVSharedPreference.getSelectedRegions();
        assertEquals("bretagne", saved.get(0).idRegion);
        assertEquals("alsace", saved.get(1).idRegion);
    }

    /** The list position of the news with the given title, or -1. */
    static int position(ListView list, String title) {
        // Stops at once when no adapter is set, and counts adapter items rather than laid-out
        // rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item;
            try {
                item = list.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException beyondTheItems) {
                break; // the home adapter has no item for its last rows (question, loader)
            }
            // Entries of any other type never match, even if they show the title.
            if (item instanceof Item && title.equals(((Item) item).title)) return i;
        }
        return -1;
    }

    @Test
    public void firstStartGoesThroughTheTutorialToTheRegionChoice() throws Exception {
        // With no region chosen yet, the splash screen opens the tutorial.
        Robolectric.buildActivity(SplashActivity.class).setup();
        TutoActivity tuto = follow(TutoActivity.class, "a first start opens the tutorial");
        // Tapping the tutorial's two frames in turn brings up the region choice.
        tuto.findViewById(R.id.tuto_frame_first).performClick();
        tuto.findViewById(R.id.tuto_frame_second).performClick();
        RegionsActivity regions = follow(RegionsActivity.class, "the tutorial opens the region choice");

        ListView list = regions.findViewById(R.id.regions_list);
        // The view that leads into the app once a region is chosen.
        View access = regions.findViewById(R.id.regions_list_access);
        assertEquals("no region chosen, no way in", View.GONE, access.getVisibility());
        ((CheckBox) row(list, "Bretagne").findViewById(R.id.regions_to_select_region_selection)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // A chosen region moves above the regions_to_select_region heading, over the regions still
        // to choose.
        assertTrue(texts(list).indexOf("Bretagne") < texts(list).indexOf(regions.getString(R.string.regions_to_select_region)));
        // With one region chosen, the way in appears.
        assertEquals(View.VISIBLE, access.getVisibility());

        access.performClick();
        // The access button both finishes the screen and saves the choice.
        assertTrue(regions.isFinishing());
        assertEquals("bretagne", FTVSharedPreference.getSelectedRegions().get(0).idRegion);
        HomeActivity home = follow(HomeActivity.class, "the choice opens home");
        ListView news = home.findViewById(R.id.home_region_list);
        // Home then shows news for the chosen region, Bretagne.
        await("home shows the chosen region's news", () -> texts(news).contains("La collectivité territoriale en séance"));
    }

    @Test
    public void aNewsOfTheHomeListOpensAsAnArticle() throws Exception {
        Region grandEst = DBManager.getInstance().fetchRegion(TAG, "alsace");
        FTVSharedPreference.addPropertyForRegion(0, grandEst, true, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.home_region_list);
        // tapNews waits for the item, scrolls to it and taps it.
        tapNews(list, "Le port de Jarry s'agrandit");
        ArticleActivity article = follow(ArticleActivity.class, "a news opens the article screen");
        await("the article's text", () -> {
            View page = article.findViewById(R.id.article_body_webview);
            // The web view may not exist yet, and getLastLoadDataWithBaseURL is null until the
            // page has been given its HTML, so both are checked before data is read.
            String body = page == null ? null : shadowOf((WebView) page).getLastLoadDataWithBaseURL() == null ? null : shadowOf((WebView) page).getLastLoadDataWithBaseURL().data;
            return body != null && body.contains("quai");
        });
        // The article's title shows in the view pager's page.
        assertTrue(texts(article.findViewById(R.id.article_viewpager)).contains("Le port de Jarry s'agrandit"));

        // the page signs in to the app's own server alone
        WebViewClient client = shadowOf((WebView) article.findViewById(R.id.article_body_webview)).getWebViewClient();
        List<String> answers = new ArrayList<>();
        // The handler records what the client does: the user name passed to proceed, or
        // "cancelled".
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override public void proceed(String user, String password) { answers.add(user); }
            @Override public void cancel() { answers.add("cancelled"); }
        };
        client.onReceivedHttpAuthRequest(null, handler, "app-backend.example", "");
        client.onReceivedHttpAuthRequest(null, handler, "elsewhere.example", "");
        // Only app-backend.example is answered with credentials; the other host's request is
        // cancelled, and the list keeps the order of the calls.
        assertEquals(List.of("YOUR_USERNAME", "cancelled"), answers);
    }
}
