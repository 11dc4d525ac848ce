/*
 * Loads remote images into ImageViews through one Picasso instance whose OkHttp downloader answers
 * HTTP authentication challenges with basic credentials. The downloader is created together with
 * the object. Picasso itself is built on the first load call from that call's application context,
 * then reused, so contexts passed later never replace it.
 */
package fr.telrobex.regionsoutremer.ui.image

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.okhttp.Credentials
import com.squareup.picasso.Picasso
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

object PicassoImageLoader {

    internal val TAG = PicassoImageLoader::class.java.simpleName

    /**
     * OkHttp calls this authenticator after a server challenge response and retries the request
     * with the request it returns.
     */
    private val downloader = OkHttp3Downloader(OkHttpClient.Builder().authenticator(createAuthenticator()).build())

    private var picasso: Picasso? = null

    enum class CENTER { CROP, INSIDE }

    @JvmOverloads
    fun load(context: Context, url: String, imageView: ImageView, center: CENTER? = null) {
        // Failures of any load are only logged through this listener; nothing is shown in the
        // target view for them.
        val firstWebservice = picasso ?: Picasso.Builder(context.applicationContext).downloader(downloader).listener(object : Picasso.Listener {
            override fun onImageLoadFailed(picasso: Picasso, uri: Uri, e: Exception) {
                Log.e(TAG, e.message ?: e.toString())
            }
        }).build().also { picasso = it }

        val creator = firstWebservice.load(url)
        // With no center mode the image keeps its natural size; fit() waits until the view is
        // measured, then scales the image to the view's bounds.
        center?.let {
            when (center) {
                PicassoImageLoader.CENTER.CROP -> creator.fit().centerCrop()
                PicassoImageLoader.CENTER.INSIDE -> creator.fit().centerInside()
            }
        }
        creator.into(imageView)
    }

    private fun createAuthenticator(): Authenticator {

        return object : Authenticator {
            /**
             * Each challenge gets the same basic header on a copy of the challenged request, so
             * the retry goes to the same URL.
             */
            override fun authenticate(route: Route?, response: Response?): Request? {
                val credential = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD")
                return if (null != response) {
                    response.request().newBuilder().header("Authorization", credential).build()
                } else {
                    Request.Builder().build()
                }
            }
        }
    }

}
