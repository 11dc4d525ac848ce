/*
 * Reports HTTP redirects. open compares the requested URI with the URI the parent source ends on,
 * and when they differ it passes the final URL to a RedirectionListener. The constructor hands the
 * timeouts, the cross-protocol flag and the default properties to the parent, then installs the
 * optional predicate and transfer listener.
 */
package fr.telrobex.player.core.video.player.exo

import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.common.base.Predicate

class FtvRedirectHttpDataSource(private val mRedirectListener: RedirectionListener, userAgent: String, contentTypePredicate: Predicate<String>?, listener: TransferListener?, connectTimeoutMillis: Int, readTimeoutMillis: Int, allowCrossProtocolRedirects: Boolean, defaultRequestProperties: HttpDataSource.RequestProperties?) : DefaultHttpDataSource(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties) {
    init { contentTypePredicate?.let { setContentTypePredicate(it) }; listener?.let { addTransferListener(it) } }

    override fun open(dataSpec: DataSpec): Long {
        val previousUrl = dataSpec?.uri.toString()
        // The parent must open first, because uri is read from the live connection and only shows
        // a followed redirect after this call.
        val contentLength = super.open(dataSpec)
        // after a redirect the connection URL differs from the requested one
        val urlStr = uri.toString()

        if (previousUrl != urlStr) {
            mRedirectListener.onRedirect(urlStr)
        }

        return contentLength
    }

    interface RedirectionListener {
        fun onRedirect(newUrl: String)
    }

}
