/*
 * Exercises the regional news backend as its screens call it: ObjectStore, RequestManager,
 * HomeTask and LoadArticlesTasks run against a local content server. Their callbacks append
 * results to answers, so a test can wait for the n-th answer and check it. Each test starts after
 * TestBackend.fresh() and ends with TestBackend.settle(), and reads back what the backend stored
 * through DBManager. The server's received log spans the whole class, so tests that count requests
 * count before acting. Extra routes under /broken/ feed the parsers empty, bare-object and
 * truncated bodies.
 */
package fr.telrobex.regionsoutremer.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;


import fr.telrobex.regionsoutremer.backend.callback.ActuQuestionCallback;
import fr.telrobex.regionsoutremer.backend.callback.ItemDetailsCallback;
import fr.telrobex.regionsoutremer.backend.callback.ListItemCallback;
import fr.telrobex.regionsoutremer.backend.callback.LiveCallback;
import fr.telrobex.regionsoutremer.backend.callback.LiveInfoCallback;
import fr.telrobex.regionsoutremer.backend.callback.MeteoCallback;
import fr.telrobex.regionsoutremer.backend.callback.MeteoHomeCallback;
import fr.telrobex.regionsoutremer.backend.callback.NewscastCallback;
import fr.telrobex.regionsoutremer.backend.callback.TagsCallback;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ItemDetails;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.model.LiveInfo;
import fr.telrobex.regionsoutremer.backend.model.MeteoHome;
import fr.telrobex.regionsoutremer.backend.model.MeteoVille;
import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.NewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.model.Video;
import fr.telrobex.regionsoutremer.backend.request.NewsletterRequest;
import fr.telrobex.regionsoutremer.backend.tasks.HomeTask;
import fr.telrobex.regionsoutremer.backend.tasks.LoadArticlesTasks;
import fr.telrobex.regionsoutremer.backend.request.callback.NewsletterRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.PostAnswerRequestCallback;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The backend's jobs as the screens call them, through ObjectStore and RequestManager, against the
 * content stand-in (stubs/java/standin/ContentStandIn.java, data in stubs/data/content.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    private static final String TAG = "ContentTest";
    /**
     * Started once for the class and shared by every test, and its received() log keeps growing
     * across tests.
     */
    private static StandInServer server;

    /**
     * Fetched after each TestBackend.fresh(), so every test works on the region as the reset
     * backend holds it.
     */
    private Region grandEst;

    /** Every answer a callback gave, in order: a value, or ERROR. */
    private final List<Object> answers = Collections.synchronizedList(new ArrayList<>());
    /**
     * A plain string marker. Newsletter acknowledgements are strings as well, so tests compare
     * against ERROR by equality.
     */
    private static final String ERROR = "error";

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start();
        // a content server that answers with broken bodies, for the parsers' error paths
        server.route("app-backend.example", "/broken/", exchange ->
                exchange.json(200, exchange.path.endsWith("empty") ? "" : exchange.path.endsWith("object") ? "{}" : "{\"items\": ["));
    }

    @Before
    public void freshBackend() throws Exception {
        TestBackend.fresh();
        grandEst = DBManager.getInstance().fetchRegion(TAG, "alsace");
    }

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        TestBackend.await("an answer", done);
    }

    /**
     * Returns the count-th answer (1-based) once at least that many have arrived, and answers that
     * come later do not change it.
     */
    private Object awaitAnswer(int count) throws InterruptedException {
        await(() -> answers.size() >= count);
        return answers.get(count - 1);
    }

    /** Waits until the stand-in has answered n requests to path, then lets late callbacks run. */
    private void awaitServed(String path, int n) throws InterruptedException {
        // Served requests are counted first. The main looper is then drained 50 times with 10 ms
        // pauses, about half a second, for callbacks posted after the response.
        await(() -> server.received().stream().filter(e -> e.path.endsWith(path)).count() >= n);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Records a received list as one answer and an error as the ERROR marker.
     */
    private ListItemCallback listCallback() {
        return new ListItemCallback() {
            public void onReceivedListItem(ListItem list, Tag tag, Region region) { answers.add(list); }
            public void onListItemError() { answers.add(ERROR); }
        };
    }

    private static List<Integer> ids(List<? extends Item> items) {
        List<Integer> ids = new ArrayList<>();
        for (Item item : items) ids.add(item.idItem);
        return ids;
    }

    /**
     * Inclusive at both ends, so range(1001, 1015) yields 15 ids.
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> ids = new ArrayList<>();
        for (int id = from; id <= to; id++) ids.add(id);
        return ids;
    }

    private HomeTask.HomeTaskCallBack homeCallback() {
        return new HomeTask.HomeTaskCallBack() {
            public void onHomeTaskStarted() { }
            public void onHomeTaskFinished() { }
            public void onHomeLoaded(Item mea, ListItem articles, ActuQuestion question, MeteoHome meteo, Live live, LiveInfo info) {
                // The home's five parts go in as one list in this order, which the tests index 0
                // to 4. The highlighted item mea is not recorded.
                answers.add(Arrays.asList(articles, question, meteo, live, info));
            }
            public void onHomeError() { answers.add(ERROR); }
        };
    }

    @Test
    public void homeThenItsNextPageAreStoredInOrder() throws Exception {
        // as the home screen loads a region: its home task, then the next pages of articles
        new HomeTask(grandEst, homeCallback()).execute();
        List<?> home = (List<?>) awaitAnswer(1);
        assertEquals(range(1001, 1015), ids(((ListItem) home.get(0)).items));
        assertEquals(301, ((ActuQuestion) home.get(1)).idQuestion.intValue());
        assertEquals("Strasbourg", ((MeteoHome) home.get(2)).ville);
        assertEquals("live-alsace", ((Live) home.get(3)).idSiVideo);
        assertEquals("Le journal en direct", ((LiveInfo) home.get(4)).videoDescription);

        // Page 2 of the same region answers 1016, 1017 and 5006. The store must append them after
        // page 1.
        new LoadArticlesTasks(grandEst, 2, new LoadArticlesTasks.LoadArticlesTasksCallBack() {
            public void onLoadArticlesTaskStarted() { }
            public void onLoadArticlesTaskFinished() { }
            public void onLoadArticlesReceived(ListItem articles) { answers.add(articles); }
            public void onLoadArticlesError() { answers.add(ERROR); }
        }).execute();
        assertEquals(List.of(1016, 1017, 5006), ids(((ListItem) awaitAnswer(2)).items));
        Tag homeTag = ObjectStore.getInstance().getHomeTag(TAG, grandEst);
        // The stored list for the home tag must be page 1 then page 2 in order, with no
        // duplicates: 1001 to 1017, then 5006.
        List<Integer> all = new ArrayList<>(range(1001, 1017));
        all.add(5006);
        assertEquals(all, ids(DBManager.getInstance().fetchItems(TAG, grandEst, homeTag)));
    }

    @Test
    public void homeLoadsAgainWhenNothingChanged() throws Exception {
        new HomeTask(grandEst, homeCallback()).execute();
        awaitAnswer(1);
        // With nothing changed on the server, the second run must still deliver the same articles,
        // weather and live as the first.
        new HomeTask(grandEst, homeCallback()).execute();
        List<?> again = (List<?>) awaitAnswer(2);
        assertEquals(range(1001, 1015), ids(((ListItem) again.get(0)).items));
        assertEquals("Strasbourg", ((MeteoHome) again.get(2)).ville);
        assertEquals("live-alsace", ((Live) again.get(3)).idSiVideo);
    }

    @Test
    public void twoLoadsOfTheHomeAtOnceBothGetItsNews() throws Exception {
        // the second asks while the first is under way: its 304 answers the body the first stored
        new HomeTask(grandEst, homeCallback()).execute();
        new HomeTask(grandEst, homeCallback()).execute();
        // Both loads must answer, in arrival order, each with the full first page, so neither ends
        // up with an empty list.
        awaitAnswer(2);
        assertEquals(range(1001, 1015), ids(((ListItem) ((List<?>) answers.get(0)).get(0)).items));
        assertEquals(range(1001, 1015), ids(((ListItem) ((List<?>) answers.get(1)).get(0)).items));
    }

    @Test
    public void tagListForAFewItems() throws Exception {
        Region bretagne = DBManager.getInstance().fetchRegion(TAG, "bretagne");
        // an article shows a few items of its tag
        ObjectStore.getInstance().getListItem(bretagne, ObjectStore.getInstance().getSportTag(TAG, bretagne), 5, listCallback());
        ListItem list = (ListItem) awaitAnswer(1);
        assertEquals(List.of(2002, 2003), ids(list.items));
        assertEquals(Item.NewsItemType.VIDEO, list.items.get(0).type);
        // the list holds the video as parsed, with what the player needs
        assertEquals("vid-2002", ((Video) list.items.get(0)).idSiVideo);
    }

    @Test
    public void articleDetailsAreStoredThenReadBack() throws Exception {
        Item item = new Item();
        item.idItem = 1001;
        ObjectStore.getInstance().getItemDetail(item, new ItemDetailsCallback() {
            public void onReceveidItemDetails(ItemDetails details) { answers.add(details); }
            public void onError() { answers.add(ERROR); }
        });
        ItemDetails details = (ItemDetails) awaitAnswer(1);
        assertEquals("Le conseil régional vote son budget", details.title);

        // Read back from the database rather than the callback, which proves that body, main tag,
        // image URL and linked articles were stored.
        ItemDetails stored = DBManager.getInstance().fetchItemDetails(TAG, 1001);
        assertEquals(details.body, stored.body);
        assertEquals("politique", stored.mainTag);
        assertTrue(stored.imageUrl.startsWith("https://app-backend.example/images/"));
        assertEquals(List.of(1002, 1005), ids(stored.linkedArticles));
    }

    @Test
    public void tagsOfARegionFromTheDatabaseThenFromTheServer() throws Exception {
        List<List<String>> rounds = Collections.synchronizedList(new ArrayList<>());
        // This callback fires twice: first with what the database holds, then after the server
        // answers. Each round is kept as tag names, a | separator, then topic names.
        ObjectStore.getInstance().getTags(TAG, grandEst, new TagsCallback() {
            public void onReceivedTags(List<Tag> tags, List<Tag> topics, Region region) {
                List<String> names = new ArrayList<>();
                for (Tag tag : tags) names.add(tag.name);
                names.add("|");
                for (Tag topic : topics) names.add(topic.name);
                rounds.add(names);
            }
            public void onError() { answers.add(ERROR); }
        });
        await(() -> rounds.size() >= 2);
        // The first round holds only home among the tags. The second adds the server's tags and
        // the environnement topic in front of the stored topics.
        assertEquals(List.of("home", "|", "faits divers", "culture", "sport", "les plus partagés", "les plus lus"), rounds.get(0));
        assertEquals(List.of("home", "politique", "économie", "carnaval", "|", "environnement",
                "faits divers", "culture", "sport", "les plus partagés", "les plus lus"), rounds.get(1));
        Tag carnaval = DBManager.getInstance().fetchTag(TAG, "carnaval", grandEst);
        // The carnaval tag, saved from the server round, is flagged as an event in the database.
        assertTrue(carnaval.isEvent);
    }

    @Test
    public void weatherAndHomeWeather() throws Exception {
        ObjectStore.getInstance().getMeteo(TAG, grandEst, new MeteoCallback() {
            public void onReceivedMeteo(ArrayList<MeteoVille> towns, Region region) { answers.add(towns); }
            public void onError() { answers.add(ERROR); }
        });
        @SuppressWarnings("unchecked")
        List<MeteoVille> towns = (List<MeteoVille>) awaitAnswer(1);
        assertEquals(2, towns.size());
        assertEquals("Metz", towns.get(1).nom);
        // temperatureJ2 is boxed. The int cast unboxes it for a numeric comparison and would throw
        // if the value were null.
        assertEquals(31, (int) towns.get(0).temperatureJ2);

        // The town list is answer 1, so the home weather arrives as answer 2.
        ObjectStore.getInstance().getMeteoHome(TAG, grandEst, new MeteoHomeCallback() {
            public void onReceivedMeteoHome(MeteoHome meteo, Region region) { answers.add(meteo); }
            public void onError() { answers.add(ERROR); }
        });
        MeteoHome home = (MeteoHome) awaitAnswer(2);
        assertEquals("Strasbourg", home.ville);
        assertEquals(31, (int) home.temperatureDay);
        assertEquals("https://app-backend.example/images/meteo/soleil.png", home.pictoDay);
    }

    @Test
    public void liveAndLiveInfos() throws Exception {
        ObjectStore.getInstance().getLive(TAG, grandEst, "alsace", new LiveCallback() {
            public void onReceivedLive(Live live, Region region) { answers.add(live); }
            public void onError() { answers.add(ERROR); }
        });
        Live live = (Live) awaitAnswer(1);
        assertEquals("live-alsace", live.idSiVideo);
        assertEquals("https://app-backend.example/live/alsace.mp3", live.radioUrl);

        ObjectStore.getInstance().getLiveInfos(TAG, grandEst, new LiveInfoCallback() {
            public void onReceivedLiveInfo(LiveInfo info, Region region) { answers.add(info); }
            public void onError() { answers.add(ERROR); }
        });
        LiveInfo info = (LiveInfo) awaitAnswer(2);
        assertEquals("Radio Grand-Est en direct", info.audioDescription);
    }

    @Test
    public void newscastsByCategory() throws Exception {
        ObjectStore.getInstance().getNewscast(TAG, grandEst, new NewscastCallback() {
            public void onReceivedNewscast(Newscast mea, ArrayList<NewscastCategory> categories, Region region) {
                // Each call gives two answers, the highlighted newscast then the categories. That
                // is why awaitAnswer(2) returns the categories and answers.get(0) the newscast.
                answers.add(mea);
                answers.add(categories);
            }
            public void onError() { answers.add(ERROR); }
        });
        @SuppressWarnings("unchecked")
        List<NewscastCategory> categories = (List<NewscastCategory>) awaitAnswer(2);
        assertEquals("jt-ge-1216", ((Newscast) answers.get(0)).idSiVideo);
        assertEquals(2, categories.size());
        // Category order is not relied on, and Le journal is found by name.
        NewscastCategory journal = categories.get(0).name.equals("Le journal") ? categories.get(0) : categories.get(1);
        assertEquals(2, journal.newscasts.size());
        assertEquals("https://app-backend.example/replay/jt-ge-1215", journal.newscasts.get(1).urlShare);
    }

    private ActuQuestion question() throws InterruptedException {
        // The index this call's answer will take, read before the request so question() can be
        // called again within one test.
        int count = answers.size() + 1;
        ObjectStore.getInstance().getActuQuestion(grandEst, new ActuQuestionCallback() {
            public void onReceveidActuQuestion(ActuQuestion question, Region region) { answers.add(question); }
            public void onActuQuestionError() { answers.add(ERROR); }
        });
        return (ActuQuestion) awaitAnswer(count);
    }

    @Test
    public void questionThenAVoteThatTheServerCounts() throws Exception {
        ActuQuestion question = question();
        assertEquals(301, question.idQuestion.intValue());
        // The first answer's vote count before voting. The question fetched again afterwards must
        // show exactly one more.
        int before = question.answers.get(0).answer;

        // The vote is posted to the URL the question itself carries, and the acknowledgement must
        // be ok.
        RequestManager.getInstance().requestPostAnswer(question.idQuestion, question.answers.get(0).idAnswer, question.urlAnswer,
                new PostAnswerRequestCallback() {
                    public void onReceveidAcknowledge(String ack) { answers.add(ack); }
                    public void onError() { answers.add(ERROR); }
                });
        assertEquals("ok", awaitAnswer(2));
        assertEquals(before + 1, question().answers.get(0).answer.intValue());
    }

    private Object newsletter(NewsletterRequest.Action action) throws InterruptedException {
        int count = answers.size() + 1;
        RequestManager.getInstance().requestNewsletter(grandEst, action, new NewsletterRequestCallback() {
            public void onReceivedAcknowledge(String ack) { answers.add(ack); }
            public void onError() { answers.add(ERROR); }
        });
        return awaitAnswer(count);
    }

    @Test
    public void newsletterSubscribeThenUnsubscribe() throws Exception {
        // A new address on every run, so subscribing never meets an address an earlier run left
        // subscribed.
        FTVSharedPreference.setEmailForNewsletterPush("lecteur" + System.nanoTime() + "@example.org");
        assertEquals("Inscription enregistrée", newsletter(NewsletterRequest.Action.SUBSCRIBE));
        assertEquals("Désinscription enregistrée", newsletter(NewsletterRequest.Action.UNSUBSCRIBE));
        // "Adresse non inscrite" comes with a code other than 1: a failure
        assertEquals(ERROR, newsletter(NewsletterRequest.Action.UNSUBSCRIBE));
    }

    @Test
    public void appStartPingCarriesTheCredentials() throws Exception {
        // requestApp takes no callback, so the test waits on the server's /app.json count, taken
        // beforehand because the log spans all tests.
        long before = server.received().stream().filter(e -> e.path.endsWith("/app.json")).count();
        RequestManager.getInstance().requestApp(TAG);
        awaitServed("/app.json", (int) before + 1);
        StandInServer.Exchange ping = server.received().stream().filter(e -> e.path.endsWith("/app.json")).reduce((a, b) -> b).get();
        // Drops the first six characters of the Authorization header, its scheme prefix, and
        // Base64-decodes the rest into user:password.
        String credentials = new String(Base64.decode(ping.header("Authorization").substring(6), Base64.DEFAULT));
        assertEquals(AuthenticationRequestHeader.USERNAME + ":" + AuthenticationRequestHeader.PASSWORD, credentials);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void notModifiedAnswerServesTheStoredCopy() throws Exception {
        MeteoCallback callback = new MeteoCallback() {
            public void onReceivedMeteo(ArrayList<MeteoVille> towns, Region region) { answers.add(towns); }
            public void onError() { answers.add(ERROR); }
        };
        ObjectStore.getInstance().getMeteo(TAG, grandEst, callback);
        awaitAnswer(1);
        // Counted after the first answer, so the second fetch must add exactly one more
        // /meteo.json request.
        long served = server.received().stream().filter(e -> e.path.endsWith("/meteo.json")).count();
        ObjectStore.getInstance().getMeteo(TAG, grandEst, callback);
        awaitServed("/meteo.json", (int) served + 1);

        StandInServer.Exchange again = server.received().stream().filter(e -> e.path.endsWith("/meteo.json")).reduce((a, b) -> b).get();
        // The repeat request must carry If-Modified-Since, and its answer must still deliver a
        // town list whose first town matches the first answer's.
        assertNotNull(again.header("If-Modified-Since"));
        // Exactly two answers: the second fetch reports once, neither as an error nor twice.
        assertEquals(2, answers.size());
        assertEquals(((MeteoVille) ((List<?>) answers.get(0)).get(0)).nom, ((MeteoVille) ((List<?>) answers.get(1)).get(0)).nom);
    }

    @Test
    public void errorAnswerReachesTheErrorCallback() throws Exception {
        Item missing = new Item();
        // An id the server has no article for, so the backend must end in onError rather than
        // deliver details.
        missing.idItem = 999999;
        ObjectStore.getInstance().getItemDetail(missing, new ItemDetailsCallback() {
            public void onReceveidItemDetails(ItemDetails details) { answers.add(details); }
            public void onError() { answers.add(ERROR); }
        });
        assertEquals(ERROR, awaitAnswer(1));
    }

    @Test
    public void emptyOrMalformedListIsAnError() throws Exception {
        // One request per broken body. The three may answer in any order, and only the fact that
        // all three are errors is checked.
        for (String body : new String[] { "empty", "object", "cut" }) {
            Tag tag = new Tag();
            tag.name = "broken";
            tag.url = "https://app-backend.example/broken/" + body;
            ObjectStore.getInstance().getListItemPage(TAG, grandEst, tag, 1, listCallback());
        }
        awaitAnswer(3);
        assertEquals(List.of(ERROR, ERROR, ERROR), answers);
    }

    @Test
    public void selectedRegionsSkipAnIndexLeftFree() {
        // Index 1 is left free. getSelectedRegions must skip the gap and still return both regions
        // in index order, with aquitaine second.
        FTVSharedPreference.addPropertyForRegion(0, DBManager.getInstance().fetchRegion(TAG, "bretagne"), true, false);
        FTVSharedPreference.addPropertyForRegion(2, DBManager.getInstance().fetchRegion(TAG, "aquitaine"), true, false);
        List<Region> selected = FTVSharedPreference.getSelectedRegions();
        assertEquals(2, selected.size());
        assertEquals("aquitaine", selected.get(1).idRegion);
    }
}
