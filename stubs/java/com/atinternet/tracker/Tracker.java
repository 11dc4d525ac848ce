/*
 * Stand-in for AT Internet's audience tracker (com.atinternet.tracker, not served): an analytics
 * service is not rebuilt. Only the members that the app calls; it measures and sends nothing.
 */
package com.atinternet.tracker;

import android.content.Context;

import java.util.HashMap;

public class Tracker {

    public Tracker(Context context, HashMap<String, Object> configuration) {
    }
}
