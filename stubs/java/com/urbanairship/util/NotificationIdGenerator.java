/*
 * Stand-in for Urban Airship's notification id generator (com.urbanairship, not served): ids
 * counted up from 1000 in this process.
 */
package com.urbanairship.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationIdGenerator {

    private static final AtomicInteger NEXT = new AtomicInteger(1000);

    private NotificationIdGenerator() {
    }

    public static int nextID() {
        return NEXT.getAndIncrement();
    }
}
