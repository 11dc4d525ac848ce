package fr.telrobex.player

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import fr.telrobex.player.ui.AdsUiManager
import fr.telrobex.player.ui.UiManager

/**
 * Main Video Player class
 */
open class FtvPlayer : NoUiFtvPlayer {

    /**
     * Constructor from context
     */
    constructor(context: Context) : super(context)

    /**
     * Constructor from args
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Constructor from args
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Constructor from args
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Factory hook: each call builds a new UiManager bound to this view's context and the given
     * parent.
     */
    override fun instantiateUiManager(parent: ViewGroup): UiManager = UiManager(context, parent)

    /**
     * Same pattern for ads: a new AdsUiManager is built for every parent passed in.
     */
    override fun instantiateAdsUiManager(parent: ViewGroup): AdsUiManager = AdsUiManager(context, parent)


    /*--------------------------------------------------------------*/
    //region UI -----------------------------------------------------
    /*--------------------------------------------------------------*/
    /**
     * Allows removing on-the-fly controller items during video playback
     *
     * @param id id of the controller item to remove
     */
    fun removeControllerItem(id: Int) {
        // Removal is fully delegated; this class keeps no record of which controller items exist.
        mUiManager.removeControllerItem(id)
    }
    //endregion

}
