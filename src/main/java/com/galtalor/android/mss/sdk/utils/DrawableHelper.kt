/*
 * Converts a Drawable, or null, into a Bitmap. A BitmapDrawable's existing bitmap is returned as
 * is. Any other drawable is rendered onto a new ARGB_8888 bitmap sized from its intrinsic
 * dimensions, and null input returns null.
 */
package com.galtalor.android.mss.sdk.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

object DrawableHelper {
    fun Drawable?.getBitmapFromDrawable(): Bitmap? {
        if (this is BitmapDrawable) {
            if (this.bitmap != null) {
                return this.bitmap
            }
        }
        var bitmap: Bitmap? = null

        if (this != null) {
            // A drawable with no intrinsic size, for example a width of -1, falls back to a 1x1
            // bitmap, so createBitmap never receives a non-positive dimension.
            if (this.intrinsicWidth <= 0 || this.intrinsicHeight <= 0) {
                bitmap = Bitmap.createBitmap(
                    1,
                    1,
                    Bitmap.Config.ARGB_8888
                ) // Single color bitmap will be created of 1x1 pixel
            } else {
                bitmap = Bitmap.createBitmap(
                    this.intrinsicWidth,
                    this.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            }

            if (bitmap != null) {
                val canvas = Canvas(bitmap)
                // The bounds must match the canvas, or draw() would paint at the drawable's
                // previous bounds; on the 1x1 fallback the whole drawable is squeezed into one
                // pixel.
                this.setBounds(0, 0, canvas.width, canvas.height)
                this.draw(canvas)
            }
        }
        return bitmap

    }
}
