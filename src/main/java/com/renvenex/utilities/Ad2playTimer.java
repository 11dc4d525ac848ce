/*
 * Polls an Ad2playVideoView's position every 500 ms on an Android Handler and reports five
 * playback marks to an OnPlayingTimerListener. start() posts a Runnable that reposts itself. Each
 * pass reads duration and position and derives quarter, half, three-quarter, 90% and 99% marks. A
 * mark fires when the sampled position first moves past the point 500 ms before it. lastTime_
 * keeps the previous sample between passes, so a mark fires only on the crossing pass, and the
 * final mark also stops polling.
 */
package com.renvenex.utilities;

import android.os.Handler;

import com.renvenex.player.Ad2playVideoView;

public class Ad2playTimer {

	private Object _media = null;
	private Boolean isTracking = false;
	/**
	 * Starts at Integer.MIN_VALUE so the first sample can fire any mark it is already past; it is
	 * kept across stop() and start().
	 */
	private int lastTime_ = Integer.MIN_VALUE;

	private OnPlayingTimerListener timerListener_;

	/**
	 * new Handler() binds to the Looper of the constructing thread, so the timer must be created
	 * on a thread with a Looper, and every check runs on that thread.
	 */
	private Handler handle_ = new Handler();

	private Runnable runTracking_ = new Runnable() {
		@Override
		public void run() {
			// Reposting before the check lets stop(), when called inside checkVideoCurrentTime,
			// remove this just-posted run and end the loop.
			handle_.postDelayed(this, 500);
			checkVideoCurrentTime();
		}
	};

	public Ad2playTimer(Ad2playVideoView videoView_) {
		_media = videoView_;
	}

	private void checkVideoCurrentTime() {

		int currentTime_ = 0;
		int firstQuartileTime_ = Integer.MAX_VALUE;
		int midPointTime_ = Integer.MAX_VALUE;
		int thirdQuartileTime_ = Integer.MAX_VALUE;
		int almostCompleteTime_ = Integer.MAX_VALUE;
		int closeTime_ = Integer.MAX_VALUE;

		Class<?> type = _media.getClass();
		Ad2playVideoView ad2playVideoView_ = null;

		int duration = 0;

		if (type == Ad2playVideoView.class) {
			ad2playVideoView_ = (Ad2playVideoView) _media;
			duration = ad2playVideoView_.getDuration();
			currentTime_ = ad2playVideoView_.getCurrentPosition();
		}

		// Example: a duration of 10000 ms gives marks at 2500, 5000, 7500, 9000 and 9900, so the
		// windows open at 2000, 4500, 7000, 8500 and 9400; with no duration the marks stay near
		// Integer.MAX_VALUE and out of reach.
		if (duration > 0) {
			firstQuartileTime_ = (duration / 4);
			midPointTime_ = (duration / 2);
			thirdQuartileTime_ = (duration / 4) * 3;
			almostCompleteTime_ = ((duration / 10) * 9);
			closeTime_ = (int) (((duration / 10) * 9.9));
		}

		// A paused sample returns before lastTime_ is updated, so the next crossing is judged
		// against the last playing sample.
		if (ad2playVideoView_ != null && !ad2playVideoView_.isPlaying()) {
			return;
		}

		// A milestone fires on the pass whose sample first moves past the start of its 500 ms
		// window, however long the gap since the previous sample.
		if (currentTime_ > (firstQuartileTime_ - 500) && lastTime_ <= (firstQuartileTime_ - 500)) {
			timerListener_.onFirstQuartilePosition(this);
		}

		if (currentTime_ > (midPointTime_ - 500) && lastTime_ <= (midPointTime_ - 500)) {
			timerListener_.onMidPointPosition(this);
		}

		if (currentTime_ > (thirdQuartileTime_ - 500) && lastTime_ <= (thirdQuartileTime_ - 500)) {
			timerListener_.onThirdQuartilePosition(this);
		}

		if (currentTime_ > (almostCompleteTime_ - 500) && lastTime_ <= (almostCompleteTime_ - 500)) {
			timerListener_.onAlmostCompletePosition(this);
		}

		if (currentTime_ > (closeTime_ - 500) && lastTime_ <= (closeTime_ - 500)) {
			timerListener_.onGoingToCompletePosition(this);
			this.stop();
		}

		lastTime_ = currentTime_;
	}

	public void start() {
		if (isTracking)
			this.stop();

		handle_.postDelayed(runTracking_, 0);
		isTracking = true;
	}

	public void stop() {
		handle_.removeCallbacks(runTracking_);
		isTracking = false;
	}

	/**
	 * Must be set before start(), because each mark calls the listener without a null test.
	 */
	public void setOnPlayingTimerListener(OnPlayingTimerListener listener) {
		timerListener_ = listener;
	}

	public interface OnPlayingTimerListener {

		public void onFirstQuartilePosition(Ad2playTimer timer);

		public void onMidPointPosition(Ad2playTimer timer);

		public void onThirdQuartilePosition(Ad2playTimer timer);

		public void onAlmostCompletePosition(Ad2playTimer timer);

		public void onGoingToCompletePosition(Ad2playTimer timer);
	}

}
