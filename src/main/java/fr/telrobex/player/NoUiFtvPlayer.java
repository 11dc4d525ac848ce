/*
 * A video player view that inflates its own layout and builds the playback core, manager,
 * controller and analytics plugin around one broadcaster keyed by the player UUID. It then reacts
 * to that player's broadcasts. A control flag decides who owns the screen. giveControl hides the
 * video surface and subtitles and enables the ads UI, while controlReleased reverses this; media
 * states and positions are forwarded to the ads player. The host activity must call
 * onParentActivityResume and onParentActivityPause, which register or unregister receivers and
 * switch the volume stream, while attaching registers and detaching releases everything.
 * Subclasses may supply UI managers for the main and ads widget containers; by default none are
 * created.
 */
package fr.telrobex.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.FtvPlayerCore;
import fr.telrobex.player.core.broadcast.FlagedBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.control.FtvPlayerController;
import fr.telrobex.player.core.control.FtvRemoteInterface;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.state.ActivityState;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.state.MediaState;
import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.freewheel.FreeWheelConfig;
import fr.telrobex.player.freewheel.FreeWheelManager;
import fr.telrobex.player.freewheel.IFtvAdsPlayer;
import fr.telrobex.player.manager.FtvPlayerManager;
import fr.telrobex.player.tracking.local.CrashLoggerReceiver;
import fr.telrobex.player.tracking.local.TrickModeReceiver;
import fr.telrobex.player.tracking.npaw.NiceFtvPlugin;
import fr.telrobex.player.ui.IFtvUiManager;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.layout.AutoOverlayLayout;
import fr.telrobex.player.ui.utils.CaptionUtils;
import fr.telrobex.player.util.ContextUtil;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.logger.Log;

import java.util.List;

/**
 * Listens for video size changes so the inner aspect ratio layout follows the shape of the decoded
 * frames.
 */
public class NoUiFtvPlayer extends AutoOverlayLayout implements FtvPlayerCore.VideoSizeChangeListener {

    private static final String LOG_TAG = NoUiFtvPlayer.class.getSimpleName();

    /**
     * Configuration read from XML and changed by the setters. It is null when the view is built in
     * edit mode, in which case init never runs and every other field stays null.
     */
    private final FtvPlayerAttrs attributes;

    private FtvPlayerBroadcaster mBroadcaster;
    private FtvPlayerController mPlayerController;
    private FtvPlayerManager mPlayerManager;
    private IFtvAdsPlayer mAdsPlayer;

    protected IFtvUiManager mUiManager;
    private IFtvUiManager mAdsUiManager;

    private SurfaceRenderer mPlayerSurface;
    /**
     * True while the main content player owns the screen and controls, false from giveControl
     * until controlReleased while an ad has them. play and pause route to the ads player when it
     * is false.
     */
    private boolean mHasControl;
    /**
     * Set between onParentActivityPause and onParentActivityResume so that controlReleased does
     * not resume playback while the activity is in the background.
     */
    private boolean mIsActivityPaused;

    private ComponentBroadcastReceiver mBroadcastReceiver;
    private CrashLoggerReceiver mCrashLoggerReceiver;
    private TrickModeReceiver mTrickModeReceiver;
    private HeadSetBroadcastReceiver mHeadSetReceiver;

    private ImageView mBackgroundImageView;
    private FrameLayout mConsoleFrameLayout;
    private FrameLayout mPlayerFrameLayout;
    private FrameLayout mWidgetsFrameLayout;
    private FrameLayout mAdsWidgetsFrameLayout;
    private AspectRatioFrameLayout mRatioFrameLayout;
    private AspectRatioFrameLayout mRootRatioFrameLayout;
    private SubtitleView mSubtitleView;

    private NiceFtvPlugin mNicePlugin;

