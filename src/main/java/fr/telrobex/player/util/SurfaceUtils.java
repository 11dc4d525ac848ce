/*
 * Static helper that blanks a SurfaceRenderer's output by drawing black over the surface it uses.
 * A TextureView is used when present, otherwise the SurfaceView's holder, and a surface that is
 * not ready is left alone. Any exception while locking or drawing is logged as a warning rather
 * than thrown.
 */
package fr.telrobex.player.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.TextureView;

import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.util.logger.Log;

/**
 * Surface helpers.
 */
public abstract class SurfaceUtils {

    private static final String LOG_TAG = SurfaceUtils.class.getSimpleName();

    /**
     * Paints the renderer's current surface black, so the last frame of a video does not stay on
     * screen. Does nothing when no surface is ready.
     */
    public static void clearSurface(SurfaceRenderer surfaceRenderer) {
        if (surfaceRenderer == null) {
            return;
        }
        try {
            TextureView textureView = surfaceRenderer.getTextureView();
            if (textureView != null) {
                // A TextureView whose SurfaceTexture is not yet available has nothing to draw on.
                if (textureView.isAvailable()) {
                    Canvas canvas = textureView.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.BLACK);
                        // Posting both shows the black frame and releases the canvas lock taken
                        // above.
                        textureView.unlockCanvasAndPost(canvas);
                    }
                }
            } else if (surfaceRenderer.getSurfaceView() != null) {
                SurfaceHolder holder = surfaceRenderer.getSurfaceView().getHolder();
                // The surface may not exist yet or may already be destroyed; locking is attempted
                // only on a valid one.
                if (holder.getSurface() != null && holder.getSurface().isValid()) {
                    Canvas canvas = holder.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.BLACK);
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when clearing surface.", e);
        }
    }
}
