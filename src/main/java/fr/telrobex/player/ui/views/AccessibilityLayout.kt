/*
 * Shows a panel where the viewer picks an audio track and a subtitle track, then sends the choice
 * to a player controller. The two detect methods rebuild the radio groups from track lists, and
 * the two selected methods store the current track that those rebuilds mark as checked. Making the
 * panel visible rebuilds both groups from the stored lists. The validate button maps the checked
 * radio index back to a list entry: audio indices map directly, while subtitle indices are shifted
 * by one because child 0 is a "none" entry. The config button opens the system captioning
 * settings.
 */
package fr.telrobex.player.ui.views

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.control.FtvPlayerController
import fr.telrobex.player.core.video.TrackFormat
import fr.telrobex.player.ui.R
import fr.telrobex.player.util.ContextUtil
import fr.telrobex.player.util.DeviceUtil

class AccessibilityLayout(context: Context, attrs: FtvPlayerAttrs) : RelativeLayout(context) {

    private var mConfig: View? = null
    private var mAudioGroup: RadioGroup? = null
    private var mSubtitlesLabel: View? = null
    private var mSubtitlesGroup: RadioGroup? = null
    /**
     * The track lists are kept so that setVisibility can rebuild the groups and validate can turn
     * a checked index back into a track.
     */
    private var mAudioTrackCodesEnabled: ArrayList<TrackFormat>? = null
    private var mSubtitlesTrackCodesEnabled: ArrayList<TrackFormat>? = null
    private var mFtvPlayerController: FtvPlayerController? = null
    private var mAudioTrackCodeSelected: TrackFormat? = null
    private var mSubtitlesTrackCodeSelected: TrackFormat? = null

