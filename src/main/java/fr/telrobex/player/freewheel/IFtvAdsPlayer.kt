/*
 * Contract for an ad player that also follows player state. It is set up with the layout root,
 * remote control, optional cue points and analytics plugin, then requests and launches ads,
 * controls their playback, takes retrieved ads as an Intent, and is released.
 */
package fr.telrobex.player.freewheel

import android.content.Intent
import android.widget.FrameLayout

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.control.FtvRemoteInterface
import fr.telrobex.player.core.state.IFtvStateListener
import fr.telrobex.player.tracking.npaw.NiceFtvPlugin
import fr.telrobex.player.webservice.model.CuePoint

interface IFtvAdsPlayer : IFtvStateListener {

    fun initAds(attrs: FtvPlayerAttrs, playerRoot: FrameLayout, remote: FtvRemoteInterface, listCuePoints: List<CuePoint>?, plugin: NiceFtvPlugin)
    fun onAdsRetrieved(intent: Intent)
    fun play()
    fun pause()
    fun release()
    fun requestAds()
    fun launchAds()

}
