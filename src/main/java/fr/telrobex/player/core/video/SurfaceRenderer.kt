package fr.telrobex.player.core.video

import android.view.SurfaceView
import android.view.TextureView
import android.widget.FrameLayout
import fr.telrobex.player.R

class SurfaceRenderer {
    private var textureView: TextureView? = null
    private var surfaceView: SurfaceView? = null

    /**
     * Returns the [TextureView] rendering video output for a video player.
     *
     * @return TextureView rendering video output
     */
    fun getTextureView(): TextureView? {
        return textureView
    }

    /**
     * Sets the [TextureView] will rendering video output for a video player.
     *
     * @param mTextureView TextureView rendering video
     */
    fun setTextureView(mTextureView: TextureView?) {
        textureView = mTextureView
        textureView?.run {
            // Replaces any existing layout params so the view fills a FrameLayout parent.
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // Both setters assign this same id, so an id lookup finds whichever view is attached.
            id = R.id.ftv_player_surface
        }
    }

    /**
     * Returns the [SurfaceView] rendering video output for a video player.
     *
     * @return SurfaceView rendering video output
     */
    fun getSurfaceView(): SurfaceView? {
        return surfaceView
    }

    /**
     * Sets the [SurfaceView] will rendering video output for a video player.
     *
     * @param mSurfaceView SurfaceView rendering video
     */
    fun setSurfaceView(mSurfaceView: SurfaceView?) {
        surfaceView = mSurfaceView
        surfaceView?.run {
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            id = R.id.ftv_player_surface
        }
    }

    /**
     * Return the current surface Object to send to the player.
     * A texture view takes precedence over a valid surface view.
     * Return null if no surface instantiate
     */
    fun getCurrentSurface(): Any? {
        // A SurfaceView counts only while its holder's surface is valid; otherwise it contributes
        // null.
        val surface = surfaceView?.let { if (it.holder.surface.isValid) it.holder.surface else null }
        val texture = textureView
        // Any set TextureView wins, even if its surfaceTexture is still null, so a valid
        // SurfaceView is then ignored and null is returned.
        return if (texture != null) texture.surfaceTexture else surface
    }
}
