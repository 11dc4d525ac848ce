/*
 * Stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which is not served; an ad service is not
 * rebuilt. A context answers a request with the temporal slots that the request configured, each
 * holding one short ad (BREAK_MS), and plays them as timed breaks on the main looper, firing the
 * events that the player's FreeWheelManager listens to (request complete, slot preloaded / started
 * / ended, impression, pause, resume). No ad server is called and nothing is drawn. What a context
 * was told (requests, video and activity states) stays readable for tests.
 */
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;

/**
 * Plays fixed two-second breaks without contacting any ad server or drawing anything, unlike the
 * FreeWheel SDK, which fetches ads from its server and renders them in the registered view.
 */
public class AdManager implements IAdManager {

    /** How long each stand-in ad plays. */
    public static final long BREAK_MS = 2000;

    static final IConstants CONSTANTS = new Constants();

    /** Every context made, oldest first, for tests. */
    public static final List<AdContext> CONTEXTS = new CopyOnWriteArrayList<>();

    private int network;

    public static AdManager getInstance(Context context) {
        return new AdManager();
    }

    @Override
    public void setNetwork(int networkId) {
        network = networkId;
    }

    @Override
    public IAdContext newContext() {
        AdContext context = new AdContext(network);
        CONTEXTS.add(context);
        return context;
    }

    public static final class AdContext implements IAdContext {
        public final int network;
        public final List<AdRequestConfiguration> requests = new CopyOnWriteArrayList<>();
        public final List<Integer> videoStates = new CopyOnWriteArrayList<>();
        public final List<Integer> activityStates = new CopyOnWriteArrayList<>();
        public final List<String> firedEvents = new CopyOnWriteArrayList<>();
        private final Map<String, List<IEventListener>> listeners = new HashMap<>();
        private final List<Slot> slots = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        AdContext(int network) {
            this.network = network;
        }

        @Override
        public void setActivity(Activity activity) {
        }

        @Override
        public IConstants getConstants() {
            return CONSTANTS;
        }

        /**
         * The base view is ignored, so nothing is drawn in it; the SDK draws its ads there.
         */
        @Override
        public void registerVideoDisplayBase(FrameLayout base) {
        }

        /**
         * Parameters are dropped here, so a setting such as click detection has no effect, unlike
         * the SDK, which applies them to the context.
         */
        @Override
        public void setParameter(String name, Object value, int level) {
        }

        @Override
        public synchronized void addEventListener(String type, IEventListener listener) {
            if (listener == null) return;
            List<IEventListener> list = listeners.get(type);
            if (list == null) listeners.put(type, list = new ArrayList<>());
            if (!list.contains(listener)) list.add(listener);
        }

        @Override
        public synchronized void removeEventListener(String type, IEventListener listener) {
            List<IEventListener> list = listeners.get(type);
            if (list != null) list.remove(listener);
        }

        /** Answers on the main looper, as the SDK does once the ad server has replied. */
        @Override
        public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSec) {
            // The timeout is ignored and no ad server is asked, so the request always completes
            // with success, where the SDK can report a failed request.
            requests.add(configuration);
            handler.post(() -> {
                synchronized (this) {
                    slots.clear();
                    for (TemporalSlotConfiguration slot : configuration.slots) {
                        slots.add(new Slot(this, slot));
                    }
                }
                fire(CONSTANTS.EVENT_REQUEST_COMPLETE(), CONSTANTS.INFO_KEY_SUCCESS(), "true");
            });
        }

        @Override
        public synchronized ISlot getSlotByCustomId(String customId) {
            for (Slot slot : slots) {
                if (slot.getCustomId().equals(customId)) return slot;
            }
            return null;
        }

