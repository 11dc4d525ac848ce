package fr.telrobex.player.core.state

/**
 * Listening interface events on media playback
 */
interface IFtvStateListener {

    /**
     * Notify state changes on player
     *
     * @param playerState new player state
     */
    fun onPlayerStateChanged(playerState: FtvPlayerState?)

    /**
     * Notify state changes on media
     *
     * @param mediaState new media playback state
     */
    fun onMediaStateChanged(mediaState: MediaState?)

    /**
     * Notify media position updating
     *
     * @param position current media position
     */
    fun onMediaPositionUpdated(position: Int)

    /**
     * Notify associated activity state changes
     *
     * @param activityState new activity state
     */
    fun onParentActivityStateChanged(activityState: ActivityState?)

}
