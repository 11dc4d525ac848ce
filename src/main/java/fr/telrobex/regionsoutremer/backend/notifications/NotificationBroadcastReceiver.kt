package fr.telrobex.regionsoutremer.backend.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Told when the user dismisses a push notification (its delete intent, PushNotificationFactory):
 * the pending messages go with it.
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_NOTIFICATION_CANCELLED) {
            GCNotificationManager.with(context).clearNotifications()
        }
    }

    companion object {
        const val ACTION_NOTIFICATION_CANCELLED = "notification_cancelled"
    }
}
