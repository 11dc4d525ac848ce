/*
 * A base overlay for player controls: subclasses supply the layout, the play/pause and fullscreen
 * buttons, and the views to fade. init must run before register or unregister, because it inflates
 * the layout, wires the two buttons, and creates the controller and a broadcast receiver for the
 * player named by getUUID. register applies a display mode and enables both; unregister disables
 * them. Each player broadcast updates the playing and live state, the play/pause icon and the
 * visible controls, then reaches an open hook that subclasses may override.
 */
package fr.telrobex.player.ui.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster
import fr.telrobex.player.core.control.FtvPlayerController
import fr.telrobex.player.core.video.TrackFormat
import fr.telrobex.player.ui.R
import fr.telrobex.player.ui.display.DisplayMode

/**
 * Durations are in milliseconds; ANIMATION_NONE tells hideView to skip the fade and set GONE at
 * once.
 */
const val ANIMATION_NONE = 0L
const val ANIMATION_SHORT = 200L
const val ANIMATION_LONG = 1000L

abstract class AbstractFtvControllerView : ConstraintLayout {

    /**
     * The auto-hide delay is scheduled only when show is called with hideWithDelay true, which
     * setPlaying and toggle do while media plays.
     */
    private val DELAY_HIDE_UI = 3000L

    protected lateinit var mController: FtvPlayerController

    private lateinit var mAttrs: FtvPlayerAttrs

    private lateinit var mBrodcastReceiver: FtvPlayerBroadcastReceiver

    /**
     * Handler() uses the Looper of the thread that builds the view, so the auto-hide runnable runs
     * on that thread.
     */
    private val mHandler = Handler()

    private var mPlayPause: ImageButton? = null
    private var mFullscreenView: ImageButton? = null

    /**
     * mIsPlaying picks the action in playPause and whether show schedules an auto-hide; mIsLive
     * turns pause into stop.
     */
    private var mIsPlaying = false
    private var mIsLive = false

    protected lateinit var mDisplayMode: DisplayMode

    /**
     * A single runnable instance lets removeCallbacks in show and hide cancel the pending
     * auto-hide.
     */
    private val mRunnableHideButtons = Runnable { hide(ANIMATION_LONG) }


    abstract fun getUUID(attrs: FtvPlayerAttrs): String

    /**
     * Return the layoutId of the main view
     */
    abstract fun getLayoutId(): Int

    /**
     * Return views to animate
     */
    protected abstract fun getViewsToAnimate(): Array<View>

    /**
     * Return ImageButton to change the playing state
     */
    protected abstract fun findPlayPauseView(): ImageButton?

    /**
     * Return ImageButton to fullscreen mode
     */
    protected abstract fun findFullscreenView(): ImageButton?

    /**
     * Callbak when user click on fullscreen view
     */
    protected abstract fun onFullscreenClicked()

    protected open fun onMediaPlayingStarted(intent: Intent) { }
    protected open fun onMediaCompleted() { }
    protected open fun onPositionUpdated(intent: Intent) { }
    protected open fun onSubtitlesTrackDetected(trackFormats: ArrayList<TrackFormat>) { }
    protected open fun onAudioTrackDetected(trackFormats: ArrayList<TrackFormat>) { }
    /**
     * By default the controls vanish at once when playback stops.
     */
    protected open fun onMediaStopped() {
        hide(ANIMATION_NONE)
    }
    protected open fun onSpriteSheetListUpdated(spriteSheets: Array<String>?) { }
    protected open fun updateClickThrough(clickThroughUrl: String?) { }


    // region Constructor

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // endregion

