/*
 * Stand-in for AT Internet's audience tracker (com.atinternet.tracker, not served): an analytics
 * service is not rebuilt. Only the members the app calls; it keeps its configuration and sends nothing.
 */
package com.atinternet.tracker;

import android.content.Context;

import java.util.HashMap;

public class Tracker {

    private final HashMap<String, Object> configuration;

    public Tracker(Context context, HashMap<String, Object> configuration) {
        this.configuration = new HashMap<>(configuration);
    }

    public HashMap<String, Object> getConfiguration() {
        return configuration;
    }
}
