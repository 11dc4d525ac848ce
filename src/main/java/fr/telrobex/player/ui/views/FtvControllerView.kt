/*
 * Runs the player's control overlay: it hooks the seek bar and accessibility button of its layout
 * to mController, gives the base class its fullscreen and play/pause buttons, and keeps the
 * controls in step with playback callbacks. Position intents, seek drags, media start and stop all
 * end in the private onPositionUpdated, which writes the seek bar's progress and max and the
 * position label. mIsSeeking is set by the seek bar's touch callbacks, and while it is true
 * incoming position intents are dropped. Each new subtitle or audio track list is stored and then
 * decides whether the accessibility button shows. Sprite-sheet previews run only when thumbnails
 * are enabled in the configuration read in init.
 */
package fr.telrobex.player.ui.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.config.FtvPlayerConfiguration
import fr.telrobex.player.core.video.TrackFormat
import fr.telrobex.player.ui.R
import fr.telrobex.player.ui.display.DisplayMode
import fr.telrobex.player.util.TimeUtil

class FtvControllerView : AbstractFtvControllerView {
    /**
     * Audio tracks needed before the accessibility button is shown, since one track leaves nothing
     * to choose.
     */
    private val MIN_AUDIO_TRACKS = 2

    /**
     * Indicate whether the SpriteSheet are enabled or not thanks to the FtvPlayerConfiguration
     */
    private var mSpriteSheetEnabled = false
    /**
     * Last subtitle list from onSubtitlesTrackDetected; null until the first detection.
     */
    private var mSubtitlesTrackCodesEnabled: ArrayList<TrackFormat>? = null
    private var mAudioTrackCodesEnabled: ArrayList<TrackFormat>? = null
    /**
     * Boolean to know if the user is seeking or not
     */
    private var mIsSeeking = false

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * Reads the thumbnails flag once here, so later configuration changes do not reach this view.
     */
    override fun init(attrs: FtvPlayerAttrs) {
        super.init(attrs)

        /**
         * Get all the configuration from the player
         */
        var configuration = FtvPlayerConfiguration.getInstance()

        /**
         * Getting if the SpriteSheet feature is enable
         */
        mSpriteSheetEnabled = configuration.isThumbnailsEnabled()

        /**
         * Configure the seekbar
         */
        findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user move the position label and preview; progress set in code
                // also triggers this callback and is ignored here.
                if (fromUser) {
                    show(true)
                    onPositionUpdated(progress, seekBar!!.max)
                    if (mSpriteSheetEnabled) findViewById<SpriteSheetView>(R.id.ftv_player_spritesheet).onUpdatePosition(progress, seekBar.max)
                }
            }