    open fun init(attrs: FtvPlayerAttrs) {
        mAttrs = attrs
        LayoutInflater.from(this.context).inflate(getLayoutId(), this)

        mPlayPause = findPlayPauseView()
        mPlayPause?.setOnClickListener { playPause() }

        mFullscreenView = findFullscreenView()
        mFullscreenView?.setOnClickListener { onFullscreenClicked() }

        mController = FtvPlayerController(this.context, getUUID(attrs))

        // The actions in getActionFilter match the when branches one to one.
        mBrodcastReceiver = object : FtvPlayerBroadcastReceiver(this.context, getUUID(attrs)) {
            override fun onPlayerReceive(context: Context?, intent: Intent?) {
                // A null intent is ignored.
                if (intent == null) return
                // Branches that use !! throw if their extras or list extras are absent; a missing
                // boolean key only yields false.
                when(intent.action) {
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED" -> {
                        // The hook runs before setLive, so it still sees the previous live flag.
                        onMediaPlayingStarted(intent)
                        // setLive must come before setPlaying so that a live stream shows the stop
                        // icon rather than pause.
                        setLive(intent.extras!!.getBoolean("fr.telrobex.player.EXTRA_MEDIA_IS_LIVE"))
                        // showUi is false, so starting playback neither reveals the controls nor
                        // schedules an auto-hide.
                        setPlaying(playing = true, showUi = false)
                    }
                    "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED" -> setPlaying(playing = true, showUi = true)
                    "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED" -> setPlaying(playing = false, showUi = true)
                    "fr.telrobex.player.ACTION_MEDIA_IS_STOP" -> {
                        // State is cleared before the hook, so the default onMediaStopped hides
                        // the controls after the icon has switched to play.
                        setPlaying(playing = false, showUi = false)
                        onMediaStopped()
                    }
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED" -> onMediaCompleted()
                    "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED" -> onPositionUpdated(intent)
                    "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED" -> onSubtitlesTrackDetected(
                            intent.getParcelableArrayListExtra<TrackFormat>("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST")!!)
                    "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED" -> onAudioTrackDetected(
                            intent.getParcelableArrayListExtra<TrackFormat>("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST")!!)
                    "fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH" -> updateClickThrough(intent.extras!!.getString("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL"))
                    "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE" -> onDisplayModeChanged(intent.extras!!.get("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE") as DisplayMode)
                    "fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED" -> onSpriteSheetListUpdated(intent.getStringArrayExtra("fr.telrobex.player.EXTRA_SPRITE_SHEET_LIST"))
                }
            }

            override fun getActionFilter(): Array<out String> {
                return arrayOf("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
                        "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
                        "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED",
                        "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED",
                        "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED",
                        "fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH",
                        "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE",
                        "fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED")
            }
        }
    }

    /**
     * Fullscreen mode shows the fullscreen-out icon; every other mode shows the fullscreen-in
     * icon.
     */
    protected fun onDisplayModeChanged(displayMode: DisplayMode) {
        mDisplayMode = displayMode
        mFullscreenView?.setImageResource(if (DisplayMode.Fullscreen == mDisplayMode)
            R.drawable.ftv_player_ic_fullscreen_out_selector
        else
            R.drawable.ftv_player_ic_fullscreen_in_selector)
    }

    /**
     * The display mode is applied first so the fullscreen icon is right before any broadcast
     * arrives.
     */
    open fun register(displayMode: DisplayMode) {
        onDisplayModeChanged(displayMode)
        mController.enable()
        mBrodcastReceiver.register()
    }

    open fun unregister() {
        mController.disable()
        mBrodcastReceiver.unregister()
    }

    /**
     * Playing and live calls stop, playing and not live calls pause, and anything else calls play.
     * Local state changes only when the player answers with a broadcast.
     */
    private fun playPause() {
        if (mIsPlaying) {
            if (mIsLive)
                mController.stop()
            else
                mController.pause()
        } else
            mController.play()
    }

    /**
     * With showUi true, a paused player calls show(false) and keeps the controls up with no timer,
     * while a resumed one calls show(true) and fades them out after 3000 ms.
     */
    fun setPlaying(playing: Boolean, showUi: Boolean) {
        mIsPlaying = playing
        val ressourceId = if (playing) {
            if (mIsLive)
                R.drawable.ftv_player_ic_stop_selector
            else
                R.drawable.ftv_player_ic_pause_selector
        } else
            R.drawable.ftv_player_ic_play_selector
        mPlayPause?.setImageResource(ressourceId)

        if(showUi)
            show(mIsPlaying)
    }

    protected open fun setLive(live: Boolean) {
        mIsLive = live
    }

    /**
     * Each switch also notifies the player, through its broadcaster, whether the controls are now
     * shown or hidden.
     */
    fun toggle() {
        if (this.isVisible()) {
            hide(ANIMATION_SHORT)
            FtvPlayerBroadcaster.getInstance(context.applicationContext, mAttrs.playerUUID).sendPlayerUiControllIsHidden()
        } else {
            show(mIsPlaying)
            FtvPlayerBroadcaster.getInstance(context.applicationContext, mAttrs.playerUUID).sendPlayerUiControllIsShown()
        }
    }

    /**
     * Only this container's own visibility flag is checked.
     */
    protected open fun isVisible(): Boolean {
        return visibility == View.VISIBLE
    }

    /**
     * The fade-in is skipped when isVisible() is true and every animated view is already visible.
     * Each call cancels any pending hide and restarts the 3000 ms timer only when hideWithDelay
     * is set.
     */
    protected open fun show(hideWithDelay: Boolean) {
        if (!this.isVisible() || getViewsToAnimate().any { it.visibility != View.VISIBLE }) {
            for (view in getViewsToAnimate()) {
                animateView(view)
            }
        }

        // Removing before posting keeps at most one auto-hide pending.
        mHandler.removeCallbacks(mRunnableHideButtons)
        if (hideWithDelay) {
            mHandler.postDelayed(mRunnableHideButtons, DELAY_HIDE_UI)
        }
    }

    protected open fun hide(animationDuration: Long) {
        // The pending auto-hide is cancelled first so it cannot run after an explicit hide.
        mHandler.removeCallbacks(mRunnableHideButtons)
        for(view in getViewsToAnimate()) {
            hideView(view, animationDuration)
        }
    }

    /**
     * The view fades from alpha 0 to 1 over 200 ms, and views that are already visible are left
     * alone. setListener(null) clears the end listener that hideView leaves on the view's
     * animator, so an earlier fade-out cannot set GONE after this fade-in.
     */
    protected fun animateView(view: View) {
        if(view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            view.alpha = 0f
            view.animate()
                .alpha(1f)
                .setDuration(ANIMATION_SHORT)
                .setListener(null)
        }
    }

    protected fun hideView(view:View, animationDuration: Long) {
        if(view.visibility == View.VISIBLE) {
            // The fade-out starts from full opacity, even if an earlier fade-in was stopped
            // partway.
            view.alpha = 1f
            if (animationDuration != ANIMATION_NONE) {
                view.animate()
                        .alpha(0f)
                        .setDuration(animationDuration)
                        .setListener(object : AnimatorListenerAdapter() {
                            // The view becomes GONE only once the fade ends, so it stays laid out
                            // while it fades.
                            override fun onAnimationEnd(animation: Animator) {
                                view.visibility = View.GONE
                            }
                        })
            } else {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * The id must exist in the inflated layout, or setting visibility on the null result throws.
     * The item is also disabled, but animateView would make it visible again if it is listed in
     * getViewsToAnimate.
     */
    fun removeControllerItem(id: Int) {
        findViewById<View>(id).apply {
            visibility = View.GONE
            isEnabled = false
        }
    }


}