    /**
     * Pushes cues from the player manager into the subtitle view. It is registered in init after
     * the view has been inflated, and cues arriving with no subtitle view are dropped.
     */
    private final FtvPlayerManager.CaptionListener mOnCaptionListener = new FtvPlayerManager.CaptionListener() {
        @Override
        public void onCuesUpdated(List<Cue> cues) {
            if (mSubtitleView != null) {
                mSubtitleView.setCues(cues);
            }
        }
    };

    public NoUiFtvPlayer(Context context) {
        super(context);

        // A layout preview has no player to build, so the view stays bare with null attributes.
        if (isInEditMode()) {
            attributes = null;
            return;
        }

        attributes = new FtvPlayerAttrs(context, null);
        init();
    }

    public NoUiFtvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            attributes = null;
            return;
        }

        attributes = new FtvPlayerAttrs(context, attrs);
        init();
    }

    public NoUiFtvPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            attributes = null;
            return;
        }

        attributes = new FtvPlayerAttrs(context, attrs);
        init();
    }

    public NoUiFtvPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        attributes = new FtvPlayerAttrs(context, attrs);
        init();
    }

    //region Public methods
    //region Getter

    @Override
    public final FtvPlayerAttrs getAttributes() {
        return attributes;
    }

    /**
     * Tears down in order: the player manager, then the ads player and its UI, then every receiver
     * through a full unregister, and finally the analytics stop. It also runs automatically from
     * onDetachedFromWindow.
     */
    public final void release() {
        mPlayerManager.release();
        releaseAdsPlayer();
        unregister(true);
        mNicePlugin.fireStop();
    }

    public void setVideo(FtvVideo ftvVideo) {
        // reinit stops analytics, hands control back from any running ad and drops the previous
        // ads player. The new-video broadcast and the manager's setVideo then start from that
        // reset state.
        reinit();
        mBroadcaster.sendNewVideoSet(ftvVideo);
        mPlayerManager.setVideo(ftvVideo);
    }

    public long getCurrentPosition() {
        // Position in seconds, as reported by the manager.
        return mPlayerManager.getCurrentPositionSec();
    }

    public boolean isFullscreen() {
        // When fullscreen switching is disabled the view counts as always fullscreen; otherwise
        // the answer follows the current display mode.
        return !attributes.fullscreenInOutEnabled || isDisplayModeFullscreen();
    }

    //endregion

    //region Setter

    public final void setEStatLevel5(String eStatLevel5) {
        // This setter and most below only write into attributes, so they affect only code that
        // reads attributes afterwards. setUseTextureView is the exception and rebuilds the
        // rendering view at once.
        attributes.eStatLevel5 = eStatLevel5;
    }

    public final void setUseTextureView(boolean useTextureView) {
        // The renderer keeps exactly one of the two views, with the other set to null. The inner
        // ratio layout is then emptied and given the new view. Because init calls this,
        // mPlayerSurface and mRatioFrameLayout must already exist.
        attributes.useTextureView = useTextureView;
        if (attributes.useTextureView) {
            mPlayerSurface.setTextureView(new TextureView(getContext()));
            mPlayerSurface.setSurfaceView(null);
        } else {
            mPlayerSurface.setSurfaceView(new SurfaceView(getContext()));
            mPlayerSurface.setTextureView(null);
        }
        mRatioFrameLayout.removeAllViews();
        mRatioFrameLayout.addView(attributes.useTextureView ? mPlayerSurface.getTextureView() : mPlayerSurface.getSurfaceView());
    }

    public final void setAutoStart(boolean autoStart) {
        attributes.autoStart = autoStart;
    }

    public final void setStartPositionSec(int startPositionSec) {
        attributes.startPositionSec = startPositionSec;
    }

    public final void setAds(int ads) {
        attributes.ads = ads;
    }

    public final void setFreeWheelConfig(FreeWheelConfig freeWheelConfig) {
        attributes.freeWheelConfig = freeWheelConfig;
    }

    public final void setDefaultRatio(FtvPlayerAttrs.Ratio defaultRatio) {
        attributes.defaultRatio = defaultRatio;
    }

    public final void setResizeMode(@AspectRatioFrameLayout.ResizeMode int ratioResizeMode) {
        attributes.ratioResizeMode = ratioResizeMode;
    }

    public final void setDefaultLaunchImage(Drawable defaultLaunchImage) {
        attributes.defaultLaunchImage = defaultLaunchImage;
    }

    public final void setDefaultLaunchImageUrl(String defaultLaunchImageUrl) {
        attributes.defaultLaunchImageUrl = defaultLaunchImageUrl;
    }

    public final void setAutoPlayOnResume(boolean autoPlayOnResume) {
        attributes.autoPlayOnResume = autoPlayOnResume;
    }

    //endregion

    //region Control

    public void play() {
        // While an ad holds control, play goes to the ads player; if there is none, nothing
        // happens.
        if (mHasControl) {
            mPlayerController.play();
        } else if (mAdsPlayer != null) {
            mAdsPlayer.play();
        }
    }

    public void stop() {
        // Stopping during an ad first restores the main player's views and control, then stops the
        // main content.
        if (!mHasControl) {
            controlReleased(false);
        }
        mPlayerController.stop();
    }

    public void pause() {
        if (mHasControl) {
            mPlayerController.pause();
        } else if (mAdsPlayer != null) {
            mAdsPlayer.pause();
        }
    }

    public void rePlay() {
        mPlayerController.rePlay();
    }

    public void setFullScreen(boolean fullScreen) {
        goFullscreenMode(fullScreen);
    }

    public void startSeeking(int pPosition) {
        mPlayerController.startSeeking(pPosition);
    }

    public void stopSeeking(int pPosition) {
        mPlayerController.stopSeeking(pPosition);
    }

    public void seekTo(int pPosition) {
        mPlayerController.seekTo(pPosition);
    }

    public void selectSubtitlesTrack(TrackFormat trackFormat) {
        // Track selection is ignored unless accessibility is enabled in the global configuration;
        // the same check guards audio selection below.
        if (FtvPlayerConfiguration.getInstance().isAccessibilityEnabled()) {
            mPlayerController.selectSubtitlesTrack(trackFormat);
        }
    }

    public void selectAudioTrack(TrackFormat trackFormat) {
        if (FtvPlayerConfiguration.getInstance().isAccessibilityEnabled()) {
            mPlayerController.selectAudioTrack(trackFormat);
        }
    }

    //endregion

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key releases are forwarded to the trick-mode receiver. Every event still goes
        // through normal dispatch, and that result is returned.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            mTrickModeReceiver.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean onBackPressed() {
        // The UI manager gets the first chance to consume back. Otherwise, when fullscreen
        // switching is allowed and the view is fullscreen, back leaves fullscreen. Returning false
        // lets the host handle back itself.
        if (mUiManager != null && mUiManager.onBackPressed()) {
            return true;
        } else if (attributes.fullscreenInOutEnabled && isDisplayModeFullscreen()) {
            goFullscreenMode(false);
            return true;
        }
        return false;
    }

    //endregion

    protected void inflateComponentView() {
        // Initialization
        final View playerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ftv_player, this, false);
        // The inflated root is itself the aspect ratio layout
        mRootRatioFrameLayout = (AspectRatioFrameLayout) playerView;
        // The outer ratio layout starts with the configured ratio and resize mode.
        // onDisplayHasChanged later replaces the resize mode while fullscreen.
        mRootRatioFrameLayout.setAspectRatio(attributes.defaultRatio.ratio);
        mRootRatioFrameLayout.setResizeMode(attributes.ratioResizeMode);
        // The containers are found by id in the inflated tree. The rendering view goes into the
        // ratio frame, the UI managers use the widget frames, and the console frame is handed to
        // the trick-mode receiver.
        mPlayerFrameLayout = playerView.findViewById(R.id.ftv_player_video_frame_layout);
        mRatioFrameLayout = playerView.findViewById(R.id.ftv_player_aspect_ratio_frame_layout);
        mSubtitleView = playerView.findViewById(R.id.ftv_player_subtitle_layout);
        mWidgetsFrameLayout = playerView.findViewById(R.id.ftv_player_widgets_frame_layout);
        mAdsWidgetsFrameLayout = playerView.findViewById(R.id.ftv_ads_widgets_frame_layout);
        mConsoleFrameLayout = playerView.findViewById(R.id.ftv_player_console_frame_layout);
        mBackgroundImageView = playerView.findViewById(R.id.ftv_player_background_image_view);
        // The layout was inflated with attachToRoot false and is added here, so it is attached
        // exactly once.
        addView(playerView);
    }

    //region Init
    private void init() {
        // Order matters here. Views must exist before setUseTextureView and the trick-mode
        // receiver that take them. The broadcaster, renderer and plugin must exist before the core
        // and manager that receive them. The manager must exist before the caption listener and
        // the initial state broadcast.
        inflateComponentView();
        // Get custom broadcaster
        mBroadcaster = FtvPlayerBroadcaster.getInstance(getContext().getApplicationContext(), attributes.playerUUID);

        // Init surface view for video rendering
        mPlayerSurface = new SurfaceRenderer();
        setUseTextureView(attributes.useTextureView);
        mNicePlugin = new NiceFtvPlugin(getContext().getApplicationContext(), attributes.playerUUID, NiceFtvPlugin.Companion.getOption(getContext().getApplicationContext()));

        // The core shares the surface renderer configured just above, so video is drawn into
        // whichever view it currently holds. This view listens for the core's size changes to
        // adjust the ratio.
        FtvPlayerCore playerCore = new FtvPlayerCore.Builder().getPlayerCore(getContext().getApplicationContext(), attributes, mBroadcaster, mPlayerSurface, mNicePlugin);
        playerCore.addVideoSizeChangeListener(this);

        // Init player manager
        mPlayerManager = new FtvPlayerManager(getContext().getApplicationContext(), attributes, mBroadcaster, playerCore, mNicePlugin);

        // Init player controller
        mPlayerController = new FtvPlayerController(getContext().getApplicationContext(), attributes.playerUUID);

        // Init broadcast receivers
        mBroadcastReceiver = new ComponentBroadcastReceiver(getContext().getApplicationContext(), attributes.playerUUID);
        // The trick-mode receiver also receives key releases from dispatchKeyEvent.
        mTrickModeReceiver = new TrickModeReceiver(getContext().getApplicationContext(), mConsoleFrameLayout, attributes);
        mHeadSetReceiver = new HeadSetBroadcastReceiver(getContext().getApplicationContext());

        // Init custom UI if needed
        initUiManager(mWidgetsFrameLayout);

        // Config subtitles view if needed
        CaptionUtils.configureSubtitleView(getContext().getApplicationContext(), mSubtitleView);

        // Connects the manager's caption output to the subtitle view configured just above.
        mPlayerManager.addOnCaptionListener(mOnCaptionListener);

        // Register broadcast receivers
        register();

        // Send player initialized state
        mBroadcaster.sendPlayerStateInitialized(mPlayerManager.getState());

        // Focusable so key events reach dispatchKeyEvent and, through it, the trick-mode receiver.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Set last, so the register call above ran with mHasControl still false. That call
        // registered only the broadcast and trick-mode receivers and analytics, not the headset
        // receiver, UI manager, player manager or controller. Those are registered later, when
        // onAttachedToWindow calls register with control held.
        mHasControl = true;
    }

    private void reinit() {
        // Analytics stop fires first. If an ad had control it is handed back with fromAds false,
        // then the manager resets and the ads player and its UI are discarded.
        mNicePlugin.fireStop();
        if (!mHasControl) {
            controlReleased(false);
        }
        mPlayerManager.reinit();
        releaseAdsPlayer();
    }

    private void initUiManager(ViewGroup container) {
        // Any previous UI manager is released before the subclass hook builds a new one. A null
        // result leaves the view without custom UI.
        if (mUiManager != null) {
            mUiManager.release();
        }
        mUiManager = instantiateUiManager(container);
        if (mUiManager != null) {
            mUiManager.init(attributes);
            mUiManager.register(mDisplayMode);
        }
    }

    private void initAdsUiManager(ViewGroup container) {
        // Same pattern as the main UI, but the ads UI starts disabled; giveControl enables it when
        // an ad takes over.
        if (mAdsUiManager != null) {
            mAdsUiManager.release();
        }
        mAdsUiManager = instantiateAdsUiManager(container);
        if (mAdsUiManager != null) {
            mAdsUiManager.init(attributes);
            mAdsUiManager.register(mDisplayMode);
            mAdsUiManager.disable();
        }
    }

    //endregion

    public void setOnCrashLoggerListener(CrashLoggerReceiver.OnCrashLoggerListener onCrashLoggerListener) {
        // A null listener is ignored and keeps any existing crash receiver. A new listener
        // replaces the old receiver, unregistering it first if it was registered.
        if (onCrashLoggerListener != null) {
            if (mCrashLoggerReceiver != null && mCrashLoggerReceiver.isRegister()) {
                mCrashLoggerReceiver.unregister();
            }
            mCrashLoggerReceiver = new CrashLoggerReceiver(getContext().getApplicationContext(), attributes.playerUUID, onCrashLoggerListener);
            mCrashLoggerReceiver.register();
        }
    }

    public final void onParentActivityResume() {
        // The paused flag is cleared first so later controlReleased calls resume normally. The
        // resume passes mHasControl as withAd and false as willPlayMedia. It then notifies the ads
        // player and reapplies the subtitle configuration.
        mIsActivityPaused = false;
        resumeFromBackground(mHasControl, false);
        if (mAdsPlayer != null) {
            mAdsPlayer.onParentActivityStateChanged(ActivityState.RESUMED);
        }
        CaptionUtils.configureSubtitleView(getContext().getApplicationContext(), mSubtitleView);
    }

    public final void onParentActivityPause() {
        // The ads player hears about the pause before the full unregister; the paused flag is set
        // only afterwards.
        if (mAdsPlayer != null) {
            mAdsPlayer.onParentActivityStateChanged(ActivityState.PAUSED);
        }
        goToBackground(true);
        mIsActivityPaused = true;
    }

    //region Implements FtvPlayerCore.VideoSizeChangeListener
    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Log.d(getClass().getSimpleName(), "onVideoSizeChanged: " + width + "x" + height + " ratio " + pixelWidthHeightRatio);
        // The ratio is display width over height, so 1440x1080 with a pixel ratio of 1.333 gives
        // 1920/1080, about 1.78. A zero height falls back to 1 instead of dividing by zero.
        // Without a ratio layout, nothing is set.
        final Float ratio = (mRatioFrameLayout != null) ? ((height == 0) ? 1f : (width * pixelWidthHeightRatio) / height) : null;
        if (ratio != null) {
            mRatioFrameLayout.setAspectRatio(ratio);
        }
    }
    //endregion

    //region AutoOverlayLayout
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers each time the view is attached; receivers that report isRegister are skipped
        // if already registered.
        if (!isInEditMode()) {
            register();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching releases the whole player, not only its receivers.
        if (!isInEditMode()) {
            release();
        }
        super.onDetachedFromWindow();
    }

    protected void goFullscreenMode(boolean isFullscreen) {
        Log.v(LOG_TAG, "goFullscreenMode: " + isFullscreen);
        // Nothing happens when the view is already in the requested mode. Otherwise the component
        // moves into the overlay or back inside its parent.
        if (isFullscreen) {
            if (!isDisplayModeFullscreen()) {
                displayComponentInOverlay();
            }
        } else {
            if (isDisplayModeFullscreen()) {
                displayComponentInside();
            }
        }
    }

    @Override
    protected void onDisplayHasChanged(DisplayMode displayMode) {
        // Apply fill on Fullscreen
        mRootRatioFrameLayout.setResizeMode((DisplayMode.Fullscreen == displayMode)
                ? AspectRatioFrameLayout.RESIZE_MODE_FILL : attributes.ratioResizeMode);
        mBroadcaster.sendPlayerOnDisplayModeChange(displayMode);
    }

    //endregion

    //region AutoOverlayMode
    private Activity getActivity() {
        return ContextUtil.getActivity(getContext());
    }

    /**
     * Receivers that track isRegister are registered at most once here. The headset receiver, UI
     * manager, player manager and controller are registered only while the main player has
     * control. During an ad, only the ads UI manager is registered in their place.
     */
    private void register() {
        // Receive broadcast of control event and player state
        if (mBroadcastReceiver != null && !mBroadcastReceiver.isRegister()) {
            mBroadcastReceiver.register();
        }
        // Receive key events for trick mode
        if (mTrickModeReceiver != null && !mTrickModeReceiver.isRegister()) {
            mTrickModeReceiver.register();
        }
        // Receive crash infos for logging
        if (mCrashLoggerReceiver != null && !mCrashLoggerReceiver.isRegister()) {
            mCrashLoggerReceiver.register();
        }
        if (mHasControl) {
            // Receive headset state
            if (mHeadSetReceiver != null) {
                mHeadSetReceiver.register();
            }
            if (mUiManager != null) {
                mUiManager.register(mDisplayMode);
            }
            if (mPlayerManager != null) {
                mPlayerManager.register();
            }
            if (mPlayerController != null) {
                mPlayerController.enable();
            }
        } else if (mAdsUiManager != null) {
            mAdsUiManager.register(mDisplayMode);
        }

        if (mNicePlugin != null) {
            mNicePlugin.register();
        }
    }

    private void unregister(boolean full) {
        // A full unregister also drops the broadcast, trick-mode and crash receivers, the ads UI
        // and analytics. The partial form, used when an ad takes over, removes only the
        // main-player parts, so ad-related broadcasts keep arriving.
        if (full) {
            if (mBroadcastReceiver != null && mBroadcastReceiver.isRegister()) {
                mBroadcastReceiver.unregister();
            }
            if (mTrickModeReceiver != null && mTrickModeReceiver.isRegister()) {
                mTrickModeReceiver.unregister();
            }
            if (mCrashLoggerReceiver != null && mCrashLoggerReceiver.isRegister()) {
                mCrashLoggerReceiver.unregister();
            }
            if (mAdsUiManager != null) {
                mAdsUiManager.unregister();
            }
            if (mNicePlugin != null) {
                mNicePlugin.unregister();
            }
        }
        if (mHeadSetReceiver != null) {
            mHeadSetReceiver.unregister();
        }
        if (mUiManager != null) {
            mUiManager.unregister();
        }
        if (mPlayerManager != null) {
            mPlayerManager.unregister();
        }
        if (mPlayerController != null) {
            mPlayerController.disable();
        }
    }

    //endregion

    private void giveControl() {
        // This is a partial background: the manager is told it is paused with full false, and only
        // main-player parts are unregistered. The view then hides whichever rendering view exists
        // and the subtitles, and switches from the main UI to the ads UI.
        goToBackground(false);
        mHasControl = false;
        if (mPlayerSurface.getSurfaceView() != null) {
            mPlayerSurface.getSurfaceView().setVisibility(View.GONE);
        } else if (mPlayerSurface.getTextureView() != null) {
            mPlayerSurface.getTextureView().setVisibility(View.GONE);
        }
        mSubtitleView.setVisibility(View.GONE);
        if (mAdsUiManager != null) {
            mAdsUiManager.enable();
        }
        if (mUiManager != null) {
            mUiManager.disable();
        }
    }

    private void controlReleased(boolean fromAds) {
        // Reverses giveControl by restoring control, showing the rendering view and subtitles, and
        // swapping the UI back.
        mHasControl = true;
        if (mPlayerSurface.getSurfaceView() != null) {
            mPlayerSurface.getSurfaceView().setVisibility(View.VISIBLE);
        } else if (mPlayerSurface.getTextureView() != null) {
            mPlayerSurface.getTextureView().setVisibility(View.VISIBLE);
        }
        mSubtitleView.setVisibility(View.VISIBLE);
        if (mAdsUiManager != null) {
            mAdsUiManager.disable();
        }
        if (mUiManager != null) {
            mUiManager.enable();
        }
        // No need to resume the player if it paused when the app went to background
        if (!mIsActivityPaused) {
            // fromAds tells the manager whether playback is returning from an ad. Passing true for
            // willPlayMedia skips hiding the system UI.
            resumeFromBackground(fromAds, true);
        }
    }

    private void goToBackground(boolean full) {
        // While in the background, volume keys go back to the default stream.
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        mPlayerManager.onPlayerPaused(full);
        unregister(full);
    }

    private void resumeFromBackground(boolean withAd, boolean willPlayMedia) {
        // While the player is active, volume keys control the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        register();
        // System UI is hidden only on a resume that does not start playback, and only when
        // fullscreen.
        if (!willPlayMedia && isFullscreen()) {
            hideSystemUi();
        }
        mPlayerManager.onPlayerResumed(withAd, willPlayMedia);
    }

    private void initAdsPlayer() {
        // Each call builds a new ads manager; its UI is built afterwards in the ads widgets frame.
        mAdsPlayer = new FreeWheelManager();
        // The remote interface is how the ads player moves control: takeControl maps to
        // giveControl and releaseControl to controlReleased with fromAds true. Cue points come
        // from the current video's info when both exist, otherwise null.
        mAdsPlayer.initAds(attributes, mPlayerFrameLayout, new FtvRemoteInterface() {
            @Override
            public void takeControl() {
                giveControl();
            }

            @Override
            public void releaseControl() {
                controlReleased(true);
            }

            @Override
            public void onError(String pMessage) {
                Log.d(LOG_TAG, "AdsPlayer error: " + pMessage);
            }
        }, (mPlayerManager.getVideo() != null && mPlayerManager.getVideo().getInfoOeuvre() != null) ? mPlayerManager.getVideo().getInfoOeuvre().getCuePoints() : null, mNicePlugin);
        initAdsUiManager(mAdsWidgetsFrameLayout);
    }

    private void releaseAdsPlayer() {
        // Both references are nulled, so a repeated call does nothing more and the next ad cycle
        // must go through initAdsPlayer.
        if (mAdsPlayer != null) {
            Log.d(LOG_TAG, "releaseAdsPlayer");
            mAdsPlayer.release();
            mAdsPlayer = null;
        }
        if (mAdsUiManager != null) {
            mAdsUiManager.release();
            mAdsUiManager = null;
        }
    }

    private void launchAdsPlayer() {
        Log.d(LOG_TAG, "launchAdsPlayer");
        // The ads player is created lazily if no plan broadcast has built one. Control is taken
        // from the main player before ads are launched.
        if (mAdsPlayer == null) {
            initAdsPlayer();
        }
        giveControl();
        mAdsPlayer.launchAds();
    }

    //region Abstract
    protected IFtvUiManager instantiateAdsUiManager(ViewGroup container) { return null; }

    /**
     * Both hooks return null here; subclasses override them to supply widget managers for the main
     * and ads containers.
     */
    protected IFtvUiManager instantiateUiManager(ViewGroup container) { return null; }

    //endregion

    //region Inner class
    private class ComponentBroadcastReceiver extends FtvPlayerBroadcastReceiver {

        /**
         * Handles this player's control, state, media and ad broadcasts, identified by the player
         * UUID given to the base receiver.
         */
        ComponentBroadcastReceiver(Context context, String playerUUID) {
            super(context, playerUUID);
        }

        @Override
        public String[] getActionFilter() {
            // The switch in onPlayerReceive has a case for each of these actions.
            return new String[] {
                    "fr.telrobex.player.ACTION_CONTROL_EVENT",
                    "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                    "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED",
                    "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
                    "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                    "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                    "fr.telrobex.player.ACTION_PLAYER_ON_ERROR",
                    "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL",
                    "fr.telrobex.player.ACTION_AD_PREROLL_PLAY_CALL",
            };
        }

        @Override
        public void onPlayerReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL":
                    // A new ad plan always replaces any previous ads player and its UI. requestAds
                    // is called here only when preroll is not enabled.
                    releaseAdsPlayer();
                    initAdsPlayer();
                    mAdsPlayer.onAdsRetrieved(intent);
                    if (!attributes.isAdsPrerollEnabled()) {
                        mAdsPlayer.requestAds();
                    }
                    break;
                case "fr.telrobex.player.ACTION_AD_PREROLL_PLAY_CALL":
                    launchAdsPlayer();
                    break;
                case "fr.telrobex.player.ACTION_CONTROL_EVENT":
                    onReceiveControllEvent(intent);
                    break;
                case "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED":
                    onStateChangedEvent((FtvPlayerState) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE"));
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED":
                    int posSec = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
                    // Position updates and media state changes reach the ads player only when one
                    // exists; both started and resumed map to PLAYING. A missing position extra
                    // gives 0.
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaPositionUpdated(posSec);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.COMPLETED);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.PLAYING);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.PLAYING);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.PAUSED);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_IS_STOP":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.STOPPED);
                    }
                    break;
                case "fr.telrobex.player.ACTION_PLAYER_ON_ERROR":
                    // On a player error, control returns to the main player before the ads player
                    // is discarded.
                    controlReleased(false);
                    releaseAdsPlayer();
                    break;
            }
        }

        private void onStateChangedEvent(FtvPlayerState playerState) {
            // The configured background shows only when not playing and a background exists;
            // otherwise the background is plain black.
            if (!playerState.isPlaying() && FtvPlayerConfiguration.getInstance().getPlayerBackground() != null) {
                mBackgroundImageView.setImageDrawable(FtvPlayerConfiguration.getInstance().getPlayerBackground());
            } else {
                mBackgroundImageView.setImageDrawable(new ColorDrawable(Color.BLACK));
            }
            if (playerState.isPlaying()) {
                // The wake lock is acquired while playing and released in every other state.
                DeviceUtil.acquirePowerWakeLock(getActivity());
            } else {
                DeviceUtil.releasePowerWakeLock(getActivity());
            }
            if (mAdsPlayer != null) {
                mAdsPlayer.onPlayerStateChanged(playerState);
            }
        }

        private void onReceiveControllEvent(Intent intent) {
            // 4: go fullscreen, 5: exit fullscreen
            switch (intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1)) {
                case 4:
                    // Ignored unless fullscreen switching is enabled. Other keys, including the
                    // default -1 for a missing extra, do nothing.
                    if (attributes.fullscreenInOutEnabled) {
                        goFullscreenMode(true);
                    }
                    break;
                case 5:
                    if (attributes.fullscreenInOutEnabled) {
                        goFullscreenMode(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class HeadSetBroadcastReceiver extends FlagedBroadcastReceiver {

        /**
         * Reacts to headset plug broadcasts by pausing on-demand content or stopping live content
         * when the headset is removed.
         */
        HeadSetBroadcastReceiver(Context context) {
            super(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registration reports the current state, not a
            // change, so it is skipped.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // State 0 means unplugged; other values and the -1 default are ignored. Nothing
            // happens when the player is not playing or no video is set.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    if (mPlayerManager.getState().isPlaying()) {
                        FtvVideo ftvVideo = mPlayerManager.getVideo();
                        if (ftvVideo != null) {
                            if (ftvVideo.isLive()) {
                                mPlayerController.stop();
                            } else {
                                mPlayerController.pause();
                            }
                        }
                    }
                    break;
            }
        }

        public void register() {
            // Registers through the base receiver with a filter for headset plug events only.
            register(new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    //endregion
}
