/*
 * Stand-in for AT Internet's gestures (com.atinternet.tracker, not served): a touch named like a
 * screen, e.g. add("name", "chapter1") is "chapter1::name".
 */
package com.atinternet.tracker;

public class Gestures {

    private final Tracker tracker;

    Gestures(Tracker tracker) {
        this.tracker = tracker;
    }

    public Gesture add(String name, String... chapters) {
        StringBuilder full = new StringBuilder();
        for (int i = chapters.length - 1; i >= 0; i--) {
            full.append(chapters[i]).append("::");
        }
        return new Gesture(tracker, full.append(name).toString());
    }

    public static class Gesture {
        private final Tracker tracker;
        private final String name;
        private int level2;

        Gesture(Tracker tracker, String name) {
            this.tracker = tracker;
            this.name = name;
        }

        public Gesture setLevel2(int level2) {
            this.level2 = level2;
            return this;
        }

        public void sendTouch() {
            // Only kept in the tracker's hits; the library sends the touch to its collection
            // servers.
            tracker.send("touch", name, level2);
        }
    }
}
