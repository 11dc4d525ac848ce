package fr.telrobex.player.ui

import android.content.Context
import android.view.ViewGroup

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.ui.views.AbstractFtvControllerView
import fr.telrobex.player.ui.views.AdsControllerView

/**
 * The UI shown while an ad holds control: the ads controller (countdown, more info, play/pause,
 * fullscreen), bound to the ads player's UUID.
 */
class AdsUiManager(context: Context, parent: ViewGroup) : AbstractUiManager(context, parent) {

    override fun init(attrs: FtvPlayerAttrs) {
        super.init(attrs)
        setCurrentView(mControllerView)
        parent.setOnClickListener { toggle() }
    }

    override fun initControllerView(attrs: FtvPlayerAttrs): AbstractFtvControllerView {
        val controllerView = AdsControllerView(context)
        controllerView.init(attrs)
        return controllerView
    }
}
