/*
 * Drives FtvPlayer end to end inside a Robolectric activity against a local HTTP server started by
 * StandInServer. Each test sets a video, forwards an activity resume, then advances the main
 * looper until collected broadcasts or recorded calls show the outcome. setUp registers a receiver
 * that appends matching intents to received, which playing, receivedAction and errorCodeOf read.
 * Server exchanges, ad contexts, taggers and created plugins live in static lists that grow across
 * tests, so tests count entries before acting and inspect only what was added after.
 */
package fr.telrobex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.npaw.youbora.lib6.plugin.Plugin;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.TrackFormat;

import fr.mediametrie.mesure.library.android.Estat;
import fr.mediametrie.mesure.library.android.EstatStreamingTagger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.PlayerStandIn;
import standin.StandInServer;
import tv.freewheel.ad.AdManager;

/** The player's jobs, through FtvPlayer as the app's VideoPlayerFragment uses it. */
@RunWith(RobolectricTestRunner.class)
public class FtvPlayerTest {

    private Activity activity;
    private FtvPlayer player;
    /**
     * The receiver adds intents while helpers iterate this list, and a copy-on-write list lets
     * those loops run without a ConcurrentModificationException.
     */
    private final List<Intent> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The helpers below call StandInServer.start() again to read received(), relying on it
        // giving back the server that recorded earlier exchanges.
        StandInServer.start();
        // as VideoPlayerFragment.onCreateView configures it
        FtvPlayerConfiguration config = FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
        config.setDefaultVideoCategory("info");
        config.setEstatSerialLive("live-serial");
        config.setEstatSerialVod("vod-serial");
        config.setLogLevel(android.util.Log.VERBOSE);
        // setup() takes the activity through create, start and resume, so the player is added to a
        // resumed activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new FtvPlayer(activity);
        activity.setContentView(player);
        player.setAutoStart(true);
        player.setAutoPlayOnResume(true);
        player.setFullScreen(true);
        // Constructed with the player's UUID. getActionFilter names the five actions whose intents
        // onPlayerReceive appends to received.
        new FtvPlayerBroadcastReceiver(activity.getApplicationContext(), player.getAttributes().playerUUID) {
            @Override
            public String[] getActionFilter() {
                return new String[] {"fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED", "fr.telrobex.player.ACTION_PLAYER_ON_ERROR",
                        "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED", "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED",
                        "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED"};
            }

            @Override
            public void onPlayerReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }.register();
    }

    @After
    public void tearDown() {
        // errorCodeOf also releases the player, so in that test release runs more than once.
        player.release();
    }

    private void play(FtvVideo video) {
        // Mirrors the hosting screen: set the video, then forward the parent activity's resume,
        // with autoStart and autoPlayOnResume already on from setUp.
        player.setVideo(video);
        player.onParentActivityResume();
    }

    /** Runs the main looper (and so the fake clock) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // A 20-second real-time deadline stops a condition that never holds. Each pass advances
        // the looper clock by 20 ms and sleeps 5 ms so work on other threads can post back to the
        // main looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private boolean playing() {
        // Every collected intent is scanned, not just the latest, so a later stop state cannot
        // hide a playing state seen earlier. Intents without the state extra are skipped by the
        // null check.
        for (Intent intent : received) {
            FtvPlayerState state = (FtvPlayerState) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE");
            if (state != null && state.isPlaying()) return true;
        }
        return false;
    }

    private SimpleExoPlayer exoPlayer() {
        // Assumes the most recently created Plugin belongs to this test's player. Its adapter
        // exposes the SimpleExoPlayer, and the helper returns null until an adapter exists.
        Plugin plugin = Plugin.CREATED.get(Plugin.CREATED.size() - 1);
        return plugin.getAdapter() == null ? null : (SimpleExoPlayer) plugin.getAdapter().getPlayer();
    }

    @Test
    public void vodIdResolvesThroughGeoGatewayAndPathCheckAndPlays() throws Exception {
        play(FtvVideo.createFromId("vod-1"));
        runUntil(this::playing);
        assertEquals("https://media.cdn.example/vod/vod.mp4",
                exoPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        // the gateway was asked with the country that the geo service answered
        StandInServer.Exchange gateway = null;
        // The last gateway exchange wins. Because the log holds earlier tests' exchanges too, this
        // checks the current request only when it is the latest one to that host.
        for (StandInServer.Exchange exchange : StandInServer.start().received()) {
            if (exchange.host.equals(PlayerStandIn.GATEWAY)) gateway = exchange;
        }
        // If no gateway exchange was found, gateway is null and this line throws
        // NullPointerException instead of failing an assertion.
        assertEquals("/v1/videos/vod-1", gateway.path);
        assertEquals("FR", gateway.param("country_code"));
    }

    private String playedUrl() {
        return exoPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private Intent receivedAction(String action) {
        for (Intent intent : received) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    private int requestsTo(String host) throws Exception {
        int count = 0;
        for (StandInServer.Exchange exchange : StandInServer.start().received()) {
            if (exchange.host.equals(host)) count++;
        }
        return count;
    }

    @Test
    public void liveIdIsSignedByTheTokenizerBeforePlaying() throws Exception {
        // Counted before playing because the server log keeps earlier tests' exchanges. The live
        // id must add exactly one tokenizer call.
        int tokenizerCalls = requestsTo(PlayerStandIn.TOKENIZER);
        play(FtvVideo.createFromId("live-1"));
        runUntil(this::playing);
        assertEquals(tokenizerCalls + 1, requestsTo(PlayerStandIn.TOKENIZER));
        // The played URL is the assertion message, so a failure shows what was loaded. The token
        // rides as a query parameter on the live playlist URL.
        assertTrue(playedUrl(), playedUrl().startsWith("https://media.cdn.example/live/live.m3u8?token="));
        // the HLS playlist without an end tag is played as a live
        assertTrue(receivedAction("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED").getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_LIVE", false));
    }

    @Test
    public void pathPlaysWithoutTheGateway() throws Exception {
        // A path video must not contact the gateway, so the gateway's call count is compared
        // before and after.
        int gatewayCalls = requestsTo(PlayerStandIn.GATEWAY);
        play(FtvVideo.createFromPath("https://media.cdn.example/vod/vod.mp4"));
        runUntil(this::playing);
        assertEquals("https://media.cdn.example/vod/vod.mp4", playedUrl());
        assertEquals(gatewayCalls, requestsTo(PlayerStandIn.GATEWAY));
    }

    private int errorCodeOf(String id) throws Exception {
        // Clearing first makes receivedAction find this id's error, not one left by a previous
        // call in the same test.
        received.clear();
        play(FtvVideo.createFromId(id));
        runUntil(() -> receivedAction("fr.telrobex.player.ACTION_PLAYER_ON_ERROR") != null);
        // Released after each error so the next id starts from a released player. The code extra
        // defaults to -1 when the intent has none.
        player.release();
        return receivedAction("fr.telrobex.player.ACTION_PLAYER_ON_ERROR").getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", -1);
    }

    @Test
    public void unknownGeoBlockedAndTokenRefusedVideosEndInTheirError() throws Exception {
        // the gateway's ErrorResponse code replaces the player's own
        assertEquals(2004, errorCodeOf("no-such-video"));
        assertEquals(FtvPlayerError.VideoSecurityGeoError.code, errorCodeOf("geo-1"));
        assertEquals(FtvPlayerError.VideoSecurityTokenError.code, errorCodeOf("token-1"));
        // received was cleared by the last errorCodeOf, so this only checks that the token-refused
        // video never reported a playing state.
        assertFalse(playing());
    }

    @Test
    public void prerollPlaysBeforeContent() throws Exception {
        // AdManager.CONTEXTS grows across tests, so this size is the index of the context the
        // coming play adds.
        int contexts = AdManager.CONTEXTS.size();
        play(FtvVideo.createFromId("vod-1"));
        // Waits until the new context exists and its slot has started. Content must not report
        // playing while that preroll slot runs.
        runUntil(() -> AdManager.CONTEXTS.size() > contexts
                && AdManager.CONTEXTS.get(contexts).firedEvents.contains("event-slot-started"));
        AdManager.AdContext ads = AdManager.CONTEXTS.get(contexts);
        assertEquals("vod-1", ads.requests.get(0).videoAsset.id);
        assertEquals("preroll", ads.requests.get(0).slots.get(0).customId);
        assertFalse(playing());
        // Once content reports playing, the preroll slot must already have fired its ended event.
        runUntil(this::playing);
        assertTrue(ads.firedEvents.contains("event-slot-ended"));
    }

    @Test
    public void eStatAndNpawReceivePlayAndStop() throws Exception {
        // Counted first so the tagger created by this play is the one appended past this index.
        int taggers = Estat.TAGGERS.size();
        play(FtvVideo.createFromId("vod-1"));
        runUntil(this::playing);
        runUntil(() -> Estat.TAGGERS.size() > taggers);
        // Taken before stop. This is the Plugin whose recorded events are checked at the end.
        Plugin npaw = Plugin.CREATED.get(Plugin.CREATED.size() - 1);
        player.stop();
        EstatStreamingTagger estat = Estat.TAGGERS.get(Estat.TAGGERS.size() - 1);
        // Waits for at least two tagger events. The first must be PLAY and the last STOP, and any
        // events between them are ignored.
        runUntil(() -> estat.told.size() >= 2);
        assertEquals(EstatStreamingTagger.StreamingEvent.PLAY, estat.told.get(0).event);
        assertEquals(EstatStreamingTagger.StreamingEvent.STOP, estat.told.get(estat.told.size() - 1).event);
        // The expected serial and level differ from the live, vod and default category values set
        // in setUp, so these checks fail if the tagger used those configuration values.
        assertEquals("journal-serial", estat.getSerial());
        assertEquals("journal", estat.getLevel3());
        assertEquals("https://media.cdn.example/vod/vod.mp4", estat.mediaUrl);
        // Copied into a snapshot before indexing. The events must start with init, start must come
        // later than that, and some stop must follow start.
        List<String> events = new ArrayList<>(npaw.events);
        assertEquals("init", events.get(0));
        assertTrue(events.toString(), events.indexOf("start") > 0 && events.lastIndexOf("stop") > events.indexOf("start"));
        assertEquals("https://media.cdn.example/vod/vod.mp4", npaw.getOptions().getContentResource());
    }

    private int rendererOf(int trackType) {
        // Walks renderer indexes until one reports the given track type. This assumes the player
        // has such a renderer.
        int renderer = 0;
        while (exoPlayer().getRendererType(renderer) != trackType) renderer++;
        return renderer;
    }

    /** The id of the track that selection is overridden to for this track type, or null. */
    private String overriddenTrackId(int trackType) {
        // Reads the override stored in the selector's parameters for that renderer's current track
        // groups. The id is the format id of the override's first track, and null means no
        // override is set.
        DefaultTrackSelector selector = (DefaultTrackSelector) exoPlayer().getTrackSelector();
        TrackGroupArray groups = selector.getCurrentMappedTrackInfo().getTrackGroups(rendererOf(trackType));
        DefaultTrackSelector.SelectionOverride override = selector.getParameters().getSelectionOverride(rendererOf(trackType), groups);
        return override == null ? null : groups.get(override.groupIndex).getFormat(override.tracks[0]).id;
    }

    @Test
    public void choosingAnAudioOrCaptionTrackSelectsIt() throws Exception {
        play(FtvVideo.createFromId("vod-1"));
        runUntil(() -> receivedAction("fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED") != null
                && receivedAction("fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED") != null);
        ArrayList<TrackFormat> audio = receivedAction("fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED")
                .getParcelableArrayListExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST");
        ArrayList<TrackFormat> captions = receivedAction("fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED")
                .getParcelableArrayListExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST");
        // The content must expose two audio tracks, and before any choice no override forces
        // either of them.
        assertEquals(2, audio.size());
        assertNull(overriddenTrackId(C.TRACK_TYPE_AUDIO));
        // Track order is not relied on: the English track is picked by language from either
        // position.
        TrackFormat english = "eng".equals(audio.get(0).getLang()) ? audio.get(0) : audio.get(1);
        player.selectAudioTrack(english);
        player.selectSubtitlesTrack(captions.get(0));
        // Selections take effect later, so the helper waits until both audio and text renderers
        // show an override before comparing ids.
        runUntil(() -> overriddenTrackId(C.TRACK_TYPE_AUDIO) != null && overriddenTrackId(C.TRACK_TYPE_TEXT) != null);
        assertEquals(english.getId(), overriddenTrackId(C.TRACK_TYPE_AUDIO));
        assertEquals(captions.get(0).getId(), overriddenTrackId(C.TRACK_TYPE_TEXT));
    }
}
