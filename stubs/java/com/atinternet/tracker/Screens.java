/*
 * Stand-in for AT Internet's screens (com.atinternet.tracker, not served): a page view named by
 * its chapters and name, e.g. add("name", "chapter1") is "chapter1::name".
 */
package com.atinternet.tracker;

public class Screens {

    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    /** The name first, then the chapters from the nearest to the top one. */
    public Screen add(String name, String... chapters) {
        StringBuilder full = new StringBuilder();
        for (int i = chapters.length - 1; i >= 0; i--) {
            full.append(chapters[i]).append("::");
        }
        return new Screen(tracker, full.append(name).toString());
    }

    public static class Screen {
        private final Tracker tracker;
        private final String name;
        private int level2;

        Screen(Tracker tracker, String name) {
            this.tracker = tracker;
            this.name = name;
        }

        public Screen setLevel2(int level2) {
            this.level2 = level2;
            return this;
        }

        public void sendView() {
            tracker.send("view", name, level2);
        }
    }
}