    init {
        // The controller is bound to the player UUID from attrs, and it receives every selection
        // made in selectAudio and selectSubtitles.
        mFtvPlayerController = FtvPlayerController(context, attrs.playerUUID)
        mSubtitlesTrackCodesEnabled = ArrayList()
        mAudioTrackCodesEnabled = ArrayList()
        LayoutInflater.from(context).inflate(R.layout.include_ftv_accessibility, this)
        // A clickable view consumes touch events, so taps on the panel background are handled here
        // instead of reaching views behind it.
        setClickable(true)
        setBackgroundColor(ContextCompat.getColor(context, R.color.ftv_player_accessibility_background))
        val padding = getContext().resources.getDimensionPixelSize(R.dimen.ftv_player_accessibility_padding)
        setPadding(padding, padding, padding, padding)
        mSubtitlesGroup = findViewById(R.id.radio_subtitles)
        mSubtitlesLabel = findViewById(R.id.title_subtitles)
        mAudioGroup = findViewById(R.id.radio_audio)
        findViewById<View>(R.id.accessibility_validate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // If no button is checked, the id is -1 and no child is found, so the index is -1.
                // selectAudio then does nothing, while selectSubtitles passes null to the
                // controller.
                selectAudio(mAudioGroup!!.indexOfChild(mAudioGroup!!.findViewById(mAudioGroup!!.checkedRadioButtonId)))
                selectSubtitles(mSubtitlesGroup!!.indexOfChild(mSubtitlesGroup!!.findViewById(mSubtitlesGroup!!.checkedRadioButtonId)))
            }
        })
        mConfig = findViewById(R.id.accessibility_config)
        mConfig!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val activity = ContextUtil.getActivity(context)
                // This only runs when an activity can be resolved from the context, and it uses
                // request code 0.
                activity?.startActivityForResult(Intent("android.settings.CAPTIONING_SETTINGS"), 0)
            }
        })
    }

    fun onSubtitlesTrackDetected(trackCodes: ArrayList<TrackFormat>?) {
        // The list is stored by reference. A null or empty list clears the group and hides the
        // subtitles label.
        mSubtitlesTrackCodesEnabled = trackCodes
        mSubtitlesGroup!!.removeAllViews()
        mSubtitlesGroup!!.clearCheck()
        if (mSubtitlesTrackCodesEnabled != null && !mSubtitlesTrackCodesEnabled!!.isEmpty()) {
            mSubtitlesLabel!!.visibility = View.VISIBLE
            // Index 0 is the "none" entry, the tracks follow from index 1
            for (i in 0..mSubtitlesTrackCodesEnabled!!.size) {
                val radioButton = LayoutInflater.from(context).inflate(R.layout.item_accessibility_radio, mAudioGroup, false) as AppCompatRadioButton
                mSubtitlesGroup!!.addView(radioButton)
                radioButton.id = i
                radioButton.text = if (i == 0) resources.getString(R.string.ftv_player_subtitle_dialog_none_text) else mSubtitlesTrackCodesEnabled!![i - 1].name
                radioButton.isChecked = mSubtitlesTrackCodeSelected != null && i == 0 || i > 0 && mSubtitlesTrackCodesEnabled!![i - 1] == mSubtitlesTrackCodeSelected
            }
            // If no button matched the stored selection, "none" is checked as the fallback.
            if (mSubtitlesGroup!!.checkedRadioButtonId == -1) {
                (mSubtitlesGroup!!.getChildAt(0) as RadioButton).isChecked = true
            }
        } else {
            mSubtitlesLabel!!.visibility = View.GONE
        }
        // The config button's visibility changes only when DeviceUtil.hasKitkat is true, and the
        // button is shown only if subtitle tracks exist.
        if (DeviceUtil.hasKitkat()) {
            mConfig!!.visibility = if (mSubtitlesTrackCodesEnabled != null && mSubtitlesTrackCodesEnabled!!.size > 0) View.VISIBLE else View.GONE
        }
    }

    fun onSubtitlesTrackSelected(trackFormat: TrackFormat?) {
        mSubtitlesTrackCodeSelected = trackFormat
    }

    fun onAudioTrackDetected(trackFormats: ArrayList<TrackFormat>?) {
        mAudioTrackCodesEnabled = trackFormats
        mAudioGroup!!.removeAllViews()
        mAudioGroup!!.clearCheck()
        // The audio group has no "none" entry, so each button's id equals its list index.
        for (i in mAudioTrackCodesEnabled!!.indices) {
            val trackFormat = mAudioTrackCodesEnabled!![i]
            val radioButton = LayoutInflater.from(context).inflate(R.layout.item_accessibility_radio, mAudioGroup, false) as AppCompatRadioButton
            mAudioGroup!!.addView(radioButton)
            radioButton.id = i
            radioButton.text = trackFormat.name
            radioButton.isChecked = mAudioTrackCodeSelected != null && i == 0 || trackFormat == mAudioTrackCodeSelected
        }
        // The size check keeps getChildAt(0) from running on an empty group.
        if (mAudioGroup!!.checkedRadioButtonId == -1 && mAudioTrackCodesEnabled!!.size > 0) {
            (mAudioGroup!!.getChildAt(0) as RadioButton).isChecked = true
        }
    }

    fun onAudioTrackSelected(trackFormat: TrackFormat?) {
        mAudioTrackCodeSelected = trackFormat
    }

    /**
     * Positions outside the list, including -1, are ignored.
     */
    private fun selectAudio(position: Int) {
        if (mFtvPlayerController == null) {
            return
        }
        if (position >= 0 && position < mAudioTrackCodesEnabled!!.size) {
            mFtvPlayerController!!.selectAudioTrack(mAudioTrackCodesEnabled!![position])
        }
    }

    private fun selectSubtitles(position: Int) {
        if (mFtvPlayerController == null) {
            return
        }
        var trackFormat: TrackFormat? = null
        // Position 0 is "none" and sends null to the controller. For example, position 2 selects
        // the list entry at index 1.
        if (position > 0 && position - 1 < mSubtitlesTrackCodesEnabled!!.size) {
            trackFormat = mSubtitlesTrackCodesEnabled!![position - 1]
        }
        mFtvPlayerController!!.selectSubtitlesTrack(trackFormat)
    }

    /**
     * Rebuilding on show reflects the latest tracks passed to onAudioTrackSelected and
     * onSubtitlesTrackSelected.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            onAudioTrackDetected(mAudioTrackCodesEnabled)
            onSubtitlesTrackDetected(mSubtitlesTrackCodesEnabled)
        }
    }
}
