package com.galtalor.android.mss.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Draws the frames of a vertical sprite sheet (16:9 frames stacked vertically)
 * cropped into a circle, cycling through the frames.
 */
internal class SpriteCircleImageView : AppCompatImageView {
    /**
     * One Paint is shared by every draw step, and its xfermode is swapped between the circle and
     * the bitmap.
     */
    private val paint = Paint()
    /**
     * Number of whole 16:9 frames in the sheet. Any leftover height at the bottom is ignored.
     */
    private var count = 0
    private var originalBitmap: Bitmap? = null
    private var index = 0
    private var sourceRect = Rect()   // src
    private var destRect = Rect()   // dst
    /**
     * Frame size in bitmap pixels. A 160 px wide sheet gives 160 x 90 frames.
     */
    private var originalWidth = 0f
    private var originalHeight = 0f
    /**
     * Horizontal inset that turns a 16:9 frame into a centered square. For 160 x 90 it is (160 -
     * 90) / 2 = 35.
     */
    private var margin = 0f
    /**
     * Non-null only while attached. Setting it to null is what stops the animation loop.
     */
    private var delayHandler: Handler? = null
    /**
     * Advances to the next sprite frame and reschedules itself
     */
    private val cropper: Runnable = object : Runnable {
        // Runs on every tick, with or without a bitmap, so the loop keeps going until the sprite
        // arrives.
        override fun run() {
            var delay = DELAY.toLong()
            if (originalBitmap != null) {
                if (index == count - 1) {
                    // wrap around to the first frame
                    index = 0
                } else {
                    index += 1
                }

                // Checked after advancing, so the longer delay is the time the last frame stays on
                // screen before the wrap.
                if (index == count - 1) {
                    // hold the last frame longer
                    delay = DELAY_END.toLong()
                }

                setSourceRect()
                invalidate()
            }
            // after by delay run this runnable
            if (delayHandler != null) {
                // Reposts only while attached. Detach removes the pending tick, ending the chain.
                delayHandler!!.postDelayed(this, delay)
            }
        }
    }

    /**
     * @param context context
     */
    constructor(context: Context) : super(context)

    /**
     * @param context context
     * @param attrs attrs
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * @param context context
     * @param attrs attrs
     * @param defStyle default style
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Each attach starts a new Handler and tick chain. The old chain's pending tick was removed on
     * detach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // create Handler
        delayHandler = Handler()

        // start the Runnable
        cropper.run()
    }

    /**
     * Pending callbacks are removed here, so no queued tick runs after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // stop rescheduling the Runnable
        delayHandler?.removeCallbacks(cropper)
        delayHandler = null
    }

    override fun onDraw(canvas: Canvas) {
        originalBitmap?.let { bitmap ->
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            // draw circle
            paint.xfermode = MODE_SRC
            // Circle mask, drawn with SRC so the bitmap drawn next with SRC_IN shows only inside
            // it.
            canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint)

            // draw bitmap with center crop logic
            paint.xfermode = MODE_SRC_IN
            canvas.drawBitmap(bitmap, sourceRect, destRect, paint)

            // paint border color
            val colorDrawable = (background as ColorDrawable).color
            // DST_OVER fills with the background color only where nothing was drawn, outside the
            // circle. The background must be a ColorDrawable or the cast fails.
            canvas.drawColor(colorDrawable, PorterDuff.Mode.DST_OVER)
        } ?: run {
            // Without a sprite, the placeholder or error drawable is drawn as a normal image.
            super.onDraw(canvas)
        }
    }

    /**
     * @param bitmap bitmap
     */
    internal fun setSprite(bitmap: Bitmap) {
        this.originalBitmap = bitmap
        bitmap?.let {
            originalWidth = bitmap.width * 1f

            // The frame height comes from the width. For a sheet 160 wide by 900 high: frames of
            // 90, count 10.
            originalHeight = originalWidth / RATIO_CUT

            // number of sprite
            count = (bitmap.height / originalHeight).toInt()

            // center crop logic
            destRect = Rect(0, 0, width, height)

            margin = (originalWidth - originalHeight) / 2

            // Restarts the animation at the first frame for each new sheet.
            index = 0

            paint.isAntiAlias = true

            paint.style = Paint.Style.FILL

            setSourceRect()

            invalidate()
        }
    }

    /**
     * source rect: centered square crop of the current frame
     * use index for changing src rect
     */
    private fun setSourceRect() {
        // Rect takes left, top, right, bottom. For frame 2 of a 160 x 90 sheet this gives 35, 180,
        // 125, 270, a 90 x 90 square.
        val x = margin.toInt()
        val y = (index * originalHeight).toInt()
        val width = (originalWidth - margin).toInt()
        val height = (originalHeight * (index + 1)).toInt()

        sourceRect = Rect(x, y, width, height)
    }

    /**
     * Glide target that sends placeholders and errors to the plain image path and the loaded
     * bitmap to setSprite.
     */
    internal class SpriteViewTarget(view: SpriteCircleImageView) : CustomViewTarget<SpriteCircleImageView, Bitmap>(view) {
        override fun onResourceLoading(placeholder: Drawable?) {
            view.setImageDrawable(placeholder)
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            view.setSprite(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            view.setImageDrawable(errorDrawable)
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            view.originalBitmap = null
            view.setImageDrawable(placeholder)
        }
    }

    companion object {
        private val MODE_SRC = PorterDuffXfermode(PorterDuff.Mode.SRC)

        private val MODE_SRC_IN = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        private const val DELAY = 500

        private const val DELAY_END = 2000

        /**
         * Width-to-height ratio of one frame.
         */
        private const val RATIO_CUT = 16f / 9
    }
}