        @Override
        public synchronized List<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
            List<ISlot> found = new ArrayList<>();
            for (Slot slot : slots) {
                if (slot.getTimePositionClass() == timePositionClass) found.add(slot);
            }
            return found;
        }

        @Override
        public void setVideoState(int videoState) {
            videoStates.add(videoState);
        }

        @Override
        public void setActivityState(int activityState) {
            activityStates.add(activityState);
        }

        void fire(String type, Object... keyValues) {
            HashMap<String, Object> data = new HashMap<>();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                data.put((String) keyValues[i], keyValues[i + 1]);
            }
            firedEvents.add(type);
            List<IEventListener> targets;
            synchronized (this) {
                List<IEventListener> list = listeners.get(type);
                targets = list == null ? Collections.<IEventListener>emptyList() : new ArrayList<>(list);
            }
            Event event = new Event(type, data);
            for (IEventListener listener : targets) {
                listener.run(event);
            }
        }
    }

    /** A temporal slot holding one ad of BREAK_MS. */
    static final class Slot implements ISlot {
        private final AdContext context;
        private final TemporalSlotConfiguration configuration;
        private final List<AdInstance> adInstances;
        private final Runnable end = this::end;
        private long playedMs;
        private long startedAt = -1;

        Slot(AdContext context, TemporalSlotConfiguration configuration) {
            this.context = context;
            this.configuration = configuration;
            this.adInstances = Collections.singletonList(new AdInstance(this, "https://ads.standin.test/click/" + configuration.customId));
        }

        @Override
        public String getCustomId() {
            return configuration.customId;
        }

        @Override
        public String getType() {
            return configuration.adUnit;
        }

        @Override
        public int getTimePositionClass() {
            return CONSTANTS.ADUNIT_PREROLL().equals(configuration.adUnit)
                    ? CONSTANTS.TIME_POSITION_CLASS_PREROLL() : CONSTANTS.TIME_POSITION_CLASS_MIDROLL();
        }

        /**
         * Every slot lasts BREAK_MS, two seconds, whatever was configured, where the SDK reports
         * the length of the ads it received.
         */
        @Override
        public double getTotalDuration() {
            return BREAK_MS / 1000.0;
        }

        @Override
        public double getPlayheadTime() {
            long played = playedMs + (startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt);
            return Math.min(played, BREAK_MS) / 1000.0;
        }

        /**
         * Each slot holds exactly one ad here, while a slot of the SDK can hold several.
         */
        @Override
        public List<AdInstance> getAdInstances() {
            return adInstances;
        }

        @Override
        public void preload() {
            context.handler.post(() -> context.fire(CONSTANTS.EVENT_SLOT_PRELOADED(), CONSTANTS.INFO_KEY_CUSTOM_ID(), getCustomId()));
        }

        @Override
        public void play() {
            playedMs = 0;
            context.fire(CONSTANTS.EVENT_SLOT_STARTED(), CONSTANTS.INFO_KEY_CUSTOM_ID(), getCustomId());
            context.fire(CONSTANTS.EVENT_AD_IMPRESSION(), CONSTANTS.INFO_KEY_CUSTOM_ID(), getCustomId(),
                    CONSTANTS.INFO_KEY_ADINSTANCE(), adInstances.get(0));
            run();
        }

        private void run() {
            startedAt = SystemClock.uptimeMillis();
            context.handler.postDelayed(end, BREAK_MS - playedMs);
        }

        @Override
        public void pause() {
            if (startedAt < 0) return;
            context.handler.removeCallbacks(end);
            playedMs += SystemClock.uptimeMillis() - startedAt;
            startedAt = -1;
            context.fire(CONSTANTS.EVENT_AD_PAUSE(), CONSTANTS.INFO_KEY_CUSTOM_ID(), getCustomId());
        }

        @Override
        public void resume() {
            if (startedAt >= 0) return;
            context.fire(CONSTANTS.EVENT_AD_RESUME(), CONSTANTS.INFO_KEY_CUSTOM_ID(), getCustomId(),
                    CONSTANTS.INFO_KEY_ADINSTANCE(), adInstances.get(0));
            run();
        }

        @Override
        public void stop() {
            if (startedAt < 0) return;
            context.handler.removeCallbacks(end);
            end();
        }

        private void end() {
            startedAt = -1;
            playedMs = BREAK_MS;
            context.fire(CONSTANTS.EVENT_SLOT_ENDED(), CONSTANTS.INFO_KEY_CUSTOM_ID(), getCustomId());
        }
    }

    static final class Event implements IEvent {
        private final String type;
        private final HashMap<String, Object> data;

        Event(String type, HashMap<String, Object> data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public HashMap<String, Object> getData() {
            return data;
        }
    }

    static final class Constants implements IConstants {
        @Override public String EVENT_REQUEST_COMPLETE() { return "event-request-complete"; }
        @Override public String EVENT_SLOT_PRELOADED() { return "event-slot-preloaded"; }
        @Override public String EVENT_SLOT_STARTED() { return "event-slot-started"; }
        @Override public String EVENT_SLOT_ENDED() { return "event-slot-ended"; }
        @Override public String EVENT_AD_IMPRESSION() { return "event-ad-impression"; }
        @Override public String EVENT_AD_PAUSE() { return "event-ad-pause"; }
        @Override public String EVENT_AD_RESUME() { return "event-ad-resume"; }
        @Override public String EVENT_AD_CLICK() { return "event-ad-click"; }
        @Override public String EVENT_AD_BUFFERING_START() { return "event-ad-buffering-start"; }
        @Override public String EVENT_AD_BUFFERING_END() { return "event-ad-buffering-end"; }
        @Override public String EVENT_ERROR() { return "event-error"; }
        @Override public String EVENT_TYPE_CLICK() { return "event-type-click"; }
        @Override public String INFO_KEY_SUCCESS() { return "info-key-success"; }
        @Override public String INFO_KEY_CUSTOM_ID() { return "info-key-custom-id"; }
        @Override public String INFO_KEY_ADINSTANCE() { return "info-key-adinstance"; }
        @Override public String INFO_KEY_AD_ID() { return "info-key-ad-id"; }
        @Override public String INFO_KEY_ERROR_CODE() { return "info-key-error-code"; }
        @Override public String INFO_KEY_ERROR_INFO() { return "info-key-error-info"; }
        @Override public String PARAMETER_CLICK_DETECTION() { return "parameter-click-detection"; }
        @Override public int PARAMETER_LEVEL_GLOBAL() { return 0; }
        @Override public int ID_TYPE_CUSTOM() { return 1; }
        @Override public int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 0; }
        @Override public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 1; }
        @Override public String ADUNIT_PREROLL() { return "adunit-preroll"; }
        @Override public String ADUNIT_MIDROLL() { return "adunit-midroll"; }
        @Override public int TIME_POSITION_CLASS_PREROLL() { return 1; }
        @Override public int TIME_POSITION_CLASS_MIDROLL() { return 2; }
        @Override public int VIDEO_STATE_PLAYING() { return 1; }
        @Override public int VIDEO_STATE_PAUSED() { return 2; }
        @Override public int VIDEO_STATE_STOPPED() { return 3; }
        @Override public int VIDEO_STATE_COMPLETED() { return 4; }
        @Override public int ACTIVITY_STATE_PAUSE() { return 1; }
        @Override public int ACTIVITY_STATE_RESUME() { return 2; }
    }
}
