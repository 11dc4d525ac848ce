/*
 * Shows a preview thumbnail that slides across the view's width to follow playback, cutting the
 * current frame out of sprite-sheet pages that Picasso loads. onUpdadeSpriteSheetUrls supplies the
 * page URLs and drops cached pages and pending loads. onUpdatePosition turns a position into a
 * horizontal offset and a sprite index and asks for a redraw. onDraw maps that index to a page and
 * a grid cell, and gets the page from getPageBitmap, which starts a load on first request and
 * redraws once it arrives. init picks a decode resolution from the device memory class; below the
 * lower threshold the view stays unavailable and draws nothing.
 */
package fr.telrobex.player.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import fr.telrobex.player.util.DeviceUtil
import fr.telrobex.player.util.logger.Log
import java.util.WeakHashMap

class SpriteSheetView : View {

    /**
     * Page bitmaps keyed by page index; a key present with a null value marks a page whose load
     * has begun, so getPageBitmap does not request it again.
     */
    private val mBitmaps = WeakHashMap<Int, Bitmap?>()
    /**
     * Targets of loads still running, cancelled when the URLs change.
     */
    private val mTargets = ArrayList<Target>()

    /**
     * Set only by init: true when a SourceSize was chosen for this device.
     */
    var isAvailable: Boolean = false
        private set
    private var mSpriteWidthPx: Int = 0
    private var mSpriteHeightPx: Int = 0
    /**
     * Index over all pages: the page is index / 100 and the cell inside it is index % 100.
     */
    private var mSpriteIndex: Int = 0
    private var xPos: Int = 0
    private var mSpriteSheetUrls: Array<String>? = null

    private val mPaint = Paint()
    private val mSourceRect = Rect()
    private val mDestRect = Rect()
    private var mSourceSize: SourceSize? = null

    /**
     * On-screen thumbnail size in dp, turned into pixels by setSize.
     */
    enum class Size constructor(internal var widthDp: Float, internal var heightDp: Float) {
        Small(90f, 50f),
        Normal(120f, 70f)
    }

    init {
        init(context)
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    @SuppressLint("NewApi")
    constructor(context: Context, attrs: AttributeSet, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {}

    fun setSize(size: Size) {
        // For example, Normal at density 2 gives 240 by 140 px; toInt truncates any fraction.
        this.mSpriteWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.widthDp, resources.displayMetrics).toInt()
        this.mSpriteHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.heightDp, resources.displayMetrics).toInt()
    }

    /**
     * durationSec must be non-zero, or the integer division below throws.
     */
    fun onUpdatePosition(positionSec: Int, durationSec: Int) {
        if (!this.isAvailable) {
            return
        }
        // For example, width 1000, sprite width 240, position 30 of 120 gives 760 * 30 / 120 =
        // 190.
        xPos = (width - mSpriteWidthPx) * positionSec / durationSec
        // For example, 30 s / 1.92 = 15.625, truncated to sprite 15.
        val spriteIndex = (positionSec / SOURCE_SPRITE_INTERVAL_SECONDS).toInt()
        // The shown sprite only changes when the new index is at least 4 away: from 15, an index
        // of 17 keeps 15, while 19 replaces it.
        if (Math.abs(mSpriteIndex - spriteIndex) >= DELTA_SPRITE_INDEX) {
            mSpriteIndex = spriteIndex
        }
        invalidate()
    }

    /**
     * Cancelling before the swap stops loads for the old sheet from filling slots of the new one;
     * no redraw is requested here.
     */
    fun onUpdadeSpriteSheetUrls(spriteSheetUrls: Array<String>?) {
        mBitmaps.clear()
        for (target in mTargets) {
            Picasso.with(context).cancelRequest(target)
        }
        mTargets.clear()
        mSpriteSheetUrls = spriteSheetUrls
    }

