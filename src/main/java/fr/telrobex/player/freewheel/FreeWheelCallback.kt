/*
 * Hooks an ad flow uses to drive main playback, full screen and errors.
 */
package fr.telrobex.player.freewheel

interface FreeWheelCallback {
    fun playMainVideo()
    fun pauseMainVideo()
    fun onAdPlayingStarted()
    fun enableFullScreen(enabled: Boolean)
    fun onError(error: String)
}
