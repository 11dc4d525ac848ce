/*
 * Streams audio from a URL inside a started foreground service that is driven by intent actions.
 * onStartCommand dispatches the actions: PLAY stores the region and url, and start() resets the
 * MediaPlayer and prepares it asynchronously; onPrepared or onError then completes the cycle.
 * Preparing, playing and pausing each rebuild the custom notification, re-post it through
 * startForeground, and send a local broadcast carrying an AudioAction so the UI can follow. STOP
 * broadcasts, releases the player and Wi-Fi lock, and removes the notification. The isPreparing
 * and shouldReloadURL flags put URL changes in sequence, so a PLAY that arrives during preparation
 * is handled only after that preparation ends.
 */
package fr.telrobex.regionsoutremer.backend.audioplayer

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fr.telrobex.regionsoutremer.FranceMasterApplication
import fr.telrobex.regionsoutremer.R
import fr.telrobex.regionsoutremer.backend.model.Region
import fr.telrobex.regionsoutremer.backend.utils.isAndroidOreo
import fr.telrobex.regionsoutremer.ui.home.HomeActivity

/* The service should be launch by with an intent containing the following 2 extras:
 *
 * - AUDIO_REGION (type: Region serializable)
 * - AUDIO_URL (type: String)
 *
 * To trigger an action, use the action field with the following values:
 *
 * - ACTION_PLAY
 * - ACTION_PAUSE
 * - ACTION_STOP
 * - ACTION_UPDATE (Use when update data without restarting the service)
 *
 */

