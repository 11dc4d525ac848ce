/*
 * Decides which single overlay the player's parent view shows (play launcher, loader, error view,
 * controller or accessibility layout) by reacting to player broadcasts from a receiver built for
 * the player's UUID. init must run first: it stores the attributes, creates the controller and
 * receiver, builds every view, shows the loader and makes taps on the parent call toggle. Each
 * handled action either swaps the current view through setCurrentView, attaches or detaches the
 * loader directly, or forwards track lists and selections to the accessibility layout. Broadcasts
 * also update the shared fields mCurrentPlayerState and mIsPlayingLive.
 */
package fr.telrobex.player.ui

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.control.FtvPlayerController
import fr.telrobex.player.core.state.FtvPlayerState
import fr.telrobex.player.core.video.TrackFormat
import fr.telrobex.player.ui.views.AccessibilityLayout
import fr.telrobex.player.ui.views.ErrorView
import fr.telrobex.player.ui.views.FtvControllerView

import java.util.ArrayList

/**
 * The default UI manager handling Controller, Launcher, Loader, Error and Accessibility views
 *
 * Override to handle FTVPlayer UI events
 *
 */
open class UiManager(context: Context, parent: ViewGroup) : AbstractUiManager(context, parent) {


    /**
     * Centred play button built by initLauncherView; it is shown only when a state change reports
     * isReady.
     */
    private lateinit var mLauncherView: View // LauncherView
    /**
     * Created with the same player UUID as the receiver, before the launcher view whose click
     * listener calls play on it.
     */
    protected lateinit var mController: FtvPlayerController
    private lateinit var mAccessibilityLayout: AccessibilityLayout
    private lateinit var mErrorView: View

    /**
     * Replaced on every ACTION_PLAYER_STATE_CHANGED; onPlayerStateChanged reads its flags to pick
     * the view.
     */
    protected var mCurrentPlayerState: FtvPlayerState = FtvPlayerState.getInitialState()
    /**
     * Refreshed from EXTRA_MEDIA_IS_LIVE each time playing starts; a missing extra gives false.
     */
    protected var mIsPlayingLive = false

