/*
 * Builds the notification shown for each push handled by the Airship library. The text comes from
 * the push alert or the "_msg" bundle entry. Tapping opens HomeActivity with four push extras
 * copied over, and dismissing broadcasts "notification_cancelled" to
 * NotificationBroadcastReceiver. The library asks getNextId for the id and then passes it to
 * createNotification, which uses it as the tap PendingIntent's request code.
 */
package fr.telrobex.regionsoutremer.backend.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.NotificationFactory
import com.urbanairship.util.NotificationIdGenerator
import fr.telrobex.regionsoutremer.R
import fr.telrobex.regionsoutremer.backend.utils.isAndroidOreo
import fr.telrobex.regionsoutremer.ui.home.HomeActivity

class PushNotificationFactory(
    private val ctx: Context,
    private val notificationChannelId: String
) : NotificationFactory(ctx) {

    override fun createNotification(message: PushMessage, notificationId: Int): Notification {
        var alert = message.alert
        val pushBundle = message.pushBundle
        // When the alert is null or empty, "_msg" is used, and if that key is absent the text
        // becomes an empty string.
        if (alert == null || alert.isEmpty()) alert = pushBundle.getString("_msg", "")

        Log.d(TAG, "Alert :" + message.alert)
        Log.d(TAG, "Alert-ToString[:" + message.toString())

        val intent = Intent(context, HomeActivity::class.java)

        val mId = pushBundle.getString("_mId")
        val dId = pushBundle.getString("_dId")
        val p = pushBundle.getString("p")
        val url = pushBundle.getString("url")

        Log.d(TAG, "PUSH :$mId $dId $message")

        // Each extra is null when the push lacks its key, and HomeActivity receives it as is.
        intent.putExtra("_dId", dId)
        intent.putExtra("_mId", mId)
        intent.putExtra("p", p)
        intent.putExtra("url", url)

        // NEW_TASK is needed to start an activity from outside an activity context, and SINGLE_TOP
        // with CLEAR_TOP hands the intent to an existing HomeActivity through onNewIntent instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The notification's id as request code gives each notification its own PendingIntent,
        // with its own push's extras.
        val activity = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val bm = BitmapFactory.decodeResource(
            context.getResources(),
            R.color.primary_color
        )

        // When isAndroidOreo() is true the builder gets the channel id passed to the constructor,
        // since notification channels exist only from API 26.
        val builder: NotificationCompat.Builder = if (isAndroidOreo()) {
            NotificationCompat.Builder(ctx, notificationChannelId)
        } else {
            NotificationCompat.Builder(ctx)
        }
        // The light blinks in the primary color, 250 ms on and 1000 ms off, and auto-cancel
        // removes the notification once it is tapped.
        return builder.setContentTitle(context.resources.getString(R.string.app_name_long))
            .setStyle(NotificationCompat.BigTextStyle().bigText(alert))
            .setContentIntent(activity)
            .setDeleteIntent(generateDeleteIntent())
            .setContentText(alert)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setLights(
                context.getResources().getColor(R.color.primary_color),
                250,
                1000
            )
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_notification)
            .extend(NotificationCompat.WearableExtender().setBackground(bm))
            .build()
    }

    /**
     * Every call uses request code 0 with FLAG_CANCEL_CURRENT, so each new notification cancels
     * the earlier delete PendingIntent and all of them share a fresh one.
     */
    private fun generateDeleteIntent(): PendingIntent {
        val intentAction = Intent(context, NotificationBroadcastReceiver::class.java)
        intentAction.action = "notification_cancelled"
        return PendingIntent.getBroadcast(context, 0, intentAction, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    /**
     * Ignores the push content and takes ids from the library's generator.
     */
    override fun getNextId(pushMessage: PushMessage): Int {
        return NotificationIdGenerator.nextID()
    }

    companion object {

        /**
         * The tag is the class's toString, such as "class
         * fr.telrobex.regionsoutremer.backend.notifications.PushNotificationFactory".
         */
        val TAG = PushNotificationFactory::class.java.toString()
    }
}
