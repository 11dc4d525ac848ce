/*
 * Runs ad playback for the player through the FreeWheel SDK. It builds an ad request from the
 * configuration and the ad-plan intent extras, then sorts the returned slots into preroll and
 * midroll queues. It plays those slots around the main content, handing control to and from the
 * player through takeControl/releaseControl on the remote interface. SDK events come back through
 * listeners that register() attaches and unregister() detaches; player commands arrive as
 * broadcasts. initAds must run first because it sets the lateinit fields, and onAdsRetrieved
 * should come before requestAds or launchAds so the request carries the ids and the duration.
 */
package fr.telrobex.player.freewheel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.widget.FrameLayout

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster
import fr.telrobex.player.core.control.FtvRemoteInterface
import fr.telrobex.player.core.state.ActivityState
import fr.telrobex.player.core.state.FtvPlayerState
import fr.telrobex.player.core.state.MediaState
import fr.telrobex.player.tracking.npaw.NiceFtvPlugin
import fr.telrobex.player.util.ContextUtil
import fr.telrobex.player.util.IntentUtil
import fr.telrobex.player.util.TextUtils
import fr.telrobex.player.util.logger.Log
import fr.telrobex.player.webservice.model.CuePoint

import java.lang.ref.WeakReference
import kotlin.math.ceil
import kotlin.math.max

import tv.freewheel.ad.AdInstance
import tv.freewheel.ad.AdManager
import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IAdManager
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.IEvent
import tv.freewheel.ad.interfaces.IEventListener
import tv.freewheel.ad.interfaces.ISlot
import tv.freewheel.ad.request.config.AdRequestConfiguration
import tv.freewheel.ad.request.config.SiteSectionConfiguration
import tv.freewheel.ad.request.config.TemporalSlotConfiguration
import tv.freewheel.ad.request.config.VideoAssetConfiguration

/**
 * Slot queues, mTotalDuration, the watched-position counter and the capping threshold are shared
 * state, read and written by the SDK listeners, the position callback and the control methods.
 */
class FreeWheelManager : IFtvAdsPlayer {

    /**
     * Held weakly; init and openClickThroughUrl read it through get(), which can return null.
     */
    private lateinit var mWeakActivity: WeakReference<Activity?>
    private lateinit var mAttrs: FtvPlayerAttrs
    private lateinit var mVideoDisplayBase: FrameLayout
    lateinit var mRemote: FtvRemoteInterface
    private lateinit var mNicePlugin: NiceFtvPlugin
    /**
     * Obtained in init from AdManager.getInstance; it stays null until then, and the ?. calls on
     * it do nothing before that.
     */
    private var mFwAdm: IAdManager? = null
    lateinit var mFwConstants: IConstants
        private set
    /**
     * Context created in init; every request, listener and slot lookup goes through it.
     */
    var mFwContext: IAdContext? = null
        private set
    private lateinit var mFwAdRequestConfiguration: AdRequestConfiguration
    private lateinit var mBroadcaster: FtvPlayerBroadcaster
    private lateinit var mBroadcastReceiver: FtvPlayerBroadcastReceiver

    private lateinit var mErrorListener: IEventListener
    private lateinit var mRequestCompletedListener: IEventListener
    /**
     * Replaced on each preloadAds call; the previous instance is detached first, so at most one
     * preload listener is attached.
     */
    private var mSlotPreloadedListener: IEventListener? = null
    private lateinit var mSlotStartedListener: IEventListener
    private lateinit var mSlotPausedListener: IEventListener
    private lateinit var mSlotEndedListener: IEventListener
    private lateinit var mAdImpressionListener: IEventListener
    private lateinit var mAdResumeListener: IEventListener
    private lateinit var mBufferStartListener: IEventListener
    private lateinit var mBufferEndListener: IEventListener

    /**
     * Consumed from the front by playNextPreroll; it is refilled only in
     * handleAdManagerRequestComplete.
     */
    var mFwPrerollSlots = ArrayList<ISlot>()
        private set
    /**
     * Consumed from the front by playNextMidroll; while it is non-empty, onMediaPositionUpdated
     * counts positions and checks cue points.
     */
    var mFwMidrollSlots = ArrayList<ISlot>()
        private set
    /**
     * Set when a slot starts and cleared when it ends; play and pause act on this slot.
     */
    var mCurrentTemporalSlot: ISlot? = null
        private set