    /**
     * The receiver's handlers read the lateinit views, so those views must be assigned before any
     * broadcast is handled, or Kotlin throws UninitializedPropertyAccessException.
     */
    override fun init(attrs: FtvPlayerAttrs) {
        mAttributes = attrs

        mController = FtvPlayerController(context, mAttributes.playerUUID)

        mBroadcastReceiver = object : FtvPlayerBroadcastReceiver(context.applicationContext, mAttributes.playerUUID) {

            override fun onPlayerReceive(context: Context, intent: Intent) {
                val action = intent.action
                // Resumed, display-mode and freeze or unfreeze actions fall into the empty branch
                // and leave the current view unchanged; buffering start and end only add or remove
                // the loader, without going through setCurrentView.
                when (action) {
                    "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED" -> onPlayerStateChanged(intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE") as FtvPlayerState)
                    "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START" -> setLoaderVisibility(View.VISIBLE)
                    "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END" -> setLoaderVisibility(View.GONE)
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED" -> {
                        // Switches to the controller first; each track format found afterwards is
                        // forwarded, and that forwarding selects the controller again, so the
                        // controller stays shown.
                        onReceiveMediaPlayingStarted(intent)
                        if (intent.hasExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT"))
                            onAudioTrackSelected(intent.getParcelableExtra<Parcelable>("fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT") as TrackFormat)
                        if (intent.hasExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT"))
                            onSubtitlesTrackSelected(intent.getParcelableExtra<Parcelable>("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT") as TrackFormat)
                    }
                    "fr.telrobex.player.ACTION_NEW_VIDEO_SET" -> setCurrentView(mLoaderView!!)
                    "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED" -> setLoaderVisibility(View.GONE)
                    "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                    "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE",
                    "fr.telrobex.player.ACTION_CONTROL_FREEZE_UI_AUTO_HIDE",
                    "fr.telrobex.player.ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE" -> {
                    }
                    "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED" -> onSubtitlesTrackSelected(intent.getParcelableExtra<TrackFormat>("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT"))
                    "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED" -> onSubtitlesTrackDetected(intent.getParcelableArrayListExtra<TrackFormat>("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST"))
                    "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED" -> onAudioTrackSelected(intent.getParcelableExtra<TrackFormat>("fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT"))
                    "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED" -> onAudioTrackDetected(intent.getParcelableArrayListExtra<TrackFormat>("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST"))
                    "fr.telrobex.player.ACTION_CONTROL_EVENT" -> if (intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1) == 16)
                        // Only control key 16 opens the accessibility layout; a missing key reads
                        // as -1, which matches nothing.
                        setCurrentView(mAccessibilityLayout)
                    "fr.telrobex.player.ACTION_PLAYER_ON_ERROR" -> onErrorDetected(intent)
                }
            }


            private fun onReceiveMediaPlayingStarted(intent: Intent) {
                // The flag is stored before the view switch, so any code triggered by
                // setCurrentView already sees the new value.
                mIsPlayingLive = intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_LIVE", false)
                setCurrentView(mControllerView!! as View)
            }

            // Subscription list for the receiver; every action handled in onPlayerReceive must
            // also appear here to be delivered.
            override fun getActionFilter(): Array<String> {
                return arrayOf(
                        "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                        "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START",
                        "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END",
                        "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                        "fr.telrobex.player.ACTION_MEDIA_STARTED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                        "fr.telrobex.player.ACTION_CONTROL_EVENT",
                        "fr.telrobex.player.ACTION_CONTROL_FREEZE_UI_AUTO_HIDE",
                        "fr.telrobex.player.ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE",
                        "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED",
                        "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED",
                        "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED",
                        "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED",
                        "fr.telrobex.player.ACTION_NEW_VIDEO_SET",
                        "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE",
                        "fr.telrobex.player.ACTION_PLAYER_ON_ERROR"
                )
            }
        }

        // onErrorDetected casts mErrorView to ErrorView, so an override of initErrorView must
        // still return an ErrorView.
        mControllerView = initControllerView(attrs)
        mLauncherView = initLauncherView(parent)
        mLoaderView = initLoaderView(parent)
        mErrorView = initErrorView(parent)
        mAccessibilityLayout = initAccessibilityView(parent)

        // The loader stays on screen until the first state or playing broadcast replaces it.
        setCurrentView(mLoaderView!!)

        parent.setOnClickListener { toggle() }
    }

    /**
     * Built in code rather than inflated: wrap-content size, centred in a FrameLayout and without
     * a background, so only the play selector drawable shows.
     */
    protected fun initLauncherView(parent: ViewGroup): View {
        val play = ImageButton(parent.context)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        play.layoutParams = params
        play.background = null
        play.setImageResource(R.drawable.ftv_player_ic_play_selector)
        play.setOnClickListener { mController.play() }
        play.id = R.id.ftv_player_launcher
        return play
    }

    protected override fun initControllerView(attrs: FtvPlayerAttrs): FtvControllerView {
        val controllerView = FtvControllerView(context)
        controllerView.init(attrs)
        return controllerView
    }

    protected fun initAccessibilityView(parent: ViewGroup): AccessibilityLayout {
        return AccessibilityLayout(parent.context, mAttributes)
    }

    protected fun initErrorView(parent: ViewGroup): View {
        return ErrorView(parent.context)
    }


    /**
     * Flags are checked in a fixed order, so the first true one wins; for example, a state that is
     * both loading and error shows the loader. If none is set, setCurrentView(null) is called.
     */
    private fun onPlayerStateChanged(playerState: FtvPlayerState) {
        mCurrentPlayerState = playerState
        if (playerState.isReady)
            setCurrentView(mLauncherView!!)
        else if (mCurrentPlayerState.isLoading)
            setCurrentView(mLoaderView!!)
        else if (mCurrentPlayerState.isError)
            setCurrentView(mErrorView!!)
        else if (mCurrentPlayerState.isPlaying)
            setCurrentView(mControllerView!!)
        else
            setCurrentView(null)
    }

    private fun onSubtitlesTrackDetected(trackFormats: ArrayList<TrackFormat>) {
        mAccessibilityLayout!!.onSubtitlesTrackDetected(trackFormats)
    }

    /**
     * Choosing a subtitle track also closes the accessibility layout by returning to the
     * controller.
     */
    private fun onSubtitlesTrackSelected(trackFormat: TrackFormat) {
        mAccessibilityLayout!!.onSubtitlesTrackSelected(trackFormat)
        setCurrentView(mControllerView!!)
    }

    private fun onAudioTrackDetected(trackFormats: ArrayList<TrackFormat>) {
        mAccessibilityLayout!!.onAudioTrackDetected(trackFormats)
    }

    /**
     * Same pattern as the subtitle selection: update the layout, then return to the controller.
     */
    private fun onAudioTrackSelected(trackFormat: TrackFormat) {
        mAccessibilityLayout!!.onAudioTrackSelected(trackFormat)
        setCurrentView(mControllerView!!)
    }

    /**
     * Passes the whole intent to the error view, which reads its own extras. The view is not
     * switched here; the switch comes from a state change with isError.
     */
    protected fun onErrorDetected(intent: Intent) {
        (mErrorView as ErrorView).setError(intent)
    }

    /**
     * VISIBLE attaches the loader to the parent; any other value removes it. The null-parent check
     * avoids adding the view twice, because addView throws IllegalStateException for a view that
     * already has a parent.
     */
    private fun setLoaderVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            // only attach the loader when it is not already shown
            if (mLoaderView!!.parent == null)
                parent.addView(mLoaderView)
        } else
            parent.removeView(mLoaderView)
    }

    /**
     * Back is consumed only while the accessibility layout is attached and visible: it goes back
     * to the controller and returns true. Otherwise the base class decides.
     */
    override fun onBackPressed(): Boolean {
        if (mAccessibilityLayout!!.parent != null && mAccessibilityLayout!!.visibility == View.VISIBLE) {
            setCurrentView(mControllerView!!)
            return true
        }
        return super.onBackPressed()
    }
}
