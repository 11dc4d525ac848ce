/*
 * Stand-in for Urban Airship's receiver (com.urbanairship, not served): turns the broadcasts that
 * the push stand-in (push.PushManager.deliver) and the notifications send into the callbacks.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.CHANNEL_UPDATED";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_BUTTON_ID = "com.urbanairship.push.BUTTON_ID";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.CHANNEL_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        PushMessage message = intent.getExtras() == null ? null : new PushMessage(intent.getExtras());
        int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        NotificationInfo info = new NotificationInfo(message, id);
        switch (intent.getAction()) {
            case ACTION_PUSH_RECEIVED:
                onPushReceived(context, message, id != -1);
                if (id != -1) {
                    onNotificationPosted(context, info);
                }
                break;
            case ACTION_NOTIFICATION_OPENED:
                String button = intent.getStringExtra(EXTRA_BUTTON_ID);
                // Return values of onNotificationOpened are ignored here; the library launches the
                // app's launch activity when they are false.
                if (button == null) {
                    onNotificationOpened(context, info);
                } else {
                    onNotificationOpened(context, info, new ActionButtonInfo(button));
                }
                break;
            case ACTION_NOTIFICATION_DISMISSED:
                onNotificationDismissed(context, info);
                break;
            case ACTION_CHANNEL_UPDATED:
                String channel = intent.getStringExtra(EXTRA_CHANNEL_ID);
                // Every channel id goes to onChannelCreated, and onChannelUpdated is never called;
                // the library calls onChannelUpdated when the channel already existed.
                if (channel == null) {
                    onChannelRegistrationFailed(context);
                } else {
                    onChannelCreated(context, channel);
                }
                break;
            default:
                break;
        }
    }

    protected void onChannelCreated(Context context, String channelId) { }
    protected void onChannelUpdated(Context context, String channelId) { }
    protected void onChannelRegistrationFailed(Context context) { }
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) { }
    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) { }
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) { return false; }
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) { return false; }
    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) { }

    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        public NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() { return message; }
        public int getNotificationId() { return notificationId; }
    }

    public static class ActionButtonInfo {
        private final String buttonId;

        public ActionButtonInfo(String buttonId) { this.buttonId = buttonId; }
        public String getButtonId() { return buttonId; }
    }
}
