/*
 * Turns playback commands into integer control events for one player id and hands them to the
 * broadcaster obtained for this context and id. Every numbered command goes through one private
 * sender, which drops it while the controller is disabled. Ad clicks are gated the same way, but
 * track selections are sent whatever the state. A new controller starts enabled.
 */
package fr.telrobex.player.core.control;

import android.content.Context;
import android.os.Bundle;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.video.TrackFormat;

/**
 * 
 * Generic class to control the FtvPlayerCore
 *
 */
public class FtvPlayerController {
	private final String mPlayerUUID;

	private final Context mContext;

	/**
	 * Checked before each gated send. enable and disable only flip it, so events sent while it is
	 * false are dropped, not queued.
	 */
	private boolean mIsActive;

	public FtvPlayerController(Context context, String playerUUID) {
		mContext = context;
		mPlayerUUID = playerUUID;

		enable();
	}

	public final void enable() {
		mIsActive = true;
	}

	public final void disable() {
		mIsActive = false;
	}

	public void play() {
		sendBroadcastControllEvent(1);
	}

	public void stop() {
		sendBroadcastControllEvent(3);
	}

	public void pause() {
		sendBroadcastControllEvent(2);
	}

	public void rePlay() {
		sendBroadcastControllEvent(12);
	}

	public void setFullScreen(boolean isFullScreen) {
		// Both states pass a non-null but empty bundle, while the argument-free commands pass
		// null.
		sendBroadcastControllEvent(isFullScreen ? 4 : 5, new Bundle());
	}

	/**
	 * Starts seeking from the given position, in seconds
	 */
	public void startSeeking(int posCurrentTimeCurrentPositionms) {
		Bundle bundle = new Bundle();
		bundle.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_FROM_POS_SEC", posCurrentTimeCurrentPositionms);
		sendBroadcastControllEvent(6, bundle);
	}

	/**
	 * Stops seeking at the given position, in seconds
	 */
	public void stopSeeking(int posCurrentTimeMs) {
		Bundle bundle = new Bundle();
		// Uses the same key as seekTo, so a receiver can tell the two apart only by event type: 7
		// here, 8 there.
		bundle.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", posCurrentTimeMs);
		sendBroadcastControllEvent(7, bundle);
	}

	/**
	 * Direct seek to position value, in seconds
	 */
	public void seekTo(int posTimems) {
		Bundle bundle = new Bundle();
		bundle.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", posTimems);
		sendBroadcastControllEvent(8, bundle);
	}

	/**
	 * @param moreInfosUrl
	 */
	public void actionAdMoreInfosOnClick(String moreInfosUrl) {
		if (mIsActive) {
			FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendAdMoreInfosClicked(moreInfosUrl);
		}
	}

	public void selectSubtitlesTrack(TrackFormat trackFormat) {
		// This is not checked against mIsActive, so it is sent even after disable(), as is
		// selectAudioTrack.
		FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendSubtitlesTrackSelected(trackFormat);
	}

	public void selectAudioTrack(TrackFormat trackFormat) {
		FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendAudioTrackSelected(trackFormat);
	}

	/**
	 * Show the settings
	 */
	public void showSettings() {
		sendBroadcastControllEvent(16);
	}

	private void sendBroadcastControllEvent(int playerControllEventType) {
		sendBroadcastControllEvent(playerControllEventType, null);
	}

	/**
	 * Every numbered command ends here, and args may be null. The broadcaster is fetched on each
	 * call from the stored context and player id.
	 */
	private void sendBroadcastControllEvent(int playerControllEventType, Bundle args) {
		if (mIsActive) {
			FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendControlEvent(playerControllEventType, args);
		}
	}

}