            // Sets mIsSeeking before telling the controller, so position intents arriving during
            // the drag cannot overwrite the thumb.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mIsSeeking = true
                mController.startSeeking(seekBar!!.progress)
                show(true)
                if (mSpriteSheetEnabled) findViewById<SpriteSheetView>(R.id.ftv_player_spritesheet).visibility = View.VISIBLE
            }

            // Clears mIsSeeking and passes the final progress to mController.stopSeeking; the
            // sprite preview is hidden again.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mIsSeeking = false
                mController.stopSeeking(seekBar!!.progress)
                if (mSpriteSheetEnabled) findViewById<SpriteSheetView>(R.id.ftv_player_spritesheet).visibility = View.GONE
            }
        })

        findViewById<ImageButton>(R.id.ftv_player_accessibility).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                mController.showSettings()
            }
        })
        // Sets the button's starting visibility; with no track lists yet this hides it.
        refreshAccessibilityButtonVisibility()

        /**
         * Get the SpriteSheet view
         */
        var spriteSheetView = findViewById<SpriteSheetView>(R.id.ftv_player_spritesheet)
    }

    override fun getLayoutId(): Int {
        return R.layout.ftv_player_controller_view
    }

    override fun getUUID(attrs: FtvPlayerAttrs): String {
        return attrs.playerUUID
    }

    override fun findFullscreenView(): ImageButton? {
        return findViewById<ImageButton>(R.id.ftv_player_fullscreen)
    }

    override fun findPlayPauseView(): ImageButton {
        return findViewById<ImageButton>(R.id.ftv_player_play_button)
    }

    override fun onFullscreenClicked() {
        // Asks for fullscreen when not already fullscreen, and for leaving it otherwise.
        mController.setFullScreen(DisplayMode.Fullscreen != mDisplayMode)
    }

    override fun setLive(live: Boolean) {
        super.setLive(live)
        // Only enabled widgets change visibility; live mode hides the seek bar, position and
        // duration and shows the live badge, and non-live does the reverse.
        if (findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).isEnabled) {
            findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).setVisibility(if (live) View.INVISIBLE else View.VISIBLE)
        }
        if (findViewById<TextView>(R.id.ftv_player_position).isEnabled) {
            findViewById<TextView>(R.id.ftv_player_position).setVisibility(if (live) View.INVISIBLE else View.VISIBLE)
        }
        if (findViewById<TextView>(R.id.ftv_player_duration).isEnabled) {
            findViewById<TextView>(R.id.ftv_player_duration).setVisibility(if (live) View.INVISIBLE else View.VISIBLE)
        }
        if (findViewById<ImageView>(R.id.ftv_player_live).isEnabled) {
            findViewById<ImageView>(R.id.ftv_player_live).setVisibility(if (live) View.VISIBLE else View.INVISIBLE)
        }
    }

    private fun refreshAccessibilityButtonVisibility() {
        // A disabled button keeps whatever visibility it has; a missing button falls through, and
        // the safe calls below do nothing.
        if (findViewById<ImageButton>(R.id.ftv_player_accessibility) != null && !findViewById<ImageButton>(R.id.ftv_player_accessibility).isEnabled) return
        // Visible with at least one subtitle track or at least two audio tracks: 0 subtitles and 1
        // audio gives GONE, and 0 subtitles and 2 audio gives VISIBLE.
        if ((mSubtitlesTrackCodesEnabled != null && !mSubtitlesTrackCodesEnabled!!.isEmpty())
                || mAudioTrackCodesEnabled != null && mAudioTrackCodesEnabled!!.size >= MIN_AUDIO_TRACKS) {
            findViewById<ImageButton>(R.id.ftv_player_accessibility)?.setVisibility(View.VISIBLE)
        } else {
            findViewById<ImageButton>(R.id.ftv_player_accessibility)?.setVisibility(View.GONE)
        }
    }

    /**
     * Replaces the earlier list instead of merging it, then checks the button again.
     */
    override fun onSubtitlesTrackDetected(trackFormats: ArrayList<TrackFormat>) {
        mSubtitlesTrackCodesEnabled = trackFormats
        refreshAccessibilityButtonVisibility()
    }

    override fun onAudioTrackDetected(trackFormats: ArrayList<TrackFormat>) {
        mAudioTrackCodesEnabled = trackFormats
        refreshAccessibilityButtonVisibility()
    }

    override fun onPositionUpdated(intent: Intent) {
        // Values arrive in seconds and go straight into the seek bar, so one progress step is one
        // second.
        if (!mIsSeeking) {
            onPositionUpdated(
                    intent.extras!!.getInt("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC"),
                    intent.extras!!.getInt("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC")
            )
        }
    }

    /**
     * Set the spritesheet list to retrieve the URL of the media
     */
    override fun onSpriteSheetListUpdated(spriteSheets: Array<String>?) {
        // A null list is ignored and leaves the URLs the preview already has.
        if (mSpriteSheetEnabled && spriteSheets != null)
            findViewById<SpriteSheetView>(R.id.ftv_player_spritesheet).onUpdadeSpriteSheetUrls(spriteSheets)
    }

    /**
     * Display the duration to the label
     */
    override fun onMediaPlayingStarted(intent: Intent) {
        // Sets only the duration label; the seek bar max is set by the next position update.
        val durationSec = intent.extras!!.getInt("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC")
        findViewById<TextView>(R.id.ftv_player_duration).text = TimeUtil.formatTime(durationSec)
        show(true)
    }

    /**
     * Set default value when the media is stopped
     */
    override fun onMediaStopped() {
        super.onMediaStopped()
        resetPosition()
    }

    /**
     * Progress is set to 0, then onPositionUpdated(0, 0) sets max 0 and the position label to
     * formatTime(0).
     */
    private fun resetPosition() {
        findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).progress = 0
        onPositionUpdated(0, 0)
    }

    /**
     * Update the position to progress of the seekbar
     */
    private fun onPositionUpdated(currentSec: Int, totalSec: Int) {
        // For position 90 and duration 600, progress becomes 90, max 600 and the label
        // formatTime(90).
        findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).progress = currentSec
        findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).max = totalSec
        findViewById<TextView>(R.id.ftv_player_position).text = TimeUtil.formatTime(currentSec)
    }

    /**
     * The whole overlay is the only view returned for animation.
     */
    override fun getViewsToAnimate(): Array<View> {
        return arrayOf(this)
    }
}