    /**
     * Ad total used by the countdown; 0.0 means no total is set, and playPrerollAds only preloads
     * in that case.
     */
    var mTotalDuration = 0.0
        private set
    /**
     * Total from the last midroll preload; playNextMidroll copies it into mTotalDuration.
     */
    private var mTotalDurationMidroll = 0.0
    /**
     * Timeout passed to submitRequestWithConfiguration.
     */
    private var mTimeout = 3.0
    /**
     * Minimum watched-position count before a cue point can start a midroll; it stays -1 until
     * fillStartPositionMidroll or resumeMainContent sets it.
     */
    private var mStartMidrollTimes = -1
    private var mLastPositionUpdated = 0
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * countdown ticks run on that thread.
     */
    private val mHandler = Handler()
    private lateinit var mCountDownRunnable: Runnable
    private var mAdInstance: AdInstance? = null
    /**
     * True until the first ad impression after a preload, which is when sendVideoPlayingStarted is
     * broadcast.
     */
    private var mFirstRun = true
    /**
     * Set only by pause(manual); it lets onResume tell a user pause apart from one caused by the
     * activity pausing.
     */
    private var mIsPausedByUser = false
    /**
     * Sent as the video asset duration and used to size the midroll request; onAdsRetrieved can
     * replace it.
     */
    private var mVideoDuration = DEFAULT_VIDEO_DURATION
    var mFwCaid = ""
        private set
    var mFwCsid = ""
        private set
    var mFwAfid = ""
        private set
    var mFwSfid = ""
        private set
    /**
     * Cue points matched in onMediaPositionUpdated; when this list is empty, submitRequest
     * requests no midroll slots.
     */
    private val mCuePoints = ArrayList<CuePoint>()


    companion object {
        private val LOG_TAG: String = FreeWheelManager::class.java.simpleName
        // Value given to the global click-detection parameter in init.
        private const val FALSE = "false"
        // Milliseconds for Handler.postDelayed, so the countdown ticks once per second.
        private const val SECOND: Long = 1000
        private const val DEFAULT_VIDEO_DURATION = 1800
        // Capping that resumeMainContent applies after a midroll when the configuration leaves
        // mMidrollCapping at -1.
        private const val DEFAULT_CAPPING_VIDEO_DURATION = 3000
        // Fraction of the duration used for the first midroll capping, e.g. 1800 × 0.35 rounds up
        // to 630.
        private const val MIDROLL_PERCENT = 0.35
    }

    /**
     * Stores the player references, then creates a default FreeWheelConfig if none exists, because
     * init and onAdsRetrieved dereference it. The countdown runnable is built last; nothing posts
     * it before an impression or play().
     */
    override fun initAds(
        attrs: FtvPlayerAttrs,
        playerRoot: FrameLayout,
        remote: FtvRemoteInterface,
        listCuePoints: List<CuePoint>?,
        plugin: NiceFtvPlugin
    ) {
        mAttrs = attrs
        mRemote = remote
        mNicePlugin = plugin

        // Adds to the existing list, so a second initAds call keeps the earlier cue points as
        // well.
        if (listCuePoints != null) {
            mCuePoints.addAll(listCuePoints)
        }

        if (mAttrs.freeWheelConfig == null) {
            mAttrs.freeWheelConfig = FreeWheelConfig()
        }

        init(
            attrs.freeWheelConfig,
            WeakReference(ContextUtil.getActivity(playerRoot.context)),
            playerRoot
        )
        // retrieveRemainingDuration only returns the tail or 0, so it is never negative. The
        // runnable therefore re-posts itself every second until pause() or unregister() removes
        // it.
        mCountDownRunnable = Runnable {
            if (retrieveRemainingDuration() >= 0) {
                mHandler.postDelayed(mCountDownRunnable, SECOND)
            }
        }
    }

    /**
     * Reads the ad-plan ids from the intent. csid and caid set in the configuration take
     * precedence over the intent's values; afid and sfid always come from the intent.
     */
    override fun onAdsRetrieved(intent: Intent) {
        var csid = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_CSID")
        var caid = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_CAID")
        val afid = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_AFID")
        val sfid = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_SFID")
        Log.d(LOG_TAG, "csid  $csid/ caid $caid/ afid $afid/sfid $sfid")
        // A non-empty configured csid wins; for example, an empty config value with intent csid
        // "x" keeps "x".
        csid =
            if (TextUtils.isEmpty(mAttrs.freeWheelConfig.mFwCsid)) csid
            else mAttrs.freeWheelConfig.mFwCsid
        caid =
            if (TextUtils.isEmpty(mAttrs.freeWheelConfig.mFwCaid)) caid
            else mAttrs.freeWheelConfig.mFwCaid
        mFwCsid = csid
        mFwCaid = caid
        mFwAfid = afid
        mFwSfid = sfid
        // Without the duration extra, the previous mVideoDuration stays, which is 1800 on the
        // first call.
        if (intent.hasExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION")) {
            val duration = intent.getIntExtra(
                "fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION",
                DEFAULT_VIDEO_DURATION
            )
            Log.d(LOG_TAG, "duration  $duration")
            mVideoDuration = duration
        }
    }

