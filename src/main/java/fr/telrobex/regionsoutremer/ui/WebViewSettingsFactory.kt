/*
 * Configures a WebView for the app's pages. Both public entry points apply one shared set of
 * settings, then differ only in the wide viewport flag. The shared step also replaces the view's
 * WebViewClient, so a client set earlier on the same view is lost. The settings affect only loads
 * made after the call.
 */
package fr.telrobex.regionsoutremer.ui

import android.net.Uri
import android.os.Build
import android.webkit.HttpAuthHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import fr.telrobex.regionsoutremer.backend.RequestManager

object WebViewSettingsFactory {
    private val USER_AGENT = "android/apps/Outremer/Regions"
    private val ENCODING = "utf-8"


    /**
     * Wide viewport stays off for internal pages, so the layout width follows the WebView's own
     * width instead of a page viewport meta tag.
     */
    fun createInternalWebViewSettings(webView: WebView): WebSettings {
        val webSettings = createCommonSettings(webView)
        webSettings.useWideViewPort = false
        return webSettings
    }

    /**
     * Wide viewport is on for external pages, so a page's viewport meta tag decides its layout
     * width.
     */
    fun createExternalWebViewSettings(webView: WebView): WebSettings {
        val webSettings = createCommonSettings(webView)
        webSettings.useWideViewPort = true
        return webSettings
    }


    /**
     * Changes and returns the view's own settings object, so the returned value is the same
     * instance the view reads.
     */
    private fun createCommonSettings(webView: WebView): WebSettings {

        webView.webViewClient = createWebViewClient()

        val settings = webView.settings

        settings.defaultTextEncodingName = ENCODING
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.javaScriptEnabled = true
        settings.setAppCacheEnabled(true)

        settings.allowContentAccess = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.loadsImagesAutomatically = true
        settings.userAgentString = USER_AGENT

        // The mixed content setting exists only from API 21 and the user gesture flag only from
        // API 17, which is why each is guarded; older devices keep their defaults.
        if (Build.VERSION.SDK_INT >= 21)
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        if (Build.VERSION.SDK_INT >= 17)
            settings.mediaPlaybackRequiresUserGesture = false

        return settings
    }

    private fun createWebViewClient(): WebViewClient {

        // Only authentication challenges are overridden; navigation keeps the default
        // WebViewClient behaviour, which loads links inside this same WebView.
        return object : WebViewClient() {

            // answers HTTP basic auth challenges of the app's own server with the app's
            // credentials, and cancels those of any other host
            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
                if (host == Uri.parse(RequestManager.urlBase()).host) handler?.proceed("YOUR_USERNAME", "YOUR_PASSWORD")
                else handler?.cancel()
            }
        }
    }
}
