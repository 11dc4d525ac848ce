/*
 * Opens articles from HomeActivity against the server that StandInServer starts once for the
 * class, with the "alsace" region saved before each test. The tests check a tablet home, the share
 * text after a page swipe, and a comment posted through DisqusActivity that then shows in the
 * list. The article helper opens an article and waits until loaded sees text in its web view. The
 * shared helper reads the share intent by reflection from appcompat's ActivityChooserModel.
 * TestBackend.settle runs after each test.
 */
package fr.telrobex.regionsoutremer.ui;

import static fr.telrobex.regionsoutremer.ui.AppStartTest.await;
import static fr.telrobex.regionsoutremer.ui.AppStartTest.follow;
import static fr.telrobex.regionsoutremer.ui.AppStartTest.shown;
import static fr.telrobex.regionsoutremer.ui.AppStartTest.tapNews;
import static fr.telrobex.regionsoutremer.ui.AppStartTest.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.TestBackend;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.article.ArticleActivity;
import fr.telrobex.regionsoutremer.ui.article.comment.ArticleCommentActivity;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.DisqusActivity;
import standin.StandInServer;

/** The tablet home, the article's share after a swipe and the article's comments. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The region whose news the stand-in serves (items 1001..). */
    private static final String REGION = "alsace";

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServer.start();
    }

    @Before
    public void freshBackend() throws Exception {
        TestBackend.fresh();
        // The region is saved once the backend is fresh, so every HomeActivity the tests build
        // starts with it.
        FTVSharedPreference.addPropertyForRegion(0, DBManager.getInstance().fetchRegion("ScreensTest", REGION), true, false);
    }

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    /** Home, then the news of the given title opened as an article, its text loaded. */
    private static ArticleActivity article(String title) throws Exception {
        // Builds a new HomeActivity on every call and taps the news in its region list.
        tapNews(Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.home_region_list), title);
        ArticleActivity article = follow(ArticleActivity.class, "the news opens as an article");
        await("its text", () -> loaded(article.findViewById(R.id.article_viewpager)));
        return article;
    }

    /** Whether the article page under the view has its text. */
    private static boolean loaded(View page) {
        // loaded is true once loadDataWithBaseURL has been called on the page's web view; until
        // then the last call is null.
        return shadowOf((WebView) page.findViewById(R.id.article_body_webview)).getLastLoadDataWithBaseURL() != null;
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void aTabletHomeListsTheNewsAndOneOpensAsAnArticle() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View[] news = new View[1];
        // The one-element array hands the view found inside the poll back to the test for the tap
        // below.
        await("the tablet home shows the news", () -> (news[0] = shown(home.findViewById(R.id.content_frame), "Le port de Jarry s'agrandit")) != null);
        // the right column starts with the question, then its first news
        ListView right = home.findViewById(R.id.home_region_list_right);
        await("the question", () -> {
            // Only rows near the selection are built, so each wait scrolls to the position it
            // reads before checking the texts.
            right.setSelection(1);
            return texts(right).contains("Faut-il prolonger le carnaval d'une semaine ?");
        });
        await("the first news", () -> {
            right.setSelection(2);
            return texts(right).contains("Le rhum agricole primé");
        });
        // a touch on the news reaches its cell
        ((View) news[0].getParent().getParent()).performClick();
        ArticleActivity article = follow(ArticleActivity.class, "the news opens as an article");
        await("its title", () -> texts(article.findViewById(R.id.article_viewpager)).contains("Le port de Jarry s'agrandit"));
    }

    /** What the article's share action shares now (ShareActionProvider keeps it in its history model). */
    private static String shared(ArticleActivity article) throws Exception {
        // ActivityChooserModel is not public API, so its static get and its getIntent are reached
        // with getDeclaredMethod and setAccessible.
        Method model = Class.forName("androidx.appcompat.widget.ActivityChooserModel").getDeclaredMethod("get", Context.class, String.class);
        model.setAccessible(true);
        // The model under the default history file name is the one a ShareActionProvider uses when
        // given no other name, so this reads what the article last set to share.
        Object history = model.invoke(null, article, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method intent = history.getClass().getDeclaredMethod("getIntent");
        intent.setAccessible(true);
        return ((Intent) intent.invoke(history)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theShareFollowsASwipeToTheNextArticle() throws Exception {
        ArticleActivity article = article("Le conseil régional vote son budget");
        ViewPager pager = article.findViewById(R.id.article_viewpager);
        // the next page is loaded beside it, so its link has come before the swipe
        await("the next page's text", () -> pager.getChildCount() == 2 && loaded(pager.getChildAt(0)) && loaded(pager.getChildAt(1)));
        // The first page shares item 1001's page.
        assertTrue(shared(article), shared(article).endsWith("/1001.html"));
        pager.setCurrentItem(1);
        // Idling runs the page-change handling, so the share switches to item 1002's page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shared(article), shared(article).endsWith("/1002.html"));
    }

    @Test
    public void anArticlesMenuOpensItsCommentsWhereAPostedCommentShows() throws Exception {
        ArticleActivity article = article("La banane à l'export");
        ((Toolbar) article.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.article_action_comment, 0);
        ArticleCommentActivity comments = follow(ArticleCommentActivity.class, "the menu opens the comments");
        ListView list = comments.findViewById(R.id.article_comment_list_view);
        View screen = comments.findViewById(android.R.id.content);
        // The empty-list text is the app's own string resource.
        await("the article has no comment yet", () -> texts(screen).contains(comments.getString(R.string.article_comment_none)));

        // The search starts from the list's root view, so the button is found anywhere in the
        // window.
        shown(list.getRootView(), "Commenter").performClick();
        DisqusActivity disqus = follow(DisqusActivity.class, "the post button opens Disqus");
        // the sign-in page sends the login web view to the callback with a code, which it catches
        WebView[] login = new WebView[1];
        await("the sign-in page", () -> (login[0] = disqus.findViewById(R.id.disqus_login_webview)) != null);
        // Robolectric's WebView loads nothing, so the sign-in URL is fetched directly without
        // following redirects to read the callback address from the Location header.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(login[0]).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        // The callback address goes to the login WebViewClient as a page load would, so its
        // override handling catches the code.
        shadowOf(login[0]).getWebViewClient().shouldOverrideUrlLoading(login[0], page.getHeaderField("Location"));
        await("the comment form", () -> disqus.findViewById(R.id.disqus_post_edittext) != null);
        ((EditText) disqus.findViewById(R.id.disqus_post_edittext)).setText("Merci pour l'info");
        disqus.findViewById(R.id.disqus_post_ok_button).performClick();
        // A finishing Disqus screen is taken as the comment having been sent.
        await("the comment is sent", disqus::isFinishing);

        // Android hands Disqus's result back to the comments screen, which reloads 5 s later
        shadowOf(comments).receiveResult(disqus.getIntent(), shadowOf(disqus).getResultCode(), shadowOf(disqus).getResultIntent());
        // Moves the main looper's clock 5 s ahead so the delayed reload runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("the first comment shows", () -> {
            // Scrolls to the last row on every poll, since the list may grow as the comments
            // reload.
            list.setSelection(list.getCount() - 1);
            return texts(list).contains("Merci pour l'info");
        });
    }
}