    /**
     * Sends the click event to the current ad's renderer; it does nothing before the first
     * impression has set mAdInstance.
     */
    private fun onAdsClicked(url: String) {
        mAdInstance?.rendererController?.processEvent(mFwConstants.EVENT_AD_CLICK())
    }

    /**
     * The flag makes handleAdManagerRequestComplete play prerolls; requestAds alone only preloads
     * the first midroll.
     */
    override fun launchAds() {
        mLaunchAds = true
        requestAds()
    }

    /**
     * The receiver is registered before the request so that control broadcasts are received while
     * it is pending.
     */
    override fun requestAds() {
        mBroadcastReceiver.register()
        submitRequest(mTimeout)
    }

    /**
     * Mirrors register, and also detaches the request-complete and preload listeners and stops the
     * countdown, so no position broadcasts are sent while control is released.
     */
    private fun unregister() {
        mBroadcastReceiver.unregister()
        mHandler.removeCallbacks(mCountDownRunnable)
        mFwContext?.removeEventListener(mFwConstants.EVENT_ERROR(), mErrorListener)
        mFwContext?.removeEventListener(
            mFwConstants.EVENT_REQUEST_COMPLETE(),
            mRequestCompletedListener
        )
        mFwContext?.removeEventListener(mFwConstants.EVENT_SLOT_STARTED(), mSlotStartedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_SLOT_ENDED(), mSlotEndedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_IMPRESSION(), mAdImpressionListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_PAUSE(), mSlotPausedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_RESUME(), mAdResumeListener)
        mFwContext?.removeEventListener(
            mFwConstants.EVENT_SLOT_PRELOADED(),
            mSlotPreloadedListener
        )
        mFwContext?.removeEventListener(
            mFwConstants.EVENT_AD_BUFFERING_START(),
            mBufferStartListener
        )
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_BUFFERING_END(), mBufferEndListener)
    }

    /**
     * Does not attach the request-complete or slot-preloaded listeners; submitRequest and
     * preloadAds attach those themselves.
     */
    private fun register() {
        mBroadcastReceiver.register()
        mFwContext?.addEventListener(mFwConstants.EVENT_ERROR(), mErrorListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_SLOT_STARTED(), mSlotStartedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_SLOT_ENDED(), mSlotEndedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_IMPRESSION(), mAdImpressionListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_PAUSE(), mSlotPausedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_RESUME(), mAdResumeListener)
        mFwContext?.addEventListener(
            mFwConstants.EVENT_AD_BUFFERING_START(),
            mBufferStartListener
        )
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_BUFFERING_END(), mBufferEndListener)
    }


    /**
     * Clears the totals and queues, detaches everything, reports the main content as stopped and
     * stops any playing slot. The watched counter and capping threshold are left unchanged.
     */
    override fun release() {
        mTotalDuration = 0.0
        mTotalDurationMidroll = 0.0
        mFwPrerollSlots.clear()
        mFwMidrollSlots.clear()
        unregister()
        onStoppedMainContentStatus()
        mCurrentTemporalSlot?.stop()
        mCurrentTemporalSlot = null
    }

    /**
     * A null state returns early; each other state is passed to the context as the matching video
     * state.
     */
    override fun onMediaStateChanged(mediaState: MediaState?) {
        when (mediaState ?: return) {
            MediaState.PLAYING -> onPlayingMainContentStatus()
            MediaState.PAUSED -> onPausedMainContentStatus()
            MediaState.STOPPED -> onStoppedMainContentStatus()
            MediaState.COMPLETED -> onCompletedMainContentStatus()
        }
    }

    /**
     * Works only while midroll slots remain. The counter rises only when the position changes, so
     * repeated reports of the same position count once. Example: with a threshold of 630, a cue
     * "PT700S" starts a midroll once 700 distinct positions have been counted, while "PT300S" is
     * skipped.
     */
    override fun onMediaPositionUpdated(position: Int) {
        if (mFwMidrollSlots.isNotEmpty()) {
            val cuePoint = CuePoint("PT" + position + "S")
            if (position != mLastPositionUpdated) {
                mCounterViewingPlayback++
            }
            mLastPositionUpdated = position
            // The position is formatted as "PT<position>S" and looked up in mCuePoints with
            // contains.
            if (mCuePoints.contains(cuePoint) && mCounterViewingPlayback >= mStartMidrollTimes) {
                notifyCapping()
                Log.d(LOG_TAG, "cuepoint load midroll")
                takeControl()
                playNextMidroll()
            }
        }
    }

    private var mCounterViewingPlayback = 0
    /**
     * With firstRun, the broadcast includes the number of midrolls requested and returned;
     * otherwise both are sent as -1.
     */
    fun notifyCapping(firstRun: Boolean = false) {
        var text = "Midroll: watchedTime: $mCounterViewingPlayback cappingBeforeMidroll: $mStartMidrollTimes "
        if (firstRun) {
            text += "numberMidrollRequested: ${getNumberMidrollToRequest(mVideoDuration)} " +
                    "midrollSlotReturned: ${mFwMidrollSlots.size}"
        }
        Log.d(LOG_TAG, text)
        mBroadcaster.sendPlayerWatchTimeUpdated(
            mCounterViewingPlayback,
            if (firstRun) getNumberMidrollToRequest(
                mVideoDuration
            ) else -1,
            if (firstRun) mFwMidrollSlots.size else -1,
            mStartMidrollTimes
        )
    }

    /**
     * Null returns early; RESUMED and PAUSED map to onResume and onPause.
     */
    override fun onParentActivityStateChanged(activityState: ActivityState?) {
        when (activityState ?: return) {
            ActivityState.RESUMED -> onResume()
            ActivityState.PAUSED -> onPause()
        }
    }

    /**
     * The order matters: the context and constants must exist before initListeners, the listeners
     * before register, and mAttrs must already be set because the broadcaster and receiver are
     * keyed by mAttrs.adsPlayerUUID. It returns this so calls can be chained.
     */
    fun init(
        config: FreeWheelConfig,
        activityWeak: WeakReference<Activity?>,
        videoDisplayRoot: FrameLayout
    ): FreeWheelManager {
        mWeakActivity = activityWeak
        mVideoDisplayBase = videoDisplayRoot
        // Create AdManager
        mFwAdm = AdManager.getInstance(mWeakActivity.get()?.applicationContext)
        mFwAdm?.setNetwork(config.mFwNetworkId)

        // Create AdContext
        mFwContext = mFwAdm?.newContext()
        mFwContext?.setActivity(mWeakActivity.get())
        // Throws NullPointerException when no context or constants were produced, since every
        // later step dereferences mFwConstants.
        mFwConstants = mFwContext?.constants ?: throw NullPointerException()
        mNicePlugin.initAdsAdapter(mFwContext ?: throw NullPointerException())

        initListeners()
        val networkValue = config.mFwAdsURL
        val profileValue = config.mFwProfile
        mFwAdRequestConfiguration = AdRequestConfiguration(networkValue, profileValue)
        mFwContext?.registerVideoDisplayBase(mVideoDisplayBase)
        // Click detection is turned off globally, so clicks reach the SDK only through the
        // ad-click broadcast and onAdsClicked.
        mFwContext?.setParameter(
            mFwConstants.PARAMETER_CLICK_DETECTION(),
            FALSE,
            mFwConstants.PARAMETER_LEVEL_GLOBAL()
        )
        mBroadcaster =
            FtvPlayerBroadcaster.getInstance(
                mWeakActivity.get()?.applicationContext,
                mAttrs.adsPlayerUUID
            )
        mBroadcastReceiver = object : FtvPlayerBroadcastReceiver(
            mWeakActivity.get()?.applicationContext,
            mAttrs.adsPlayerUUID
        ) {
            override fun getActionFilter(): Array<String> = arrayOf(
                    "fr.telrobex.player.ACTION_CONTROL_EVENT",
                    "fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK"
                )

            // Control key 1 resumes and key 2 pauses, marking it as a user pause; any other key is
            // ignored. A click broadcast is forwarded only when its URL is non-empty.
            override fun onPlayerReceive(context: Context?, intent: Intent?) {
                if (intent == null) return
                when (intent.action) {
                    "fr.telrobex.player.ACTION_CONTROL_EVENT" -> {
                        when (intent.getIntExtra(
                            "fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY",
                            -1
                        )
                        ) {
                            1 -> play()
                            2 -> pause(true)
                        }
                    }
                    "fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK" -> {
                        if (intent.hasExtra("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL")) {
                            val url = intent.getStringExtra(
                                "fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL"
                            )
                            if (!android.text.TextUtils.isEmpty(url)) {
                                onAdsClicked(url)
                            }
                        }
                    }
                }
            }
        }
        register()
        return this
    }

    private fun initListeners() {
        // Reads the ids and error text from the event data and reports them to the remote as one
        // message.
        mErrorListener = IEventListener { event ->
            if (event != null) {
                val data = event.data
                val customId =
                    data[mFwConstants.INFO_KEY_CUSTOM_ID()] as String
                val adId =
                    data[mFwConstants.INFO_KEY_AD_ID()] as Int
                val errorCode =
                    data[mFwConstants.INFO_KEY_ERROR_CODE()] as String
                val errorInfo =
                    data[mFwConstants.INFO_KEY_ERROR_INFO()] as String
                Log.d(
                    LOG_TAG,
                    "Error: customId:" + customId + ", adId:" + adId + ", errorCode:" + errorCode + ", errorInfo:" + errorInfo
                )
                mRemote.onError("Error: customId:" + customId + ", adId:" + adId + ", errorCode:" + errorCode + ", errorInfo:" + errorInfo)
            }
        }
        // The success flag is turned into a string and parsed with toBoolean, so anything other
        // than "true" counts as failure and releases control. The listener removes itself after
        // one event, so each submitRequest attaches it again.
        mRequestCompletedListener = IEventListener { event ->
            if (event != null) {
                val type = event.type
                val data = event.data
                val success = data[mFwConstants.INFO_KEY_SUCCESS()].toString()
                if (mFwConstants.EVENT_REQUEST_COMPLETE() == type) {
                    if (success.toBoolean()) {
                        Log.d(LOG_TAG, "Request completed successfully")
                        handleAdManagerRequestComplete()
                    } else {
                        Log.d(LOG_TAG, "Request failed")
                        mRemote.onError("Error: Request failed")
                        releaseControl()
                    }
                } else {
                    Log.d(LOG_TAG, "Request failed")
                    mRemote.onError("Error: Request failed")
                    releaseControl()
                }
                mFwContext?.removeEventListener(
                    mFwConstants.EVENT_REQUEST_COMPLETE(),
                    mRequestCompletedListener
                )
            }
        }
        // Records the started slot, looked up by custom id, so play() and pause() can act on it.
        mSlotStartedListener = IEventListener { event ->
            if (event != null) {
                val customId =
                    event.data[mFwConstants.INFO_KEY_CUSTOM_ID()] as String
                val slot = mFwContext?.getSlotByCustomId(customId)
                Log.d(LOG_TAG, "Started playing slot: $customId")
                mCurrentTemporalSlot = slot
            }
        }
        mSlotPausedListener = IEventListener { event ->
            if (event != null) {
                Log.d(LOG_TAG, "Pause slot")
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED", false)
            }
        }
        // When a preroll ends, the next preroll plays; when a midroll ends, the main content
        // resumes, so each cue point plays one midroll slot. Afterwards the current slot and the
        // user-pause flag are cleared.
        mSlotEndedListener = IEventListener { event ->
            if (event != null) {
                val customId =
                    event.data[mFwConstants.INFO_KEY_CUSTOM_ID()] as String
                val timePositionSlot = mFwContext?.getSlotByCustomId(customId)
                Log.d(
                    LOG_TAG,
                    "Completed playing slot: $customId  / type slot : ${timePositionSlot?.type}"
                )
                if (timePositionSlot != null && timePositionSlot.timePositionClass == mFwConstants.TIME_POSITION_CLASS_PREROLL()) {
                    playNextPreroll()
                } else if (timePositionSlot != null && timePositionSlot.timePositionClass == mFwConstants.TIME_POSITION_CLASS_MIDROLL()) {
                    resumeMainContent()
                }
                mCurrentTemporalSlot = null
                mIsPausedByUser = false
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_IS_STOP")
            }
        }
        // Each impression refreshes the ad instance and starts the countdown. Only the first
        // impression after a preload broadcasts whether playback began with a preroll.
        mAdImpressionListener = IEventListener { event ->
            if (event != null) {
                Log.d(LOG_TAG, "Ad Impression")
                updateAdInstance(event)
                if (mFirstRun) {
                    val customId =
                        event.data[mFwConstants.INFO_KEY_CUSTOM_ID()] as String
                    val timePositionSlot = mFwContext?.getSlotByCustomId(customId)
                    mBroadcaster.sendVideoPlayingStarted(
                        timePositionSlot != null && timePositionSlot.timePositionClass == mFwConstants.TIME_POSITION_CLASS_PREROLL()
                    )
                    mFirstRun = false
                }
            }
        }
        // Fetches the ad instance only if no impression has set it yet, e.g. when resuming after a
        // fresh register.
        mAdResumeListener = IEventListener { event ->
            if (event != null) {
                Log.d(LOG_TAG, "Resume slot")
                if (mAdInstance == null) {
                    updateAdInstance(event)
                }
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED")
            }
        }
        mBufferStartListener = IEventListener { event ->
            if (event != null) {
                Log.d(LOG_TAG, "Start buffering")
                mBroadcaster.sendPlayerBufferingStart()
            }
        }
        mBufferEndListener = IEventListener { event ->
            if (event != null) {
                Log.d(LOG_TAG, "End buffering")
                mBroadcaster.sendPlayerBufferingEnd()
            }
        }
    }

    /**
     * Stores the impression's ad instance, broadcasts its click-through URL and posts a countdown
     * tick.
     */
    private fun updateAdInstance(event: IEvent) {
        mAdInstance = event.data[mFwConstants.INFO_KEY_ADINSTANCE()] as AdInstance
        retrieveClickThroughUrl()
        mHandler.post(mCountDownRunnable)
    }

    /**
     * The site section uses csid with sfid as fallback, and the video asset uses caid and
     * mVideoDuration with afid as fallback. An optional preroll slot is placed at time position 0.
     * Midroll slots, when enabled and cue points exist, all use mStartMidrollTimes as their time
     * position; their custom ids are built from MIDROLL.value and the index. Configured key-values
     * are appended, and the completion listener is attached before the request is fired.
     */
    private fun submitRequest(timeout: Double) {
        val siteSectionConfig = SiteSectionConfiguration(
            mFwCsid,
            mFwConstants.ID_TYPE_CUSTOM()
        )
        siteSectionConfig.setFallbackId(mFwSfid)
        mFwAdRequestConfiguration.setSiteSectionConfiguration(siteSectionConfig)

        // Set the video asset configuration.
        val videoAssetConfig = VideoAssetConfiguration(
            mFwCaid, mFwConstants.ID_TYPE_CUSTOM(),
            mVideoDuration.toDouble(),
            mFwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT(),
            mFwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED()
        )
        videoAssetConfig.setFallbackId(mFwAfid)
        mFwAdRequestConfiguration.setVideoAssetConfiguration(videoAssetConfig)

        // Add preroll slot if configuration enables it
        if (mAttrs.isAdsPrerollEnabled) {
            val prerollSlot = TemporalSlotConfiguration(
                FreeWheelEnumTypeSlot.PREROLL.value,
                mFwConstants.ADUNIT_PREROLL(), 0
            )
            mFwAdRequestConfiguration.addSlotConfiguration(prerollSlot)
        }

        // add midroll
        if (mAttrs.isAdsMidrollEnabled && mCuePoints.isNotEmpty()) {
            fillStartPositionMidroll(mVideoDuration)
            for (i in 0 until getNumberMidrollToRequest(mVideoDuration)) {
                val midrollSlot = TemporalSlotConfiguration(
                    FreeWheelEnumTypeSlot.MIDROLL.value + i,
                    mFwConstants.ADUNIT_MIDROLL(), mStartMidrollTimes
                )
                mFwAdRequestConfiguration.addSlotConfiguration(midrollSlot)
            }
        }
        // Add additional key-value pairs to the ad request.
        mFwAdRequestConfiguration.keyValueConfigurations.addAll(mAttrs.freeWheelConfig.mKeyValueConfigurations)

        // Listen for completion of the ad manager request
        mFwContext?.addEventListener(
            mFwConstants.EVENT_REQUEST_COMPLETE(),
            mRequestCompletedListener
        )

        // Fire request to Ad Manager
        mFwContext?.submitRequestWithConfiguration(
            mFwAdRequestConfiguration,
            timeout
        )
    }

    /**
     * Rounds duration / 3600 up: 1800 gives 0 + 1 = 1, 3600 gives 1, and 5000 gives 1 + 1 = 2.
     */
    private fun getNumberMidrollToRequest(duration: Int): Int {
        val nbMidrollToRequest = max(duration / 3600, 0)
        return if (duration % 3600 != 0) {
            nbMidrollToRequest + 1
        } else nbMidrollToRequest
    }

    /**
     * A configured mMidrollCappingStart other than -1 is used as is. Otherwise the code takes 35%
     * of the duration, capped at 3600: 1800 gives 630, and 7200 gives ceil(1260.0) = 1260.
     */
    private fun fillStartPositionMidroll(duration: Int) {
        val midrollCappingStart = when {
            mAttrs.freeWheelConfig.mMidrollCappingStart != -1 -> mAttrs.freeWheelConfig.mMidrollCappingStart
            duration >= 3600 -> ceil(3600 * MIDROLL_PERCENT).toInt()
            else -> ceil(duration * MIDROLL_PERCENT).toInt()
        }
        mStartMidrollTimes = midrollCappingStart
    }

    /**
     * Set by launchAds and never cleared here.
     */
    private var mLaunchAds = false

    /**
     * A queue is cleared only when the context returns a list for it, and it is refilled only if
     * that ad type is enabled. The method then broadcasts the capping and either starts prerolls
     * or preloads the first midroll.
     */
    private fun handleAdManagerRequestComplete() {
        // Identify ad unit types
        val prerollAdSlots = mFwContext?.getSlotsByTimePositionClass(mFwConstants.TIME_POSITION_CLASS_PREROLL())
        if (prerollAdSlots != null) {
            mFwPrerollSlots.clear()
            if (mAttrs.isAdsPrerollEnabled) {
                mFwPrerollSlots.addAll(prerollAdSlots)
            }
        }
        val midrollAdSlots = mFwContext?.getSlotsByTimePositionClass(mFwConstants.TIME_POSITION_CLASS_MIDROLL())
        if (midrollAdSlots != null) {
            mFwMidrollSlots.clear()
            if (mAttrs.isAdsMidrollEnabled) {
                mFwMidrollSlots.addAll(midrollAdSlots)
            }
        }
        notifyCapping(true)
        if (mLaunchAds) {
            playPrerollAds()
        } else {
            preloadNextMidroll(mFwMidrollSlots.firstOrNull())
        }
    }

    /**
     * Uses the playhead of the current ad's slot when it is positive. Example: a total of 30.0 and
     * a playhead of 12.4 give a tail of 17.6, which broadcasts (12, 17) and returns 17. A zero
     * playhead or a non-positive tail yields 0.
     */
    private fun retrieveRemainingDuration(): Int {
        val headFs = if (mAdInstance != null && mAdInstance?.slot?.playheadTime!! > 0) mAdInstance?.slot?.playheadTime!!
            else 0.0
        val tail = mTotalDuration - headFs
        val remainingTime = if (tail.toInt() > 0 && headFs > 0) tail else 0.0
        Log.d(LOG_TAG, "headFW $headFs  $mTotalDuration /  $remainingTime ")
        mBroadcaster.sendVideoPositionUpdated(headFs.toInt(), remainingTime.toInt())
        return remainingTime.toInt()
    }

    /**
     * Broadcasts the first click callback URL of the current ad, or null when there is none.
     */
    private fun retrieveClickThroughUrl() {
        val cutUrl = mAdInstance?.getEventCallbackURLs(
            mFwConstants.EVENT_AD_CLICK(),
            mFwConstants.EVENT_TYPE_CLICK()
        )?.firstOrNull()
        cutUrl?.let { Log.d(LOG_TAG, "clickThroughUrl $it") }
        mBroadcaster.sendPlayerShowAdClickThrough(cutUrl)
    }

    /**
     * The slot-ended listener calls back here, so prerolls play one after another. An empty queue
     * resets the total, gives control back and preloads the first midroll.
     */
    fun playNextPreroll() {
        if (mFwPrerollSlots.isNotEmpty()) {
            val slot = mFwPrerollSlots.removeAt(0)
            Log.d(LOG_TAG, "Playing preroll slot: " + slot.customId)
            slot.play()
        } else {
            mTotalDuration = 0.0
            Log.d(LOG_TAG, "Starting main content.")
            releaseControl()
            preloadNextMidroll(mFwMidrollSlots.firstOrNull())
        }
    }

    interface PreloadCallback {
        fun onComplete(totalDuration: Double)
        fun onFailed()
    }

    /**
     * A null slot does nothing. The preloaded total is kept for playNextMidroll, and mFirstRun is
     * reset so the next impression broadcasts the playing-started event.
     */
    private fun preloadNextMidroll(nextSlot: ISlot?) {
        nextSlot?.let {
            preloadAds(listOf(it), object : PreloadCallback {
                override fun onComplete(totalDuration: Double) {
                    mTotalDurationMidroll = totalDuration
                }

                override fun onFailed() {
                }
            })
            mFirstRun = true
        }

    }

    /**
     * Plays the front midroll and at once preloads the next queued one so it is ready for the
     * following cue point.
     */
    private fun playNextMidroll() {
        if (mFwMidrollSlots.isNotEmpty()) {
            // The preloaded midroll total is used only when no total is set; playNextPreroll(),
            // resumeMainContent() and release() reset it to 0.0.
            if (mTotalDuration == 0.0) {
                mTotalDuration = mTotalDurationMidroll
            }
            val slot = mFwMidrollSlots.removeAt(0)
            Log.d(LOG_TAG, "Playing midroll slot: " + slot.customId)
            slot.play()
            preloadNextMidroll(mFwMidrollSlots.firstOrNull())
        } else {
            resumeMainContent()
        }
    }

    /**
     * Resets the watched counter and raises the threshold to the configured capping, or 3000 when
     * it is -1. The next midroll therefore needs that many counted positions from this point.
     */
    private fun resumeMainContent() {
        Log.d(LOG_TAG, "Resume main content.")
        mCounterViewingPlayback = 0
        mTotalDuration = 0.0
        mStartMidrollTimes =
            if (mAttrs.freeWheelConfig.mMidrollCapping != -1) {
                mAttrs.freeWheelConfig.mMidrollCapping
            } else {
                DEFAULT_CAPPING_VIDEO_DURATION
            }
        notifyCapping()
        releaseControl()
    }


    /**
     * Does nothing while a total is set. With an empty preroll queue, preloadAds reports failure
     * and control is released at once.
     */
    private fun playPrerollAds() {
        if (mTotalDuration == 0.0) {
            preloadAds(mFwPrerollSlots, object : PreloadCallback {
                override fun onFailed() {
                    releaseControl()
                }

                override fun onComplete(totalDuration: Double) {
                    if (totalDuration != 0.0) {
                        // A zero total from the preload keeps the current mTotalDuration.
                        mTotalDuration = totalDuration
                    }
                    mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_STARTED")
                    playNextPreroll()
                }
            })
        }
    }

    /**
     * An empty list reports failure right away. count and totalDuration are captured by the new
     * listener, which adds up each preloaded slot's duration and calls onComplete once count
     * reaches the list size. The listener detaches itself after handling an event.
     */
    private fun preloadAds(slots: List<ISlot>, callback: PreloadCallback) {
        if (slots.isEmpty()) {
            callback.onFailed()
            return
        }
        if (mSlotPreloadedListener != null) {
            mFwContext?.removeEventListener(
                mFwConstants.EVENT_SLOT_PRELOADED(),
                mSlotPreloadedListener
            )
        }
        var count = 0
        var totalDuration = 0.0
        mSlotPreloadedListener = IEventListener { event ->
            if (event != null) {
                val customId =
                    event.data[mFwConstants.INFO_KEY_CUSTOM_ID()] as String
                val slot = mFwContext?.getSlotByCustomId(customId)
                Log.d(
                    LOG_TAG, "Preloading slot:  " + customId + " / total " +
                            slot?.totalDuration + " "
                )
                totalDuration += slot?.totalDuration ?: 0.0
                count++
                if (count == slots.size) {
                    callback.onComplete(totalDuration)
                }
            }
            mFwContext?.removeEventListener(
                mFwConstants.EVENT_SLOT_PRELOADED(),
                mSlotPreloadedListener
            )
        }
        mFwContext?.addEventListener(mFwConstants.EVENT_SLOT_PRELOADED(), mSlotPreloadedListener)
        for (slot in slots) {
            // A slot without ad instances is not preloaded and reports onComplete at once with the
            // total gathered so far.
            if (slot.adInstances.isNotEmpty()) {
                slot.preload()
            } else {
                Log.d(LOG_TAG, "Preloading slot: slot adInstances empty")
                callback.onComplete(totalDuration)
            }
        }
    }

    private fun onPlayingMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_PLAYING())
    }

    private fun onStoppedMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_STOPPED())
    }

    private fun onPausedMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_PAUSED())
    }

    private fun onCompletedMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_COMPLETED())
    }

    /**
     * Player state changes are ignored.
     */
    override fun onPlayerStateChanged(playerState: FtvPlayerState?) {}

    /**
     * Detaches everything and pauses without marking it as a user pause, so onResume may autoplay.
     */
    fun onPause() {
        mFwContext?.setActivityState(mFwConstants.ACTIVITY_STATE_PAUSE())
        unregister()
        pause(false)
    }

    /**
     * Re-attaches, then autoplays only if the user did not pause and autoPlayOnResume is set.
     * Otherwise it pauses again and keeps the user flag as it was.
     */
    fun onResume() {
        mFwContext?.setActivityState(mFwConstants.ACTIVITY_STATE_RESUME())
        register()
        if (!mIsPausedByUser && mAttrs.autoPlayOnResume) {
            play()
        } else {
            pause(mIsPausedByUser)
        }
    }

    /**
     * Restarts the countdown, resumes the current slot if there is one, and clears the user-pause
     * flag.
     */
    override fun play() {
        mHandler.post(mCountDownRunnable)
        mCurrentTemporalSlot?.resume()
        mIsPausedByUser = false
    }

    override fun pause() {
        pause(true)
    }

    /**
     * manual records whether the pause came from the user; onResume uses it to decide whether to
     * autoplay.
     */
    fun pause(manual: Boolean) {
        mHandler.removeCallbacks(mCountDownRunnable)
        mCurrentTemporalSlot?.pause()
        mIsPausedByUser = manual
    }

    /**
     * Listeners are attached before the remote hands playback over, so slot events are not missed.
     */
    fun takeControl() {
        Log.d(LOG_TAG, "Take control")
        register()
        mRemote.takeControl()
    }

    /**
     * Detaches before the remote takes playback back, which also stops the countdown.
     */
    fun releaseControl() {
        Log.d(LOG_TAG, "Control released")
        unregister()
        mRemote.releaseControl()
    }

    /**
     * Opens the URL only while the weak reference still holds an activity.
     */
    private fun openClickThroughUrl(url: String) {
        if (mWeakActivity.get() != null) {
            Log.v(LOG_TAG, "openClickThroughUrl: $url")
            IntentUtil.openUrl(mWeakActivity.get() ?: throw NullPointerException(), url)
        }
    }


}
