/*
 * Adapts a Youbora analytics plugin to this player. A broadcast receiver scoped to the player UUID
 * feeds it seek durations and errors not flagged as ExoPlayer ones. setExoPlayer attaches an
 * ExoPlayer adapter with the shared bandwidth meter, and updateQualityProvider replaces the
 * reported bitrate, rendition and frame rate. Events reach the receiver between register and
 * unregister. getOption builds, from the global configuration, the kind of Options the constructor
 * takes.
 */
package fr.telrobex.player.tracking.npaw

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.YouboraUtil
import com.npaw.youbora.lib6.adapter.PlayerAdapter
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter
import com.npaw.youbora.lib6.freewheel.FreewheelAdapter
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin
import com.npaw.youbora.lib6.utils.youboraconfigutils.YouboraConfigManager

import fr.telrobex.player.config.FtvPlayerConfiguration
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.error.FtvPlayerError
import fr.telrobex.player.core.init.FtvVideo
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer2
import fr.telrobex.player.util.TextUtils
import fr.telrobex.player.util.logger.Log

import java.util.Date

import kotlin.math.abs

import tv.freewheel.ad.interfaces.IAdContext

class NiceFtvPlugin(context: Context, playerUUID: String, options: Options) : Plugin(options) {

    private val mFtvPlayerBroadcastReceiver = object: FtvPlayerBroadcastReceiver(context, playerUUID) {

        override fun getActionFilter(): Array<String> {
            return arrayOf("fr.telrobex.player.ACTION_PLAYER_ON_ERROR", "fr.telrobex.player.ACTION_CONTROL_EVENT", "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END")
        }

        // Wall-clock start of the last seek in milliseconds. It stays 0 until a seek control event
        // arrives, so a buffering end seen before any seek records nothing.
        var time: Long = 0

        override fun onPlayerReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "fr.telrobex.player.ACTION_CONTROL_EVENT") {
                // A missing extra gives -1, which matches no handled event.
                val controlEvent = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1)
                // start of a seek, measured until the end of buffering
                if (controlEvent == 6) {
                    time = Date().time
                }
            } else if (intent?.action == "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END") {
                if (time > 0) {
                    // abs makes the order of subtraction irrelevant: a seek at 1000 ms whose
                    // buffering ends at 1450 ms gives 450. time is kept, so each later buffering
                    // end measures from the same seek start.
                    mSeekDuration = abs(time - Date().time)
                }
            } else if (intent?.action == "fr.telrobex.player.ACTION_PLAYER_ON_ERROR") {
                val ftvVideo = intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO") as FtvVideo?
                val code: Int = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", FtvPlayerError.UnknowError.code)
                val message: String? = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE")
                val details: String? = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS")
                val stackTrace: String? = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE")
                val showError = intent.getBooleanExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_RETRY", false)
                val isExoplayer = intent.getBooleanExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_EXO", false)
                // The video is applied to the options before reporting, so the error is tied to
                // the current content.
                setMedia(ftvVideo)
                // Errors flagged as coming from ExoPlayer only update the media here and are not
                // fired.
                if (!isExoplayer) {
                    // The retry flag selects a plain error; otherwise the details and stack trace
                    // are joined with a newline into a fatal error.
                    if (showError) {
                        fireError(message, code.toString(), details)
                    } else {
                        fireFatalError(message, code.toString(), "$details\n$stackTrace", null)
                    }
                    YouboraLog.debug("onPlayerError: code: $code message: $message details: $details ")
                }
            }
        }

    }

    init {
        // Youbora logging is silenced from the moment a plugin is created.
        YouboraLog.setDebugLevel(YouboraLog.Level.SILENT)
    }

    fun register() {
        mFtvPlayerBroadcastReceiver.register()
    }

    fun unregister() {
        mFtvPlayerBroadcastReceiver.unregister()
    }

    fun updateQualityProvider(bitrate: Long, width: Int, height: Int, fps: Float) {
        // The provider captures fixed values, so it must be rebuilt whenever quality changes; for
        // example 3000000, 1280, 720, 25f reports that bitrate, a 1280x720 rendition and 25 fps.
        // It needs setExoPlayer to have run first, since the adapter is cast to Exoplayer2Adapter.
        val provider: Exoplayer2Adapter.PlayerQualityProvider<SimpleExoPlayer?> =
                object : Exoplayer2Adapter.PlayerQualityProvider<SimpleExoPlayer?>(adapter.player as SimpleExoPlayer?) {

                    override fun getBitrate(): Long {
                        return bitrate
                    }

                    override fun getRendition(): String {
                        return YouboraUtil.buildRenditionString(width, height, bitrate.toDouble())
                    }

                    override fun getFramerate(): Double {
                        return fps.toDouble()
                    }

                }
        (adapter as Exoplayer2Adapter).setQualityProvider(provider)

    }

    fun setExoPlayer(exoPlayer2: FtvExoPlayer2){
        // The adapter is only replaced when none exists or it wraps a different ExoPlayer, so
        // repeated calls with the same player keep the current adapter and its state.
        if (adapter == null || adapter.player != exoPlayer2.exoPlayer) {
            adapter = Exoplayer2Adapter(exoPlayer2.exoPlayer)
            // The player gets a back-reference to this plugin alongside the new adapter.
            exoPlayer2.setYouboraPlugin(this)
            (adapter as Exoplayer2Adapter).setBandwidthMeter(FtvExoPlayer2.getBandwidthMeter() as BandwidthMeter)
        }
    }

    /**
     * Written by the receiver from seek timing and returned to the Plugin base through
     * getSeekDuration; it is 0 until a seek has finished buffering.
     */
    private var mSeekDuration: Long = 0

    override fun getSeekDuration(): Long {
        return mSeekDuration
    }

    /**
     * This method and fireStartAdapter forward to the content adapter and do nothing before one is
     * set.
     */
    fun fireStopAdapter() {
        if (adapter != null) {
            adapter.fireStop()
        }
    }

    fun fireStartAdapter() {
        if (adapter != null) {
            adapter.fireStart()
        }
    }

    /**
     * A failure while building the Freewheel adapter is logged and swallowed, and then no ads
     * adapter is set by this call.
     */
    fun initAdsAdapter(fwContext: IAdContext) {
        try {
            setAdsAdapter(FreewheelAdapter(fwContext))
        } catch (ex: Exception) {
            Log.d(LOG_TAG, "on init ads adapter:" + ex.message)
        }
    }

    /**
     * A null video or missing media fields fall back to an empty string, false or 0.0, so every
     * option is overwritten rather than left over from the previous video.
     */
    fun setMedia(ftvVideo: FtvVideo?) {
        options.setContentTitle(ftvVideo?.value ?: "")
        options.setContentResource(ftvVideo?.media?.url ?: "")
        options.setContentIsLive(ftvVideo?.media?.live ?: false)
        options.setContentDuration(ftvVideo?.media?.duration ?: 0.0)
        setContentMetaData(ftvVideo)
    }

    private fun setContentMetaData(ftvVideo: FtvVideo?) {
        // A fresh bundle replaces any earlier metadata and carries only content_id.
        val bundle = Bundle()
        bundle.putString("content_id", ftvVideo?.media?.contentId ?: "")
        options.contentMetadata = bundle
    }

    override fun getPlayerVersion(): String {
        return "5.1.0"
    }

    companion object {
        const val DEV_ACCOUNT = "YOUR_DEV_ACCOUNT_CODE"
        const val PROD_ACCOUNT = "YOUR_PROD_ACCOUNT_CODE"

        private val LOG_TAG = NiceFtvPlugin::class.java.simpleName

        /**
         * Starts from the options loaded by YouboraConfigManager. Only the PROD environment gets
         * the prod account; every other environment gets the dev account.
         */
        fun getOption(context: Context): Options? {
            val options = YouboraConfigManager.getInstance().getOptions(context)
            val environment = FtvPlayerConfiguration.getInstance().environment
            options.accountCode = if (environment == FtvPlayerConfiguration.Environment.PROD) PROD_ACCOUNT else DEV_ACCOUNT
            // userId is used unless it is empty; then kruxUid is used, and if that is null the
            // username is left as loaded.
            val username = if (TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().userId)) FtvPlayerConfiguration.getInstance().kruxUid else FtvPlayerConfiguration.getInstance().userId
            if (username != null) {
                options.username = username
            }
            options.extraparam1 = context.packageName
            options.setHttpSecure(true)
            options.isParseHls = true
            return options
        }

    }
}
