/*
 * Stand-in for Urban Airship's notification factory (com.urbanairship, not served): the app's
 * subclass builds the notification that push.PushManager.deliver posts.
 */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;
import com.urbanairship.util.NotificationIdGenerator;

public class NotificationFactory {

    private final Context context;

    public NotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public Notification createNotification(PushMessage message, int notificationId) {
        return null;
    }

    public int getNextId(PushMessage message) {
        return NotificationIdGenerator.nextID();
    }
}
