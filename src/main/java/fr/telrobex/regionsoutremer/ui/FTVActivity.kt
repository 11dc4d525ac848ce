/*
 * Provides a base activity that places a subclass's screen inside a shared frame with a toolbar
 * and a radio banner, and keeps that banner in step with a radio player status object from the
 * application. onCreate builds the frame, registers a local broadcast receiver for audio service
 * events, and applies any region and audio action passed in the intent extras. Both the receiver
 * and the extras route to prepareRadio, playRadio, pauseRadio or stopRadio, which redraw the
 * banner and write the new state back to the status. requestLive fetches the stream URL and the
 * description through two independent callbacks, and either one may start or update the audio
 * service.
 */
package fr.telrobex.regionsoutremer.ui

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fr.telrobex.regionsoutremer.FranceMasterApplication
import fr.telrobex.regionsoutremer.FranceMasterApplication.RadioPlayerStatus
import fr.telrobex.regionsoutremer.R
import fr.telrobex.regionsoutremer.backend.DBManager
import fr.telrobex.regionsoutremer.backend.ObjectStore
import fr.telrobex.regionsoutremer.backend.audioplayer.AudioAction
import fr.telrobex.regionsoutremer.backend.audioplayer.AudioState
import fr.telrobex.regionsoutremer.backend.callback.LiveCallback
import fr.telrobex.regionsoutremer.backend.callback.LiveInfoCallback
import fr.telrobex.regionsoutremer.backend.model.Live
import fr.telrobex.regionsoutremer.backend.model.LiveInfo
import fr.telrobex.regionsoutremer.backend.model.Region
import fr.telrobex.regionsoutremer.backend.utils.getBrownBold
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager

/**
 * Subclasses fill the frame through setContent. Call it only after super.onCreate has run, because
 * the content container is looked up there and stays null until then.
 */
open class FTVActivity: AppCompatActivity() {

    /**
     * Built at the end of onCreate, shown by prepareRadio and dismissed by the other three state
     * handlers. A PREPARE action applied from the extras in onCreate finds this still null, so no
     * dialog appears then.
     */
    private var progress: ProgressDialog? = null

    /**
     * Banner sub-views looked up by setupRadio. Any of them stays null if the banner lacks that
     * id, and every use is null-safe.
     */
    private var viewPlayer: View? = null
    private var btnPlayer: ImageButton? = null
    private var btnExpand: ImageButton? = null
    private var txtLiveTitle: TextView? = null
    private var txRadioHolder: TextView? = null
    private var radioBackground: ImageView? = null
    private var radioBanner: View? = null

    /**
     * Container that setContent inflates subclass layouts into.
     */
    private var content: ViewGroup? = null

    /**
     * Read once when the activity is constructed. Every state handler and expandRadio and
     * collapseRadio write to it, and onResume reads isExpand from it to redraw the banner.
     */
    private val radioStatus: RadioPlayerStatus = FranceMasterApplication.getRadioPlayerStatus()

    protected fun getRadioStatus(): RadioPlayerStatus {
        return radioStatus
    }

    /**
     * Clears the container first and then inflates with it as the attached parent, so a second
     * call replaces the previous screen instead of stacking on it.
     */
    fun setContent(layoutId: Int) {
        content?.removeAllViews()
        LayoutInflater.from(this).inflate(layoutId, content)
    }

    /**
     * Requires a toolbar with id toolbar in ftv_content. It hides the title and shows the up
     * arrow. onCreate ignores the returned ActionBar.
     */
    private fun setUpToolBar(): ActionBar? {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        toolbar.setTitleTextColor(Color.WHITE)

        return supportActionBar

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView, so this must
        // come first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.ftv_content)
        setUpToolBar()
        // Registered here and removed in onDestroy, so banner updates from the audio service
        // arrive only while the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(audioActionReceiver,
                IntentFilter("audio_service_status_event"))
        
