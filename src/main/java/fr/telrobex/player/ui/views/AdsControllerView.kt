/*
 * Drives the control overlay shown during ad playback, on top of the behaviour inherited from
 * AbstractFtvControllerView. After init has run, register and unregister switch a player
 * controller and a broadcast receiver on and off together; the receiver turns display-mode
 * broadcasts into onDisplayModeChanged calls. Preroll starts show the overlay, and other starts
 * hide it at once. Position updates drive a countdown label, and updateClickThrough shows or hides
 * a more-info button whose click passes along the stored URL.
 */
package fr.telrobex.player.ui.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.control.FtvPlayerController
import fr.telrobex.player.ui.R
import fr.telrobex.player.ui.display.DisplayMode
import fr.telrobex.player.util.TextUtils

class AdsControllerView : AbstractFtvControllerView {

    /**
     * Built with attrs.playerUUID rather than the adsPlayerUUID that getUUID returns, so
     * fullscreen requests go to the player with that identifier.
     */
    private lateinit var mPlayerController: FtvPlayerController
    private lateinit var mPlayerBroadcastReceiver: FtvPlayerBroadcastReceiver
    /**
     * Written by updateClickThrough and read when the more-info button is clicked; it can be null.
     */
    private var mClickThroughUrl: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Both lateinit fields are set here, so this must run before register, unregister or
     * onFullscreenClicked, which would otherwise throw.
     */
    override fun init(attrs: FtvPlayerAttrs) {
        super.init(attrs)
        // The receiver filters on a single action, so display-mode changes are the only broadcasts
        // it handles.
        mPlayerBroadcastReceiver = object : FtvPlayerBroadcastReceiver(context, attrs.playerUUID) {
            override fun getActionFilter(): Array<String> {
                return arrayOf("fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE")
            }

            override fun onPlayerReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE" -> {
                        // The cast to a non-null DisplayMode throws if the extra is missing or has
                        // another type.
                        onDisplayModeChanged(intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE") as DisplayMode)
                    }
                }
            }
        }
        mPlayerController = FtvPlayerController(context, attrs.playerUUID)
        findViewById<ImageButton>(R.id.ftv_ads_more_info).setOnClickListener {
            mController.actionAdMoreInfosOnClick(mClickThroughUrl)
        }
    }

    /**
     * Enabling and registering after super mirrors the teardown in unregister, so the controller
     * and receiver are active only between the two calls.
     */
    override fun register(displayMode: DisplayMode) {
        super.register(displayMode)
        mPlayerController.enable()
        mPlayerBroadcastReceiver.register()
    }

    override fun unregister() {
        super.unregister()
        mPlayerController.disable()
        mPlayerBroadcastReceiver.unregister()
    }

    override fun getUUID(attrs: FtvPlayerAttrs) = attrs.adsPlayerUUID

    override fun getLayoutId() = R.layout.ftv_ads_controller_view

    override fun findPlayPauseView(): ImageButton = findViewById(R.id.ftv_ads_play_button) as ImageButton

    override fun findFullscreenView(): ImageButton = findViewById(R.id.ftv_ads_fullscreen) as ImageButton

    /**
     * Toggles fullscreen: in Fullscreen mode this passes false; in any other mode it passes true.
     */
    override fun onFullscreenClicked() = mPlayerController.setFullScreen(mDisplayMode != DisplayMode.Fullscreen)

    /**
     * The !! throws if the intent has no extras; a missing countdown key reads as 0, which hides
     * the counter.
     */
    override fun onPositionUpdated(intent: Intent) = updateRemainingDuration(intent.extras!!.getInt("fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC"))

    override fun onMediaPlayingStarted(intent: Intent) {
        super.onMediaPlayingStarted(intent)
        val isPreroll = intent.extras!!.getBoolean("fr.telrobex.player.EXTRA_MEDIA_PREROLL")
        // A preroll shows the controls with a delayed hide; any other start hides them with a zero
        // duration.
        if (isPreroll) {
            show(true)
        } else {
            hide(0)
        }
    }

    /**
     * The top gradient, the counter and the more-info button are left out, so the shared show and
     * hide animations never touch them.
     */
    override fun getViewsToAnimate(): Array<View> {
        return arrayOf(
                findViewById(R.id.ftv_ads_gradient),
                findViewById(R.id.ftv_ads_fullscreen),
                findViewById(R.id.ftv_ads_play_button))
    }

    /**
     * The bottom gradient's visibility stands for the visibility of the whole overlay.
     */
    override fun isVisible(): Boolean {
        return findViewById<View>(R.id.ftv_ads_gradient).visibility == View.VISIBLE
    }

    /**
     * The top gradient moves opposite to the controls: showing them passes it to hideView with
     * 200.
     */
    override fun show(hideWithDelay: Boolean) {
        super.show(hideWithDelay)
        val topGradient = findViewById<View>(R.id.ftv_ads_top_gradient)
        hideView(topGradient, 200)
    }

    override fun hide(animationDuration: Long) {
        super.hide(animationDuration)
        val topGradient = findViewById<View>(R.id.ftv_ads_top_gradient)
        // When the controls hide, the top gradient is handed to animateView, the reverse of show.
        animateView(topGradient)
    }

    override fun updateClickThrough(clickThroughUrl: String?) {
        mClickThroughUrl = clickThroughUrl
        // A null or empty URL removes the button from the layout with GONE.
        if (TextUtils.isEmpty(clickThroughUrl)) {
            findViewById<ImageButton>(R.id.ftv_ads_more_info).visibility = View.GONE
        } else {
            findViewById<ImageButton>(R.id.ftv_ads_more_info).visibility = View.VISIBLE
        }
    }

    /**
     * For example, 5 formats the plural countdown string with 5 as both quantity and argument and
     * shows it; 0 or a negative value clears the label.
     */
    fun updateRemainingDuration(remaining: Int) {
        if (remaining > 0) {
            findViewById<TextView>(R.id.ftv_ads_counter).text = context.resources?.getQuantityString(R.plurals.player_ad_countdown_shorter, remaining, remaining)
            findViewById<TextView>(R.id.ftv_ads_counter).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.ftv_ads_counter).text = ""
            // INVISIBLE keeps the label's space in the layout, so the other views do not shift
            // when the countdown ends.
            findViewById<TextView>(R.id.ftv_ads_counter).visibility = View.INVISIBLE
        }
    }
}
