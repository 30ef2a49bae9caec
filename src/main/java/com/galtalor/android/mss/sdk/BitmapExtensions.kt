/*
 * Saves a bitmap into a public Pictures subfolder, stamps a date on it and announces it with a
 * notification. saveImage asks getGalleryPictureFile for a free file, writes the bitmap through
 * saveImageToStream, and then passes the path to the media scanner, whose callback receives the
 * scan result. getAvailableFilename finds free names by trying numbered suffixes in order.
 * addDateTime draws on the bitmap in place, and showPictureNotification shows the bitmap as the
 * expanded picture.
 */
package com.galtalor.android.mss.sdk

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import androidx.core.app.NotificationCompat
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat

private const val TAG = "BitmapExtensions"

/**
 * Returns false without scanning when no free name exists or the folder cannot be created.
 * Otherwise the scan is requested even if the write failed, and the write result is returned.
 */
fun Bitmap.saveImage(
    context: Context,
    safeLabel: String,
    mediaListener: MediaScannerConnection.OnScanCompletedListener?
): Boolean {
    val galleryPictureFile =
        getGalleryPictureFile("Screenshot $safeLabel", ".png")
    return if (null != galleryPictureFile) {
        val res = saveImageToStream(FileOutputStream(galleryPictureFile))
        // This line triggers the registered callback
        MediaScannerConnection.scanFile(
            context,
            arrayOf(galleryPictureFile.path),
            null,
            mediaListener
        )
        return res
    } else false
}

/**
 * On success the stream is closed here, so callers must not reuse it; a null stream or any
 * exception while compressing gives false.
 */
fun Bitmap.saveImageToStream(outputStream: OutputStream?): Boolean {
    return if (null != outputStream) {
        try {
            compress(Bitmap.CompressFormat.JPEG, 95, outputStream)
            outputStream.flush()
            outputStream.close()
            true
        } catch (e: Exception) {
            GaltalorLog.e(TAG, "Screenshot save error", e)
            false
        }
    } else false
}

/**
 * Does nothing when no formatter is given. Otherwise it draws straight into this bitmap, which
 * must be mutable for Canvas to accept it.
 */
fun Bitmap.addDateTime(timestamp: Long, configDateFormatter: SimpleDateFormat?) {
    configDateFormatter?.let { fmt ->
        Canvas(this).apply {
            var paint = Paint()
            paint.color = Color.WHITE
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            paint.textSize = 25f
            paint.isFakeBoldText = true

            var paintBlack = Paint()
            paintBlack.color = Color.BLACK
            paintBlack.isAntiAlias = true
            paintBlack.style = Paint.Style.FILL
            val txt = fmt.format(timestamp)

            var rectText = Rect(0, 0, 0, 0)
            paint.getTextBounds(txt, 0, txt.length, rectText)

            // Text bounds are measured from the baseline at the origin, so the box is moved 10 px
            // right and down by the text size to sit behind text drawn at baseline y = textSize.
            // For example, with size 25 a top of -18 becomes 7.
            rectText.left += 10
            rectText.right += 10
            rectText.top += paint.textSize.toInt()
            rectText.bottom += paint.textSize.toInt()
            drawRect(rectText, paintBlack)

            drawText(txt, 10f, paint.textSize, paint)
            this@addDateTime.also { drawBitmap(it, Matrix(), null) }
        }
    }
}

fun Bitmap.showPictureNotification(context: Context, label: String?, uri: Uri) {
    // Posts nothing when label is null. The notification always uses id 0, so each call replaces
    // the previous one.
    label?.let { txt ->
        val contentIntent = PendingIntent.getActivity(
            context.applicationContext,
            0,
            Intent(Intent.ACTION_VIEW, uri), 0
        )

        val art = NotificationCompat.BigPictureStyle()
        art.setSummaryText(txt)
        art.bigPicture(this)
        val notification = NotificationCompat.Builder(context, "default")
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setStyle(art)
            .setContentTitle(context.getString(R.string.BV_002_toast_photo_saved))
            .setContentIntent(contentIntent)
            .build()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(0, notification)
    }
}

fun getGalleryPictureFile(name: String, ext: String): File? {
    val gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    val result = File(gallery, "Lorvivik")
    val file = getAvailableFilename(result, name, ext)
    // Read as (folder missing and not creatable) or no free name; either case returns null.
    if (!result.exists() && !result.mkdirs() || file == null) {
        return null
    }
    return file
}

private fun getAvailableFilename(path: File, name: String, ext: String): File? {

    var i = 0
    // Tries 99 names in order: i = 0 gives name + ext, then name_1 + ext up to name_98 + ext. A
    // name is only checked for existence and is not reserved.
    while (i < 99) {

        val suffix = if (i == 0) "" else "_$i"
        val file = File(path, name + suffix + ext)
        if (!file.exists()) {
            return file
        }
        i++
    }

    return null
}