class AudioService : Service(), MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Distinct request codes keep the play, pause and quit PendingIntents separate, so
     * FLAG_UPDATE_CURRENT on one never overwrites another.
     */
    companion object {

        private val TAG = "AudioService"

        const val ACTION_PLAY = "AudioService.Action.PLAY"
        const val ACTION_PAUSE = "AudioService.Action.PAUSE"
        const val ACTION_STOP = "AudioService.Action.STOP"
        const val ACTION_UPDATE = "AudioService.Action.UPDATE"

        const val AUDIO_REGION = "audio_region"
        const val AUDIO_URL = "audio_url"
        const val AUDIO_DESCRIPTION = "audio_description"

        const val PLAY_REQUEST_CODE = 1000
        const val PAUSE_REQUEST_CODE = 2000
        const val QUIT_REQUEST_CODE = 3000

        private val NOTIFICATION_ID = 123456
        private val CHANNEL_ID = "RadioService"
        private val CHANNEL_NAME = "Radio Background Service"
        private val TICKER_NAME = "Radio"

        /**
         * Action of the local status broadcasts; their "action_audio" extra carries the
         * AudioAction.
         */
        const val AUDIO_SERVICE_STATUS_EVENT = "audio_service_status_event"
    }

    /**
     * Created once in onCreate and released in stop(), which also stops the service.
     */
    private lateinit var mediaPlayer: MediaPlayer

    private var url: String? = null
    private var region: Region? = null

    private lateinit var notification: Notification

    /**
     * True from prepareAsync until onPrepared or onError. shouldReloadURL records that a start()
     * arrived during that window.
     */
    private var isPreparing: Boolean = false
    private var shouldReloadURL: Boolean = false

    /**
     * Created on the first successful start() and kept for the service's lifetime; stop() releases
     * it.
     */
    private var wifiLock: WifiManager.WifiLock? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        createMediaPlayer()
        createNotification()
    }

    /**
     * The partial wake mode keeps the CPU running during playback while the screen is off.
     */
    private fun createMediaPlayer() {
        mediaPlayer = MediaPlayer()
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
    }

    /**
     * Built once here; notify() later swaps its content view and content intent before re-posting
     * it.
     */
    private fun createNotification() {

        val notificationIntent = Intent(this, HomeActivity::class.java)
        val pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder: NotificationCompat.Builder
        // From Oreo on, a notification needs an existing channel, so the channel is created before
        // the builder that references its id.
        if (isAndroidOreo()) {
            createNotificationChannel(CHANNEL_ID, CHANNEL_NAME)
            builder = NotificationCompat.Builder(this, CHANNEL_ID)
        } else {
            builder = NotificationCompat.Builder(this)
        }

        notification = builder.setSmallIcon(R.drawable.icon)
                .setTicker(TICKER_NAME)
                .setOngoing(true)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW).build()
    }

    /**
     * Low importance posts the notification without sound; private visibility hides its content on
     * a secure lock screen.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String) {
        val channel = NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_LOW)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val locService = getSystemService(Context.NOTIFICATION_SERVICE)
        (locService as NotificationManager).createNotificationChannel(channel)
    }

    /**
     * PLAY, PAUSE and STOP return START_STICKY, so the system may recreate the service with a null
     * intent, which falls through to START_NOT_STICKY. PLAY and UPDATE need the AUDIO_REGION extra
     * because of the non-null cast. UPDATE changes only the region, and the new name appears at
     * the next notify().
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        if (intent != null) {

            val action = intent.action
            val extras = intent.extras

            if (action != null) {

                if (action == ACTION_PLAY) {

                    region = extras?.getSerializable(AUDIO_REGION) as Region
                    url = extras?.getString(AUDIO_URL)

                    start()
                    return Service.START_STICKY

                } else if (action == ACTION_PAUSE) {

                    pause()
                    return Service.START_STICKY

                } else if (action == ACTION_STOP) {

                    stop()
                    return Service.START_STICKY

                } else if (action == ACTION_UPDATE) {

                    region = extras?.getSerializable(AUDIO_REGION) as Region
                    return Service.START_NOT_STICKY
                }
            }
        }

        return Service.START_NOT_STICKY
    }

    /**
     * If a newer PLAY came in during preparation, this prepared stream is dropped and start()
     * loads the current url instead.
     */
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        Log.d(TAG, "Preparing finished")
        isPreparing = false
        if (shouldReloadURL) {
            Log.d(TAG, "Reloading URL")
            start()
        } else {
            mediaPlayer.start()
            notify(AudioState.PLAYING)
            broadcastPlay()
        }
    }

    /**
     * Returning false reports the error as unhandled, which makes MediaPlayer call an
     * OnCompletionListener; none is set here. A pending reload still gets its retry.
     */
    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        isPreparing = false
        if (shouldReloadURL) {
            start()
        } else {
            notify(AudioState.PAUSING)
            broadcastPause()
        }
        return false
    }

    /**
     * Example: PLAY A, then PLAY B before A is prepared. The second call only sets
     * shouldReloadURL, and url is now B. When A's onPrepared fires, isPreparing is false, so this
     * branch resets the player and prepares B. Any exception, such as an unparsable url, is only
     * logged, and the previous state is left unchanged.
     */
    private fun start() {
        Log.d(TAG, "Start audio")
        try {
            if (isPreparing) {
                Log.d(TAG, "Should reload URL")
                shouldReloadURL = true
            } else {
                shouldReloadURL = false
                // stop() and reset() return the player to the idle state, where setDataSource is
                // allowed.
                mediaPlayer.stop()
                mediaPlayer.reset()
                val uri = Uri.parse(url)
                mediaPlayer.setDataSource(applicationContext, uri)
                play()
                val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                if (wifiLock == null) {
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock")
                }
                // Wi-Fi locks are reference-counted by default, so acquiring only when the lock is
                // not held means a single release frees it.
                if (wifiLock?.isHeld == false) {
                    wifiLock?.acquire()
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * isPreparing is set before prepareAsync, so a start() arriving in the meantime is deferred
     * rather than resetting a player that is still preparing.
     */
    private fun play() {
        Log.d(TAG, "Started Preparing")
        isPreparing = true
        mediaPlayer.prepareAsync()
        notify(AudioState.PREPARING)
        broadcastPrepare()
    }

    /**
     * Does nothing unless the player is playing, so a pause during preparation has no effect.
     */
    private fun pause() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            notify(AudioState.PAUSING)
            broadcastPause()
        }
    }

    private fun stop() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()
        // The lock is released only if held, because releasing a reference-counted lock that is
        // not held throws.
        wifiLock?.let { if (it.isHeld) it.release() }
        broadcastStop()
        // No notify() runs after stop, so the notification is removed by stopForeground in
        // cancel().
        cancel()
    }

    /**
     * The content intent opens HomeActivity with the current AudioAction and region id. Request
     * code 0 with FLAG_UPDATE_CURRENT refreshes the same PendingIntent's extras on each call.
     */
    private fun notify(state: AudioState) {

        val notificationIntent = Intent(this, HomeActivity::class.java)

        when (state) {
            AudioState.PREPARING -> {
                notificationIntent.putExtra("action_audio", AudioAction.PREPARE)
            }
            AudioState.PLAYING -> {
                notificationIntent.putExtra("action_audio", AudioAction.PLAY)
            }
            AudioState.PAUSING -> {
                notificationIntent.putExtra("action_audio", AudioAction.PAUSE)
            }
            AudioState.STOPPING -> {
                notificationIntent.putExtra("action_audio", AudioAction.STOP)
            }
        }

        notificationIntent.putExtra("extra_audio_region", region?.idRegion)

        createNotificationView(state)
        notification.contentIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Reusing NOTIFICATION_ID updates the one existing notification instead of adding another.
        startForeground(NOTIFICATION_ID, notification)
    }

    /**
     * A fresh RemoteViews is built on every call. PREPARING hides the play/pause button and shows
     * a loading text. STOPPING keeps the layout's defaults but still wires both buttons.
     */
    private fun createNotificationView(state: AudioState) {

        val remoteView = RemoteViews(packageName, R.layout.notification_audio)

        when (state) {

            AudioState.PREPARING -> {
                remoteView.setViewVisibility(R.id.notification_audio_player, View.GONE)
                remoteView.setTextViewText(R.id.notification_audio_description, "Chargement...")
            }
            AudioState.PLAYING -> {
                remoteView.setViewVisibility(R.id.notification_audio_player, View.VISIBLE)
                remoteView.setImageViewResource(R.id.notification_audio_player, android.R.drawable.ic_media_pause)
                remoteView.setTextViewText(R.id.notification_audio_description, region?.name)
            }
            AudioState.PAUSING -> {
                remoteView.setViewVisibility(R.id.notification_audio_player, View.VISIBLE)
                remoteView.setImageViewResource(R.id.notification_audio_player, android.R.drawable.ic_media_play)
                remoteView.setTextViewText(R.id.notification_audio_description, region?.name)
            }
            AudioState.STOPPING -> {}
        }

        remoteView.setOnClickPendingIntent(R.id.notification_audio_quit, buildIntentForQuitting())
        remoteView.setOnClickPendingIntent(R.id.notification_audio_player, buildIntentForPlaying(state))

        notification.contentView = remoteView
    }

    private fun cancel() {
        // Passing true removes the foreground notification along with the foreground state.
        stopForeground(true)
        stopSelf()
    }

    /**
     * While playing, the button sends PAUSE. Otherwise it sends PLAY with the current url and
     * region, so resuming after a pause goes through start() and reloads the stream from scratch
     * rather than continuing the paused player.
     */
    private fun buildIntentForPlaying(state: AudioState): PendingIntent {

        var intent = Intent(this, AudioService::class.java)
        var requestCode = 0

        if (state == AudioState.PLAYING) {
            intent.action = AudioService.ACTION_PAUSE
            requestCode = AudioService.PAUSE_REQUEST_CODE
        } else {
            intent.action = AudioService.ACTION_PLAY
            intent.putExtra(AudioService.AUDIO_URL, url)
            intent.putExtra(AudioService.AUDIO_REGION, region)
            requestCode = AudioService.PLAY_REQUEST_CODE
        }

        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun buildIntentForQuitting(): PendingIntent {

        var intent = Intent(this, AudioService::class.java)
        intent.action = ACTION_STOP

        // The quit button sends STOP to this service, which ends playback and the service.
        return PendingIntent.getService(this, QUIT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    // --------------------------------------
    // Broadcast
    // --------------------------------------

    private fun broadcastPrepare() {
        // The four broadcast helpers differ only in the AudioAction they send.
        // LocalBroadcastManager delivers them only to receivers registered in this app process for
        // AUDIO_SERVICE_STATUS_EVENT.
        val intent = Intent(AUDIO_SERVICE_STATUS_EVENT)
        intent.putExtra("action_audio", AudioAction.PREPARE)
        LocalBroadcastManager.getInstance(FranceMasterApplication.getContext()).sendBroadcast(intent)
        Log.d(TAG, "Broadcast: PREPARE")
    }

    private fun broadcastPlay() {
        val intent = Intent(AUDIO_SERVICE_STATUS_EVENT)
        intent.putExtra("action_audio", AudioAction.PLAY)
        LocalBroadcastManager.getInstance(FranceMasterApplication.getContext()).sendBroadcast(intent)
        Log.d(TAG, "Broadcast: PLAY")
    }

    private fun broadcastPause() {
        val intent = Intent(AUDIO_SERVICE_STATUS_EVENT)
        intent.putExtra("action_audio", AudioAction.PAUSE)
        LocalBroadcastManager.getInstance(FranceMasterApplication.getContext()).sendBroadcast(intent)
        Log.d(TAG, "Broadcast: PAUSE")
    }

    private fun broadcastStop() {
        val intent = Intent(AUDIO_SERVICE_STATUS_EVENT)
        // This broadcast is the only stop signal, because stop() removes the notification instead
        // of updating it.
        intent.putExtra("action_audio", AudioAction.STOP)
        LocalBroadcastManager.getInstance(FranceMasterApplication.getContext()).sendBroadcast(intent)
        Log.d(TAG, "Broadcast: STOP")
    }
}
