/*
 * Stand-in for AT Internet's audience tracker (com.atinternet.tracker, not served): an analytics
 * service is not rebuilt. Only the members the app calls; it measures and sends nothing:
 * each view or touch sent is kept in hits(), with the custom variables and objects set before it.
 */
package com.atinternet.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tracker {

    public Tracker(Context context, HashMap<String, Object> configuration) {
    }

    private final List<String> hits = new ArrayList<>();
    private final CustomVars customVars = new CustomVars();
    private final CustomObjects customObjects = new CustomObjects();

    public CustomVars CustomVars() {
        return customVars;
    }

    public CustomObjects CustomObjects() {
        return customObjects;
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Gestures Gestures() {
        return new Gestures(this);
    }

    /** The hits sent, oldest first, e.g. "view chapter1::name level2=3 vars={1=x} objects=[o]". */
    public synchronized List<String> hits() {
        return new ArrayList<>(hits);
    }

    synchronized void send(String kind, String name, int level2) {
        hits.add(kind + " " + name + " level2=" + level2 + " vars=" + customVars + " objects=" + customObjects);
        customObjects.clear();
    }
}
