/*
 * Opens a URL in a Custom Tab whose toolbar takes the app's custom tabs color, and falls back to a
 * plain ACTION_VIEW intent if building or launching the tab throws. Both paths set
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package fr.telrobex.player.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import fr.telrobex.player.R

object IntentUtil{

    /**
     * Opens the URL on a customized Chrome Custom Tabs browser.
     */
    fun openUrl(context: Context, url: String) {
        try {
            val builder = CustomTabsIntent.Builder().apply {
                setToolbarColor(ContextCompat.getColor(context, R.color.flat_ftv_custom_tabs_toolbar))
            }

            val customTabsIntent = builder.build().apply {
                // Assigning flags replaces any flags already on the intent instead of adding to
                // them.
                intent.apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
            }

            customTabsIntent.launchUrl(context, Uri.parse(url))
        } catch (e: Exception) {
            // An exception thrown by this fallback's startActivity is not caught and reaches the
            // caller.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(intent)
        }
    }
}
