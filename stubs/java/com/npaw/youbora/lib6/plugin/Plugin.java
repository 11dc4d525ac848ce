/*
 * Stand-in for the NPAW Youbora audience-measurement library (com.npaw.youbora.lib6), which is not
 * served: only the members that the player (fr.telrobex.player.tracking.npaw) calls. Nothing is
 * sent anywhere; what the plugin is told is kept for tests (see Plugin).
 */
package com.npaw.youbora.lib6.plugin;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps, in order, the events that it and its adapter are told ("init", "start", "stop",
 * "error <code>", "fatal <code>"); every plugin made is listed in CREATED.
 */
public class Plugin {

    public static final List<Plugin> CREATED = new CopyOnWriteArrayList<>();

    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Options options;
    private PlayerAdapter<?> adapter;
    private PlayerAdapter<?> adsAdapter;

    public Plugin(Options options) {
        this.options = options;
        CREATED.add(this);
    }

    public Options getOptions() {
        return options;
    }

    public PlayerAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(PlayerAdapter<?> adapter) {
        this.adapter = adapter;
        if (adapter != null) adapter.setPlugin(this);
    }

    public PlayerAdapter<?> getAdsAdapter() {
        return adsAdapter;
    }

    public void setAdsAdapter(PlayerAdapter<?> adsAdapter) {
        this.adsAdapter = adsAdapter;
    }

    public void record(String event) {
        events.add(event);
    }

    public void fireInit() {
        record("init");
    }

    /** Ends the view that the adapter started. */
    public void fireStop() {
        if (adapter != null) adapter.fireStop();
    }

    public void fireError(String message, String code, String details) {
        record("error " + code);
    }

    public void fireFatalError(String message, String code, String details, Exception exception) {
        record("fatal " + code);
        fireStop();
    }

    /** Milliseconds; -1 when unknown. */
    public Long getSeekDuration() {
        return -1L;
    }

    public String getPlayerVersion() {
        return null;
    }
}
