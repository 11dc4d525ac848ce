/*
 * Stand-in for Urban Airship's push service (com.urbanairship, not served): a push service is not
 * rebuilt. Only the members the app calls; the device's tags are kept in memory.
 */
package com.urbanairship;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static final UAirship SHARED = new UAirship();

    private final PushManager pushManager = new PushManager();

    public static UAirship shared() {
        return SHARED;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
