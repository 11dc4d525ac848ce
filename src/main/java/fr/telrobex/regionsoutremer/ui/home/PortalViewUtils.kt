package fr.telrobex.regionsoutremer.ui.home

import android.content.Intent
import android.widget.ImageView
import fr.telrobex.regionsoutremer.R

/**
 * The portal banner of the home header: a tap opens the network's portal site in the app's web
 * view (WebViewLoaderActivity).
 */
object PortalViewUtils {

    fun setPortalOnClickListener(imageView: ImageView?) {
        imageView?.setOnClickListener { view ->
            val intent = Intent(view.context, WebViewLoaderActivity::class.java)
            intent.putExtra(WebViewLoaderActivity.EXTRA_URL, view.context.getString(R.string.portal_url))
            view.context.startActivity(intent)
        }
    }
}
