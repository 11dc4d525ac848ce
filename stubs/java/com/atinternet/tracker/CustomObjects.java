/*
 * Stand-in for AT Internet's custom objects (com.atinternet.tracker, not served): JSON values
 * sent with the next hit only.
 */
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;

public class CustomObjects {

    private final List<String> objects = new ArrayList<>();

    public synchronized void add(String json) {
        objects.add(json);
    }

    synchronized void clear() {
        objects.clear();
    }

    @Override
    public synchronized String toString() {
        return objects.toString();
    }
}
