/*
 * Holds at most one custom view at a time. onShowCustomView hides the normal layout, fills
 * videoView with the page's view and notifies the callback. onHideCustomView reverses those steps,
 * then releases the platform callback. The hosting screen calls onBackPressed first, so a back
 * press leaves fullscreen before it is handled in any other way.
 */
package fr.telrobex.regionsoutremer.ui.video;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Lets a web view's video go fullscreen: the page's custom view is shown in videoView in place of
 * nonVideoView, and the callback is told when the video enters and leaves fullscreen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Called with true after the video view is shown, and with false after it is removed.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoView;
    private final ViewGroup videoView;
    /**
     * Non-null exactly while a video is fullscreen; isVideoFullscreen and onBackPressed test only
     * this field.
     */
    private View customView;
    /**
     * Kept so the web view can be told when the custom view goes away; it is nulled after that
     * call, so the web view is told only once.
     */
    private CustomViewCallback customViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoView) {
        this.nonVideoView = nonVideoView;
        this.videoView = videoView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    public boolean isVideoFullscreen() {
        return customView != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while a view is already shown is refused at once: the new callback is
        // told its view is hidden, and the current view stays.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        // INVISIBLE rather than GONE keeps the normal layout's size, so nothing behind the video
        // reflows.
        nonVideoView.setVisibility(View.INVISIBLE);
        videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // With nothing shown, a stray call or a back press changes nothing.
        if (customView == null) {
            return;
        }
        videoView.removeView(customView);
        videoView.setVisibility(View.INVISIBLE);
        nonVideoView.setVisibility(View.VISIBLE);
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    /** Leaves fullscreen if a video is in it; true if it was. */
    public boolean onBackPressed() {
        if (customView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
