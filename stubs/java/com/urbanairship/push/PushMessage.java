/*
 * Stand-in for Urban Airship's push message (com.urbanairship, not served): the push's extras;
 * the alert is the "com.urbanairship.push.ALERT" extra.
 */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    @Override
    public String toString() {
        return "PushMessage" + pushBundle;
    }
}
