/*
 * Stand-in for Urban Airship's push manager (com.urbanairship, not served): the tags that the
 * device is registered under, kept in memory; tag edits take effect on apply().
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private final Set<String> tags = new HashSet<>();

    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public TagEditor editTags() {
        return new TagEditor();
    }

    /** Collects tag changes and applies them at once. */
    public class TagEditor {
        private final Set<String> added = new HashSet<>();

        public TagEditor addTags(Set<String> tags) {
            added.addAll(tags);
            return this;
        }

        public void apply() {
            synchronized (PushManager.this) {
                tags.addAll(added);
            }
        }
    }
}
