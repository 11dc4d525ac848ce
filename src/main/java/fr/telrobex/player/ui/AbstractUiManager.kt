/*
 * Base of the player's UI managers: it keeps at most one view of its own in the parent and
 * forwards life-cycle calls to an optional broadcast receiver and controller view. init must run
 * first; it stores the attributes and asks the subclass for a controller, which is null unless
 * initControllerView is overridden. release unregisters both and then removes the current view,
 * and enable and disable only change the parent's visibility.
 */
package fr.telrobex.player.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.ui.display.DisplayMode
import fr.telrobex.player.ui.views.AbstractFtvControllerView

/**
 * Shows one view at a time (loader, controller, error...) in the parent it is given, and ties its
 * broadcast receiver and controller view to the player's registration.
 */
abstract class AbstractUiManager(protected val context: Context, protected val parent: ViewGroup) : IFtvUiManager {

    /**
     * Reading it before init throws UninitializedPropertyAccessException.
     */
    protected lateinit var mAttributes: FtvPlayerAttrs
    protected var mBroadcastReceiver: FtvPlayerBroadcastReceiver? = null
    protected var mControllerView: AbstractFtvControllerView? = null
    protected var mLoaderView: View? = null
    /**
     * Only setCurrentView changes this, and it removes from the parent only the view it put there.
     */
    private var mCurrentView: View? = null

    override fun init(attrs: FtvPlayerAttrs) {
        mAttributes = attrs
        mControllerView = initControllerView(attrs)
    }

    protected open fun initControllerView(attrs: FtvPlayerAttrs): AbstractFtvControllerView? = null

    /**
     * An indeterminate progress bar centred in the parent.
     */
    protected fun initLoaderView(parent: ViewGroup): View {
        val loader = ProgressBar(parent.context)
        loader.isIndeterminate = true
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        loader.layoutParams = params
        return loader
    }

    /**
     * Replaces the shown view; null shows none.
     */
    protected fun setCurrentView(view: View?) {
        // Nothing to do when the same view is still attached here; if it was detached meanwhile,
        // it is added again below.
        if (view === mCurrentView && view?.parent === parent) return
        mCurrentView?.let { parent.removeView(it) }
        mCurrentView = view
        if (view != null) {
            (view.parent as? ViewGroup)?.removeView(view)
            parent.addView(view)
        }
    }

    protected fun toggle() {
        // A tap only shows or hides the controls while the controller is the view on screen, not
        // the loader or another view.
        if (mCurrentView === mControllerView) {
            mControllerView?.toggle()
        }
    }

    override fun register(displayMode: DisplayMode) {
        mBroadcastReceiver?.register()
        mControllerView?.register(displayMode)
    }

    override fun unregister() {
        mBroadcastReceiver?.unregister()
        mControllerView?.unregister()
    }

    override fun enable() {
        parent.visibility = View.VISIBLE
    }

    override fun disable() {
        parent.visibility = View.GONE
    }

    override fun release() {
        unregister()
        setCurrentView(null)
    }

    override fun onBackPressed(): Boolean = false

    override fun removeControllerItem(id: Int) {
        mControllerView?.removeControllerItem(id)
    }
}
