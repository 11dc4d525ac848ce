/*
 * Checks, without playing anything, rules the player depends on. These are the ten-minute validity
 * of a prepared video's play configuration, telling a live stream from its URL, the staging host
 * rewrite in AkamaiUtil, and the expiry of offline videos measured against a server-synced date.
 * setUp initialises a PROD configuration before each test.
 */
package fr.telrobex.player.core.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.core.init.Media;
import fr.telrobex.player.core.video.playconfig.PlayConfig;
import fr.telrobex.player.util.AkamaiUtil;
import fr.telrobex.player.util.CurrentDateUtil;
import fr.telrobex.player.util.VideoLiveUtil;
import fr.telrobex.player.webservice.model.InfoOeuvre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Date;

/** The rules that the player's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * One hour in milliseconds, used to place offline expiry dates relative to now.
     */
    private static final long HOUR = 3600_000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
    }

    @Test
    public void playConfigExpiresTenMinutesAfterTheVideoWasPrepared() {
        FtvVideo video = FtvVideo.createFromPath("https://media.cdn.example/vod/vod.mp4");
        video.setMedia(new Media());
        PlayConfig config = new PlayConfig(context, new FtvPlayerAttrs(context, null), video);
        // A video whose expiration time was never refreshed counts as expired.
        // refreshExpirationTime then moves it about ten minutes ahead.
        assertTrue("never prepared", config.isExpired());
        video.refreshExpirationTime();
        assertFalse(config.isExpired());
        long left = video.getGlobalExpirationTimeMs() - System.currentTimeMillis();
        // The window is checked loosely, as more than 540000 ms and at most 600000 ms left, to
        // allow for time spent between the refresh and this line.
        assertTrue(String.valueOf(left), left > 9 * 60_000 && left <= 10 * 60_000);
    }

    @Test
    public void liveIsToldFromTheUrlPatterns() {
        assertTrue(VideoLiveUtil.isVideoLiveFromPath("https://live.telrobex.fr/simulcast/Channel_1/hls/index.m3u8"));
        assertTrue(VideoLiveUtil.isVideoLiveFromPath("https://ftveninfo-lh.akamaihd.net/i/live_1@1/master.m3u8"));
        assertTrue(VideoLiveUtil.isVideoLiveFromPath("https://cdn.example/zouzous_tv/index.m3u8"));
        assertFalse(VideoLiveUtil.isVideoLiveFromPath("https://media.cdn.example/vod/vod.mp4"));
        // The patterns are matched case-sensitively, so the same host in upper case is not live. A
        // null path returns false instead of throwing.
        assertFalse(VideoLiveUtil.isVideoLiveFromPath("https://LIVE.TELROBEX.FR/SIMULCAST/x"));
        assertFalse(VideoLiveUtil.isVideoLiveFromPath(null));
    }

    @Test
    public void akamaiStagingRewritesTheHostOnlyWhenSelected() throws Exception {
        Media media = new Media();
        media.setUrl("https://vod-a.akamaihd.net/x/akamaihd.net.mp4");
        // With staging not selected, checkAndSetAkamaiStaging leaves the URL as it was.
        AkamaiUtil.checkAndSetAkamaiStaging(media);
        assertEquals("https://vod-a.akamaihd.net/x/akamaihd.net.mp4", media.getUrl());
        // only the configuration itself can select staging
        Method select = FtvPlayerConfiguration.class.getDeclaredMethod("setAkamaiStaging", boolean.class);
        select.setAccessible(true);
        select.invoke(FtvPlayerConfiguration.getInstance(), true);
        AkamaiUtil.checkAndSetAkamaiStaging(media);
        // the domain is matched literally: the path keeps its own "akamaihd.net"
        assertEquals("https://vod-a.akamaihd-staging.net/x/akamaihd.net.mp4", media.getUrl());
    }

    private static FtvVideoOffline offline(Date expires) {
        // An anonymous FtvVideoOffline with a fixed local path and the given expiry date. Its
        // other callbacks do nothing, and getInfos returns null.
        return new FtvVideoOffline("Journal", "vod-1") {
            @Override public void onPrepare(Context context) { }
            @Override public String getLocalPath(Context context) { return "/data/offline/vod-1.mp4"; }
            @Override public InfoOeuvre getInfos(Context context) { return null; }
            @Override public Date getExpireDate() { return expires; }
            @Override public void onFinish(Context context) { }
        };
    }

    @Test
    public void offlineRightsAreCheckedAgainstTheServerSyncedDate() throws Exception {
        ContentRetriever retriever = new ContentRetriever(context, null, FtvPlayerConfiguration.Environment.PROD);
        long now = System.currentTimeMillis();
        FtvVideoOffline valid = offline(new Date(now + HOUR));
        retriever.retrieve(valid, "FR");
        // A valid offline video gets a Media whose URL is its local path.
        assertEquals("/data/offline/vod-1.mp4", valid.getMedia().getUrl());
        // A null expire date is accepted without throwing, so an offline video with no date is not
        // treated as expired.
        retriever.retrieve(offline(null), "FR");

        // the server says it is two hours later than the device does: the rights have run out
        CurrentDateUtil.syncCurrentDate(context, now + 2 * HOUR);
        try {
            retriever.retrieve(offline(new Date(now + HOUR)), "FR");
            fail("expired offline video retrieved");
        } catch (FtvPlayerException e) {
            assertEquals(FtvPlayerError.VideoOfflineExpiredError, e.getError());
        }
    }
}