        // Portrait is forced only when both tablet checks return false.
        if (!FranceMasterApplication.isTablet() && !FranceMasterApplication.isTabletDevice()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        content = findViewById<View>(R.id.ftv_content) as ViewGroup
        radioBanner = findViewById(R.id.ftv_audio_player)
        // Runs after the banner is found, and redraws it from the current state and expand flag.
        setupRadio(radioBanner)
        val bundle = intent.extras
        if (bundle != null) {
            val regionKey = bundle.getString(EXTRA_AUDIO_REGION)
            // A safe cast, so a missing or wrongly typed extra gives null and no action is
            // applied.
            val audioAction = bundle[ACTION_AUDIO] as? AudioAction

            // The audio action is honoured only when a region key is present. The region is loaded
            // first so that later play requests have a region to use.
            if (regionKey != null) {
                radioStatus.region = DBManager.getInstance().fetchRegion(TAG, regionKey)

                if (audioAction != null) {
                    when (audioAction) {
                        AudioAction.PREPARE -> prepareRadio()

                        AudioAction.PLAY -> playRadio()

                        AudioAction.PAUSE -> pauseRadio()

                        AudioAction.STOP -> stopRadio()

                        else -> { }
                    }
                }
            } else {
                Log.d(TAG, "Bundle extras is not fit to be processed as push bundle. Missing both page and url parameters")
            }
        }

        // Non-cancelable, indeterminate spinner used while the stream is preparing.
        progress = ProgressDialog(this)
        progress?.setMessage("Chargement en cours")
        progress?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progress?.setIndeterminate(true)
        progress?.setCancelable(false)
    }

