/*
 * Stand-in for Urban Airship's push manager (com.urbanairship, not served): the tags that the
 * device is registered under, kept in memory; tag edits take effect on apply(). deliver() is the
 * push service's side: it posts the app factory's notification and tells the app's receivers.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private final Set<String> tags = new HashSet<>();
    private boolean pushEnabled;
    private boolean userNotificationsEnabled;
    private NotificationFactory notificationFactory;

    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public TagEditor editTags() {
        return new TagEditor();
    }

    public boolean isPushEnabled() { return pushEnabled; }
    public void setPushEnabled(boolean enabled) { pushEnabled = enabled; }
    public boolean isUserNotificationsEnabled() { return userNotificationsEnabled; }
    public void setUserNotificationsEnabled(boolean enabled) { userNotificationsEnabled = enabled; }
    public NotificationFactory getNotificationFactory() { return notificationFactory; }
    public void setNotificationFactory(NotificationFactory factory) { notificationFactory = factory; }

    /** No channel is registered with a push server here. */
    public String getChannelId() {
        return null;
    }

    /** A push arrives: with push enabled, the factory's notification is posted and the app's receivers are told. */
    public void deliver(PushMessage message) {
        Context context = UAirship.getApplicationContext();
        if (!pushEnabled || context == null) {
            return;
        }
        int id = -1;
        if (userNotificationsEnabled && notificationFactory != null) {
            id = notificationFactory.getNextId(message);
            Notification notification = notificationFactory.createNotification(message, id);
            if (notification != null) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
            } else {
                id = -1;
            }
        }
        Intent intent = new Intent(AirshipReceiver.ACTION_PUSH_RECEIVED).setPackage(context.getPackageName())
                .putExtras(message.getPushBundle()).putExtra(AirshipReceiver.EXTRA_NOTIFICATION_ID, id);
        context.sendBroadcast(intent);
    }

    /** Collects tag changes and applies them at once. */
    public class TagEditor {
        private final Set<String> added = new HashSet<>();
        private final Set<String> removed = new HashSet<>();

        public TagEditor addTags(Set<String> tags) {
            added.addAll(tags);
            removed.removeAll(tags);
            return this;
        }

        public TagEditor removeTags(Set<String> tags) {
            removed.addAll(tags);
            added.removeAll(tags);
            return this;
        }

        public void apply() {
            synchronized (PushManager.this) {
                tags.removeAll(removed);
                tags.addAll(added);
            }
        }
    }
}
