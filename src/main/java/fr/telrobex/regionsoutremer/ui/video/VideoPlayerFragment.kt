/*
 * Plays one video in the FTV player view. onCreateView reads the URL and the id from the
 * arguments, loads string resources for the stats and ad settings, configures the player and
 * starts it either by id or by URL. The isVideoPlaying flag makes that setup run once per view.
 * onDestroyView clears the flag so that a rebuilt view gets a new player. Resume and pause are
 * forwarded to the player so it follows its host's lifecycle.
 */
package fr.telrobex.regionsoutremer.ui.video

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fr.telrobex.player.FtvPlayer
import fr.telrobex.player.config.FtvPlayerConfiguration
import fr.telrobex.player.core.init.FtvVideo
import fr.telrobex.regionsoutremer.R

class VideoPlayerFragment : Fragment() {

    private var videoViewFtv: FtvPlayer? = null

    private var isVideoPlaying = false

    private var eStatLive: String? = null
    private var eStatVod: String? = null
    private var rootTagSmartphone: String? = null
    private var rootTagTablet: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps its fields and flag across configuration changes, while its
        // view is still destroyed and rebuilt.
        retainInstance = true
    }

    /**
     * Returns null, so no view is shown, when the arguments lack the URL or the id, or when the
     * flag is already set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "OnCreateView")
        var rootView: View? = null
        val fragmentArguments = arguments
        if (fragmentArguments != null) {
            val videoUrl = fragmentArguments.getString(VIDEO_URL_KEY)
            videoUrl?.let {
                var videoId = fragmentArguments.getString(ID_SI_VIDEO_KEY)
                videoId?.let {
                    // Strips the suffix, for example "12345@Regions" becomes "12345".
                    videoId = removeIdSuffix(videoId!!)
                    // récupération des variables statiques
                    rootTagSmartphone = resources.getString(R.string.ad2play_site_video)
                    rootTagTablet = resources.getString(R.string.ad2play_site_video_tablet)
                    eStatLive = resources.getString(R.string.estats_serial_live)
                    eStatVod = resources.getString(R.string.estats_serial_vod)
                    if (!isVideoPlaying) {
                        // configure the FTV Player
                        val playerConfig = FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD)
                        playerConfig.setDefaultVideoCategory(DEFAULT_VIDEO_CATEGORY)
                        playerConfig.setEstatSerialLive(eStatLive!!)
                        playerConfig.setEstatSerialVod(eStatVod!!)
                        playerConfig.setLogLevel(Log.VERBOSE)

                        rootView = inflater.inflate(R.layout.video_player_fragment, container, false)
                        videoViewFtv = rootView?.findViewById<View>(R.id.ftv_player) as FtvPlayer
                        videoViewFtv!!.setAutoStart(true)
                        videoViewFtv!!.setAutoPlayOnResume(true)
                        videoViewFtv!!.setFullScreen(true)
                        // An id that is empty after stripping, such as a bare "@Regions", selects
                        // playback from the URL instead.
                        if (videoId != "") {
                            videoId?.let { id ->
                                Log.i("idVideo", id)
                                videoViewFtv!!.setVideo(FtvVideo.createFromId(id))
                            }
                        } else {
                            Log.i("idVideo", videoUrl)
                            videoViewFtv!!.setVideo(FtvVideo.createFromPath(videoUrl))
                        }
                        videoViewFtv!!.setVisibility(View.VISIBLE)
                        Log.d(TAG, "Using TelroBex player")
                        // Set only after the player has its video, so a failed earlier step leaves
                        // setup to be tried again on the next view.
                        isVideoPlaying = true
                    }
                }
            }
        }
        return rootView
    }

    private fun removeIdSuffix(id: String): String {
        // replace removes every occurrence, not just a trailing one: "a@Regionsb" becomes "ab".
        return id.replace(ID_SUFFIX, "")
    }

    override fun onResume() {
        Log.d(TAG, "on Resume")
        // The player is null until a view has been set up, so the forwarding is skipped before
        // that.
        if (videoViewFtv != null) {
            videoViewFtv!!.onParentActivityResume()
        }
        super.onResume()
    }

    override fun onPause() {
        Log.d(TAG, "on Pause")
        if (videoViewFtv != null) {
            videoViewFtv!!.onParentActivityPause()
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // Because the instance is retained, the flag would otherwise survive a rotation and the
        // rebuilt view would skip setup and return null.
        isVideoPlaying = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        Log.d(TAG, "on Destroy")
        super.onDestroy()
    }

    companion object {
        private val TAG = "VideoPlayerFragment"
        private val VIDEO_URL_KEY = "VIDEO_URL_KEY"
        private val ID_SI_VIDEO_KEY = "ID_SI_VIDEO_KEY"
        private val ID_SUFFIX = "@Regions"

        private val DEFAULT_VIDEO_CATEGORY = "info"

        /**
         * The bundle becomes the arguments unchanged, so it has to carry the URL and id under the
         * keys above.
         */
        fun create(argument: Bundle): VideoPlayerFragment {
            val fragment = VideoPlayerFragment()
            fragment.setArguments(argument)
            return fragment
        }
    }
}
