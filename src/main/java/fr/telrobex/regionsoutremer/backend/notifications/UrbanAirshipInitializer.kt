/*
 * Configures and starts Airship as its Autopilot. createAirshipConfigOptions runs first with a
 * context, which it keeps, and onAirshipReady later uses that context to install
 * PushNotificationFactory and then drops it. Keys, secrets and the production flag come from
 * resources. On Oreo the notification channel is registered before push is enabled.
 */
package fr.telrobex.regionsoutremer.backend.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import fr.telrobex.regionsoutremer.R
import fr.telrobex.regionsoutremer.backend.utils.isAndroidOreo

class UrbanAirshipInitializer : Autopilot() {

    /**
     * Set in createAirshipConfigOptions and cleared in onAirshipReady, and while it is null no
     * custom factory is installed.
     */
    private var context: Context? = null

    override fun onAirshipReady(airship: UAirship) {
        initUrbanAirShipPush(airship)
        // Cleared after use so the initializer no longer holds the context.
        context = null
    }

    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {
        this.context = context
        val res = context.resources

        // The inProduction boolean resource chooses which key and secret pair applies, with
        // logging at DEBUG in development and ERROR in production.
        return AirshipConfigOptions.Builder()
            .setDevelopmentAppKey(res.getString(R.string.developmentAppKey))
            .setDevelopmentAppSecret(res.getString(R.string.developmentAppSecret))
            .setDevelopmentLogLevel(Log.DEBUG)
            .setProductionAppKey(res.getString(R.string.productionAppKey))
            .setProductionAppSecret(res.getString(R.string.productionAppSecret))
            .setProductionLogLevel(Log.ERROR)
            .setInProduction(res.getBoolean(R.bool.inProduction))
            .setFcmSenderId(res.getString(R.string.fcmSenderId))
            .setNotificationIcon(R.drawable.ic_notification)
            .setNotificationChannel(NOTIFICATION_CHANNEL_ID)
            .build()
    }

    private fun initUrbanAirShipPush(airship: UAirship) {
        if (isAndroidOreo()) {
            createNotificationChannel()
        }

        // Turns on push and user notifications each time Airship becomes ready, whatever was set
        // before.
        airship.pushManager.isPushEnabled = true
        airship.pushManager.isUserNotificationsEnabled = true

        Log.e(TAG, "My Application Channel ID: " + airship.pushManager.channelId)

        //set custom notifications
        context?.let {
            // The factory gets the same channel id the config options name.
            val factory = PushNotificationFactory(it, NOTIFICATION_CHANNEL_ID)
            airship.pushManager.notificationFactory = factory
        }
    }

    /**
     * The literal id equals NOTIFICATION_CHANNEL_ID, and creating a channel that already exists
     * only updates its name while keeping its importance.
     */
    private fun createNotificationChannel() {
        val notificationManager = UAirship.getApplicationContext()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = NotificationChannel(
            "UrbanAirshipService",
            NOTIFICATION_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        )

        notificationManager.createNotificationChannel(notificationChannel)
    }

    companion object {
        private val TAG = "UrbanAirshipInitializer"
        private val NOTIFICATION_CHANNEL_ID = "UrbanAirshipService"
        private val NOTIFICATION_CHANNEL_NAME = "Urban Airship Background Service"
    }
}
