package fr.telrobex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.npaw.youbora.lib6.plugin.Plugin;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.state.FtvPlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The player's jobs, through FtvPlayer as the app's VideoPlayerFragment uses it. */
@RunWith(RobolectricTestRunner.class)
public class FtvPlayerTest {

    private Activity activity;
    private FtvPlayer player;
    private final List<Intent> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // as VideoPlayerFragment.onCreateView configures it
        FtvPlayerConfiguration config = FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
        config.setDefaultVideoCategory("info");
        config.setEstatSerialLive("live-serial");
        config.setEstatSerialVod("vod-serial");
        config.setLogLevel(android.util.Log.VERBOSE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new FtvPlayer(activity);
        activity.setContentView(player);
        player.setAutoStart(true);
        player.setAutoPlayOnResume(true);
        player.setFullScreen(true);
        new FtvPlayerBroadcastReceiver(activity.getApplicationContext(), player.getAttributes().playerUUID) {
            @Override
            public String[] getActionFilter() {
                return new String[] {"fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED", "fr.telrobex.player.ACTION_PLAYER_ON_ERROR"};
            }

            @Override
            public void onPlayerReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }.register();
    }

    @After
    public void tearDown() {
        player.release();
    }

    private void play(FtvVideo video) {
        player.setVideo(video);
        player.onParentActivityResume();
    }

    /** Runs the main looper (and so the fake clock) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private boolean playing() {
        for (Intent intent : received) {
            FtvPlayerState state = (FtvPlayerState) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE");
            if (state != null && state.isPlaying()) return true;
        }
        return false;
    }

    private SimpleExoPlayer exoPlayer() {
        Plugin plugin = Plugin.CREATED.get(Plugin.CREATED.size() - 1);
        return plugin.getAdapter() == null ? null : (SimpleExoPlayer) plugin.getAdapter().getPlayer();
    }

    @Test
    public void vodIdResolvesThroughGeoGatewayAndPathCheckAndPlays() throws Exception {
        play(FtvVideo.createFromId("vod-1"));
        runUntil(this::playing);
        assertEquals("https://media.cdn.example/vod/vod.mp4",
                exoPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
