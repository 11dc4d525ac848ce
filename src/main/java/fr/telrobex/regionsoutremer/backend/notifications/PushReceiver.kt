/*
 * Receives Airship channel, push and notification events and logs them, mostly passing each event
 * on to the base receiver. Only opening the notification body does more: it clears the stored
 * pending list through GCNotificationManager and reports the open as handled. Button opens, by
 * contrast, leave the list unchanged and return false.
 */
package fr.telrobex.regionsoutremer.backend.notifications

import android.content.Context
import android.content.Intent
import android.util.Log
import com.urbanairship.AirshipReceiver
import com.urbanairship.push.PushMessage

class PushReceiver : AirshipReceiver() {

    override fun onChannelCreated(context: Context, channelId: String) {
        Log.i(TAG, "Channel created. Channel Id:$channelId")
        super.onChannelCreated(context, channelId)
    }

    override fun onChannelUpdated(context: Context, channelId: String) {
        Log.i(TAG, "Channel updated. Channel Id:$channelId")
        super.onChannelUpdated(context, channelId)
    }

    override fun onChannelRegistrationFailed(context: Context) {
        Log.i(TAG, "Channel registration failed")
        super.onChannelRegistrationFailed(context)
    }

    /**
     * notificationPosted tells whether the library showed a notification for this push.
     */
    override fun onPushReceived(context: Context, message: PushMessage, notificationPosted: Boolean) {
        Log.i(TAG, "Received push notification. Alert: " + message.alert)
        super.onPushReceived(context, message, notificationPosted)
    }

    override fun onNotificationPosted(context: Context, notificationInfo: NotificationInfo) {
        Log.i(
            TAG, "Notification posted. Message: " + notificationInfo.message
                    + "\nNotification ID: " + notificationInfo.notificationId
        )
        super.onNotificationPosted(context, notificationInfo)
    }

    /**
     * Returning true tells Airship the app handled the open, so the library launches no activity
     * itself, and super is not called here.
     */
    override fun onNotificationOpened(
        context: Context,
        notificationInfo: NotificationInfo
    ): Boolean {

        Log.i(TAG, "User opened a notification. Message: " + notificationInfo.message)
        GCNotificationManager.with(context).clearNotifications()
        return true
    }

    /**
     * Returning false leaves the library's default handling for the button tap in place, and the
     * pending list is not cleared.
     */
    override fun onNotificationOpened(
        context: Context,
        notificationInfo: NotificationInfo,
        actionButtonInfo: ActionButtonInfo
    ): Boolean {
        Log.i(
            TAG, "User opened a notification. Message: " + notificationInfo.message
                    + "\nButton ID: " + actionButtonInfo.buttonId
        )
        return false
    }

    override fun onNotificationDismissed(context: Context, notificationInfo: NotificationInfo) {
        Log.i(TAG, "Notification dismissed")
        super.onNotificationDismissed(context, notificationInfo)
    }

    /**
     * Logs every broadcast this receiver gets, before the base class dispatches it to the
     * callbacks above.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "Received push notification")
        super.onReceive(context, intent)
    }

    companion object {
        private val TAG = "PushReceiver"
    }

}
