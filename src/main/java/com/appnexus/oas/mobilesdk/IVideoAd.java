/*
 * Playback callbacks of a video ad for the app. XAdView forwards the end of an XVideoView's
 * playback to the listener set with setVideoAdListener, as onPrerollAdFinished.
 */
package com.appnexus.oas.mobilesdk;

import android.view.MotionEvent;

/**
 * Playback events of a video ad; times are in milliseconds.
 */
public interface IVideoAd {
	public void onVideoPlay();

	public void onVideoPause(long videoCurrentTime);

	public void onVideoResume(long videoCurrentTime);

	public void onVideoSkip(long videoCurrentTime);

	public void onMuteVideo();

	public void onUnMuteVideo();

	public void onQuartileFinish(int quartile);

	public void onVideoPlayerEnterFullScreenMode();

	public void onVideoPlayerExitFullScreenMode();

	public void onVideoPlayerRewind(long currentPosition, long newPosition);

	public void onVideoClick(MotionEvent motionEvent);

	/**
	 * Called when an XVideoView shown by XAdView completes playback.
	 */
	public void onPrerollAdFinished();
}
