package fr.telrobex.player.core.control

/**
 * Remote playback control interface
 */
interface FtvRemoteInterface {
    /**
     * Called when playback takes control
     */
    fun takeControl()

    /**
     * Called when playback releases control
     */
    fun releaseControl()

    /**
     * Called when an error happen
     *
     * @param error error message
     */
    fun onError(error: String?)

}