    /**
     * Reapplies the expanded or collapsed layout from isExpand each time the activity comes back
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (radioStatus.isExpand) {
            expandRadio()
        } else {
            collapseRadio()
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(audioActionReceiver)
        super.onDestroy()
    }

    fun showConnectionStatus() {
        Toast.makeText(this, R.string.home_no_connection_text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Toggles playback from the current state. PLAYING pauses the service. PAUSING or STOPPING
     * starts it, but only when both region and url are known, with an empty description if none is
     * set; otherwise it shows a no-feed toast. PREPARING, or any other state, does nothing.
     */
    private fun startPauseAudio() {
        if (radioStatus.state == AudioState.PLAYING) {
            pauseAudioService()
        } else if(radioStatus.state == AudioState.PAUSING || radioStatus.state == AudioState.STOPPING) {
            if (radioStatus.region != null && radioStatus.url != null) {
                FTVStatsManager.getInstance().clickATInternetPlayerRadio(applicationContext)
                startAudioService(radioStatus.url!!, radioStatus.description ?: "", radioStatus.region!!)

            } else {
                Toast.makeText(applicationContext, R.string.home_radio_no_feed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Binds the banner views and click handlers, then redraws the banner from the state and expand
     * flag. It reads its own radioStatus from the application rather than using the field.
     */
    fun setupRadio(radioBanner: View?) {
        val radioStatus: RadioPlayerStatus = FranceMasterApplication.getRadioPlayerStatus()
        // Visibility here follows the radio-enabled flag. showRadio and hideRadio can change it
        // afterwards.
        if (FranceMasterApplication.isRadioEnabled()) {
            radioBanner?.visibility = View.VISIBLE
        } else {
            radioBanner?.visibility = View.GONE
        }

        viewPlayer = radioBanner?.findViewById(R.id.radio_player)
        btnPlayer = radioBanner?.findViewById<View>(R.id.radio_player_button) as ImageButton?
        btnExpand = radioBanner?.findViewById<View>(R.id.radio_open_close) as ImageButton?
        txtLiveTitle = radioBanner?.findViewById<View>(R.id.radio_live_title) as TextView?
        txRadioHolder = radioBanner?.findViewById<View>(R.id.radio_holder) as TextView?
        radioBackground = radioBanner?.findViewById<View>(R.id.radio_background_imageview) as ImageView?

        txtLiveTitle?.text = Html.fromHtml(resources.getString(R.string.home_radio_title))
        // Sets the title font. The play button starts with the play icon until the state redraw
        // below changes it.
        txtLiveTitle?.typeface = getBrownBold(this)
        btnPlayer?.setImageResource(R.drawable.play_radio)

        // The title and the play button share one handler, so tapping either one toggles playback.
        txtLiveTitle?.setOnClickListener { startPauseAudio() }
        btnPlayer?.setOnClickListener { startPauseAudio() }

        // Tapping the banner toggles between the expanded and collapsed player
        radioBanner?.setOnClickListener {
            // The flag flips before the layout is applied. expandRadio and collapseRadio then
            // write the same value again.
            radioStatus.isExpand = !radioStatus.isExpand
            if (radioStatus.isExpand) {
                expandRadio()
            } else {
                collapseRadio()
            }
        }

        // Each handler also writes the same state back, so this both redraws and re-stores it.
        // With no progress dialog yet, the PREPARING case only swaps the icon.
        if (radioStatus.state == AudioState.PREPARING) {
            prepareRadio()
        } else if (radioStatus.state == AudioState.PLAYING) {
            playRadio()
        } else if (radioStatus.state == AudioState.PAUSING) {
            pauseRadio()
        } else if (radioStatus.state == AudioState.STOPPING) {
            stopRadio()
        }

        // Runs after the state redraw, so collapseRadio's own icon choice has the last word in
        // collapsed mode.
        if (radioStatus.isExpand) {
            expandRadio()
        } else {
            collapseRadio()
        }
    }

    /**
     * Lets subclasses show the banner whatever the radio-enabled flag said in setupRadio.
     */
    protected fun showRadio() {
        radioBanner?.visibility = View.VISIBLE
    }

    /**
     * Lets subclasses hide the banner on screens that should not show it.
     */
    protected fun hideRadio() {
        radioBanner?.visibility = View.GONE
    }

    private fun collapseRadio() {
        // In collapsed mode the player panel and title are hidden and the placeholder text is
        // shown. The button icon is refreshed from the state: stop for PLAYING and play for
        // PAUSING, while other states keep the icon they have.
        btnExpand?.setImageResource(R.drawable.arrow_player_open)
        viewPlayer?.visibility = View.GONE
        txRadioHolder?.visibility = View.VISIBLE

        if (radioStatus.state == AudioState.PLAYING) {
            btnPlayer?.setImageResource(R.drawable.stop_radio)
        } else if (radioStatus.state == AudioState.PAUSING) {
            btnPlayer?.setImageResource(R.drawable.play_radio)
        } else if (radioStatus.state == AudioState.PREPARING) {
            val rotation = AnimationUtils.loadAnimation(this, R.anim.rotation)
            rotation.repeatCount = Animation.INFINITE
        }

        txtLiveTitle?.visibility = View.INVISIBLE
        radioBackground?.visibility = View.GONE

        radioStatus.isExpand = false
    }

    private fun expandRadio() {
        // Reverses collapseRadio's visibilities and leaves the play button icon unchanged.
        btnExpand?.setImageResource(R.drawable.arrow_player_close)
        viewPlayer?.visibility = View.VISIBLE
        txtLiveTitle?.visibility = View.VISIBLE
        txRadioHolder?.visibility = View.GONE
        radioBackground?.visibility = View.VISIBLE

        radioStatus.isExpand = true
    }

    /**
     * Shows the spinner only while the activity is not finishing, because showing a dialog on a
     * finishing activity can fail.
     */
    protected fun prepareRadio() {
        if (progress != null && !isFinishing) {
            progress?.show()
        }
        btnPlayer?.setImageResource(R.drawable.play_radio)

        val rotation = AnimationUtils.loadAnimation(this, R.anim.rotation)
        rotation.repeatCount = Animation.INFINITE

        radioStatus.state = AudioState.PREPARING
    }

    /**
     * Replaces the title with the live description when one is known; otherwise the current title
     * stays.
     */
    protected fun playRadio() {
        if (progress != null && !isFinishing) {
            progress?.dismiss()
        }

        if (radioStatus.description != null) {
            txtLiveTitle?.text = radioStatus.description
        }

        btnPlayer?.setImageResource(R.drawable.stop_radio)

        radioStatus.state = AudioState.PLAYING
    }

    /**
     * Restores the default title and play icon. stopRadio does the same and differs only in the
     * state it stores.
     */
    protected fun pauseRadio() {
        if (progress != null && !isFinishing) {
            progress?.dismiss()
        }
        txtLiveTitle?.text = Html.fromHtml(resources.getString(R.string.home_radio_title))
        btnPlayer?.setImageResource(R.drawable.play_radio)

        radioStatus.state = AudioState.PAUSING
    }

    protected fun stopRadio() {
        if (progress != null && !isFinishing) {
            progress?.dismiss()
        }
        txtLiveTitle?.text = Html.fromHtml(resources.getString(R.string.home_radio_title))
        btnPlayer?.setImageResource(R.drawable.play_radio)

        radioStatus.state = AudioState.STOPPING
    }

    /**
     * Stops the service through the application and then redraws the banner as stopped right away,
     * without waiting for a broadcast.
     */
    fun stopAudioService() {
        Log.d(TAG, "Stop Audio Service")
        FranceMasterApplication.stopAudioService()

        stopRadio()
    }

    // Mirrors the audio service state changes in the radio banner
    private var audioActionReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        // Maps each AudioAction carried by a service event to the same handlers that onCreate uses
        // for intent extras.
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            if (bundle != null) {

                val audioAction = bundle[ACTION_AUDIO] as AudioAction

                when (audioAction) {
                    AudioAction.PREPARE -> prepareRadio()

                    AudioAction.PLAY -> playRadio()

                    AudioAction.PAUSE -> pauseRadio()

                    AudioAction.STOP -> stopRadio()

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Clears description and url first so that values from the previously selected region cannot
     * be used. Then it issues both requests, whose replies may arrive in either order.
     */
    protected fun requestLive(region: Region) {
        radioStatus.region = region
        radioStatus.description = null
        radioStatus.url = null

        requestLiveInfo(radioStatus)
        requestLive(radioStatus)
    }

    private fun requestLive(status: RadioPlayerStatus) {

        ObjectStore.getInstance().getLive(TAG, status.region, "", object: LiveCallback {
            // ObjectStore hands a null live when the region has none (or its cache is empty)
            override fun onReceivedLive(live: Live?, region: Region) {
                // Stored even when no live is returned. The region check stops a late reply for an
                // earlier region from starting a stream after the region has changed.
                status.url = live?.radioUrl
                if (status.url != null && region == status.region) {
                    // If playback is active or preparing, the service is restarted with the new
                    // URL; otherwise it is only told about the region.
                    if (status.state == AudioState.PLAYING || status.state == AudioState.PREPARING) {
                        startAudioService(status.url!!, status.description ?: "", status.region!!)
                    } else {
                        updateAudioService(region)
                    }
                }
            }

            // Clears both fields, so startPauseAudio later shows the no-feed toast.
            override fun onError() {
                status.url = null
                status.description = null
            }
        })
    }

    private fun requestLiveInfo(status: RadioPlayerStatus) {
        ObjectStore.getInstance().getLiveInfos(TAG, status.region, object: LiveInfoCallback {
            // The description is stored whatever the region, but it acts only once url is known.
            // If this reply arrives first, the live callback performs the start later and uses
            // this description.
            override fun onReceivedLiveInfo(liveInfo: LiveInfo?, region: Region) {
                if (liveInfo != null) {
                    status.description = liveInfo.audioDescription
                    if (status.url != null && region == status.region) {
                        if (status.state == AudioState.PLAYING || status.state == AudioState.PREPARING) {
                            startAudioService(status.url!!, status.description!!, status.region!!)
                        } else {
                            updateAudioService(region)
                        }
                    }
                }
            }

            override fun onError() {
                status.url = null
                status.description = null
            }
        })
    }

    /**
     * The two keys are shared by intent extras and service broadcasts to carry the region key and
     * the AudioAction.
     */
    companion object {
        const val EXTRA_AUDIO_REGION = "extra_audio_region"
        const val ACTION_AUDIO = "action_audio"
        private const val TAG = "FTVActivity"

        /**
         * Only logs a message. It does not reload anything.
         */
        fun refresh() {
            Log.d(TAG, "Refresh the activity")
        }

        /**
         * Logs the call and delegates to the application. pauseAudioService and updateAudioService
         * below follow the same pattern.
         */
        fun startAudioService(audioUrl: String, audioDescription: String, region: Region) {
            Log.d(TAG, "Start Audio Service")
            FranceMasterApplication.startAudioService(audioUrl, audioDescription, region)
        }

        fun pauseAudioService() {
            Log.d(TAG, "Pause Audio Service")
            FranceMasterApplication.pauseAudioService()
        }

        fun updateAudioService(region: Region) {
            Log.d(TAG, "Update Audio Service")
            FranceMasterApplication.updateAudioService(region)
        }
    }
}