    /**
     * The height is always exactly the thumbnail height, whatever the parent offers.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                mSpriteHeightPx, View.MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!this.isAvailable || mSpriteSheetUrls == null) {
            return
        }
        // A white frame is drawn first; the image or placeholder is then inset by the stroke
        // width.
        mPaint.color = STROKE_WIDTH_COLOR
        mPaint.strokeWidth = STROKE_WIDTH_PX.toFloat()
        canvas.drawRect(xPos.toFloat(), 0f, (xPos + mSpriteWidthPx).toFloat(),
                mSpriteHeightPx.toFloat(), mPaint)
        val pageBitmap = getPageBitmap(mSpriteIndex / SOURCE_SPRITE_PER_PAGE)
        if (pageBitmap != null) {
            // Locate the sprite inside the grid of its page
            val pageSpriteIndex = mSpriteIndex - mSpriteIndex / SOURCE_SPRITE_PER_PAGE * SOURCE_SPRITE_PER_PAGE
            // For example, index 234 is page 2, cell 34, column 4, row 3; with Medium cells of 85
            // by 48 this gives left 340 and top 144.
            val srcLeft = pageSpriteIndex % SOURCE_SPRITE_COLUMN_NB * mSourceSize!!.spriteWidthPx
            val srcTop = pageSpriteIndex / SOURCE_SPRITE_ROW_NB * mSourceSize!!.spriteHeightPx
            mSourceRect.set(srcLeft, srcTop, srcLeft + mSourceSize!!.spriteWidthPx, srcTop + mSourceSize!!.spriteHeightPx)
            mDestRect.set(
                    xPos + STROKE_WIDTH_PX, STROKE_WIDTH_PX, xPos + mSpriteWidthPx - STROKE_WIDTH_PX,
                    mSpriteHeightPx - STROKE_WIDTH_PX)
            canvas.drawBitmap(pageBitmap, mSourceRect, mDestRect, null)
        } else {
            mPaint.strokeWidth = 0f
            mPaint.color = Color.BLACK
            canvas.drawRect(xPos + STROKE_WIDTH_PX.toFloat(),
                    STROKE_WIDTH_PX.toFloat(), (xPos + mSpriteWidthPx - STROKE_WIDTH_PX).toFloat(),
                    (mSpriteHeightPx - STROKE_WIDTH_PX).toFloat(), mPaint)
        }
    }

    /**
     * Returns null for indices past the last URL, and for a known page until its bitmap arrives.
     */
    private fun getPageBitmap(pageIndex: Int): Bitmap? {
        if (pageIndex < mSpriteSheetUrls!!.size) {
            if (!mBitmaps.containsKey(pageIndex)) {
                val target = object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                        mBitmaps.put(pageIndex, bitmap)
                        mTargets.remove(this)
                        // Redraws so the frame now shows the loaded page.
                        invalidate()
                    }

                    override fun onBitmapFailed(errorDrawable: Drawable?) {
                        // Dropping the key lets a later draw retry the load.
                        mBitmaps.remove(pageIndex)
                        mTargets.remove(this)
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        mBitmaps.put(pageIndex, null)
                    }
                }
                // Keep a strong reference to the target until the load completes
                mTargets.add(target)
                Log.v(LOG_TAG, "Get spritesheet url: " + mSpriteSheetUrls!![pageIndex])
                Picasso.with(context)
                        .load(mSpriteSheetUrls!![pageIndex])
                        .resize(mSourceSize!!.decodeWidthPx, mSourceSize!!.decodeHeightPx)
                        .into(target)
            }
            return mBitmaps[pageIndex]
        }
        return null
    }

    private fun init(context: Context) {
        setSize(Size.Normal)
        val memoryClass = DeviceUtil.getMemoryClass(context.applicationContext)
        // A null result leaves isAvailable false, so onUpdatePosition and onDraw return early.
        mSourceSize = SourceSize.obtain(memoryClass)
        isAvailable = mSourceSize != null
    }

    /**
     * Decode resolution for whole pages; Medium gives cells of 85 by 48 px, FullResolution 128 by
     * 72.
     */
    private enum class SourceSize constructor(decodeWidthPx: Int, decodeHeightPx: Int) {
        FullResolution(1280, 720),
        Medium(850, 480);

        internal var decodeWidthPx = 0
        internal var decodeHeightPx = 0
        internal var spriteWidthPx = 0
        internal var spriteHeightPx = 0

        init {
            this.decodeWidthPx = decodeWidthPx
            this.decodeHeightPx = decodeHeightPx
            spriteWidthPx = decodeWidthPx / SOURCE_SPRITE_COLUMN_NB
            spriteHeightPx = decodeHeightPx / SOURCE_SPRITE_ROW_NB
        }

        companion object {
            private val MEMORY_HIGH = 128
            private val MEMORY_MEDIUM = 64

            /**
             * For example, 96 gives Medium, 128 or more FullResolution, and 48 null.
             */
            internal fun obtain(memoryClass: Int): SourceSize? {
                if (memoryClass >= MEMORY_HIGH) {
                    return FullResolution
                } else if (memoryClass >= MEMORY_MEDIUM) {
                    return Medium
                }
                return null
            }
        }
    }

    companion object {

        private val LOG_TAG = SpriteSheetView::class.java.simpleName

        private val SOURCE_SPRITE_COLUMN_NB = 10
        private val SOURCE_SPRITE_ROW_NB = 10
        private var SOURCE_SPRITE_PER_PAGE = SOURCE_SPRITE_COLUMN_NB * SOURCE_SPRITE_ROW_NB
        /**
         * Seconds of playback covered by one sprite.
         */
        private val SOURCE_SPRITE_INTERVAL_SECONDS = 1.92f

        private val STROKE_WIDTH_PX = 2
        private val STROKE_WIDTH_COLOR = Color.WHITE
        private val DELTA_SPRITE_INDEX = 4
    }
}
