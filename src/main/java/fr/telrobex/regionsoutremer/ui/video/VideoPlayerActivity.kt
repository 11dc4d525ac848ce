/*
 * Full-screen host for video playback. The companion's show methods put the video URL, the video
 * id and optional tagging levels into an Intent. onCreate passes those extras unchanged as
 * arguments to a VideoPlayerFragment, placed in the layout's placeholder under a fixed tag. On
 * recreation the fragment manager restores the fragment, so the activity looks it up by that tag
 * instead of building a second one.
 */
package fr.telrobex.regionsoutremer.ui.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import fr.telrobex.regionsoutremer.R
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager

class VideoPlayerActivity : FragmentActivity() {

    private var fragment: VideoPlayerFragment? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_player_main)
        // The fragment is added only on first creation, since a restore already brings it back;
        // without extras nothing is added and the screen stays empty.
        if (savedInstanceState == null) {
            // création du fragment qui affiche la vidéo
            intent?.extras?.let { extras ->
                fragment = VideoPlayerFragment.Companion.create(extras)
                val transaction = supportFragmentManager.beginTransaction()
                fragment?.let {
                    transaction.replace(R.id.video_player_fragment_placeholder, it, TAG)
                    transaction.commit()
                }
            }
        } else {
            // restauration du fragment
            fragment = supportFragmentManager.findFragmentByTag(TAG) as VideoPlayerFragment?
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    /**
     * Finishing directly bypasses back stack handling, so one back press always leaves the player.
     */
    public override fun onBackPressed() {
        finish()
    }

    companion object {
        private val TAG = "VideoPlayerActivity"
        /**
         * These key strings must match the ones the fragment reads from its arguments, because the
         * extras are handed over as they are.
         */
        private val VIDEO_URL_KEY = "VIDEO_URL_KEY"
        private val ID_SI_VIDEO_KEY = "ID_SI_VIDEO_KEY"

        private val TAGGAGE_UILEVEL1 = "TAGGAGE_UILEVEL1"
        private val TAGGAGE_UILEVEL2 = "TAGGAGE_UILEVEL2"
        private val TAGGAGE_UILEVEL3 = "TAGGAGE_UILEVEL3"
        private val TAGGAGE_UILEVEL4 = "TAGGAGE_UILEVEL4"
        private val TAGGAGE_UILEVEL5 = "TAGGAGE_UILEVEL5"
        private val TAGGAGE_VIDEO_NAME = "TAGGAGE_VIDEO_NAME"

        /**
         * Records the stats click first, then fills every tagging level with fixed values so the
         * tagging extras are always attached.
         */
        fun showForDirect(context: Context, videoURL: String, idSiVideo: String) {
            FTVStatsManager.getInstance().clickATInternetPlayerVideo(context.applicationContext)
            show(context, videoURL, idSiVideo, "telrobex", "direct", "direct", "direct", "direct", "direct")
        }

        fun show(context: Context, videoURL: String, idSiVideo: String, uiLevel1: String?, uiLevel2: String?, uiLevel3: String?, uiLevel4: String?, uiLevel5: String?, videoName: String?) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra(VIDEO_URL_KEY, videoURL)
            intent.putExtra(ID_SI_VIDEO_KEY, idSiVideo)

            // Tagging extras are all-or-nothing: if any of the six values is null, none of them is
            // added.
            if (uiLevel1 != null && uiLevel2 != null && uiLevel3 != null && uiLevel4 != null && uiLevel5 != null && videoName != null) {
                intent.putExtra(TAGGAGE_UILEVEL1, uiLevel1)
                intent.putExtra(TAGGAGE_UILEVEL2, uiLevel2)
                intent.putExtra(TAGGAGE_UILEVEL3, uiLevel3)
                intent.putExtra(TAGGAGE_UILEVEL4, uiLevel4)
                intent.putExtra(TAGGAGE_UILEVEL5, uiLevel5)
                intent.putExtra(TAGGAGE_VIDEO_NAME, videoName)
            }

            context.startActivity(intent)
        }
    }
}
