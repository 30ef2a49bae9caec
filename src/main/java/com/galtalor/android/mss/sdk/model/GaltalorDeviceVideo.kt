/*
 * Adds snapshot caching and timing rules to a video device. The snapshot lives as a PNG in the app
 * cache directory, keyed by deviceId. saveSnapshot writes it, and the validity, date and thumbnail
 * helpers read its last-modified time back through validSnapshotFile. A separate in-memory
 * timestamp marks a snapshot request as pending for 30 seconds.
 */
package com.galtalor.android.mss.sdk.model

import android.graphics.Bitmap
import androidx.annotation.StringDef
import com.galtalor.android.mss.sdk.Galtalor
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

abstract class GaltalorDeviceVideo : GaltalorDevice() {

    companion object {
        const val BACK_END_WEBRTC = "webrtc"
        /**
         * Qualité HD utilisée pour la diffusion de la vidéo.
         */
        const val QUALITY_HD = "HD"

        /**
         * Qualité SD utilisée pour la diffusion de la vidéo.
         */
        const val QUALITY_SD = "SD"

        /**
         * Qualité Full HD utilisée pour la diffusion de la vidéo.
         */
        const val QUALITY_FHD = "FHD"

        const val CVR_MAX_LENGTH_DAYS  = 30

        const val CVR_MIN_LENGTH_DAYS = 7

        /**
         * Shared window for snapshot freshness and the pending-request flag; multiplied by 1000 to
         * compare with millisecond timestamps.
         */
        private const val SNAPSHOT_VALIDITY_SECONDS = 30

        const val FOLDER_DOWNLOAD_VIDEOS = "Lorvivik Videos"
    }

    @StringDef(QUALITY_HD, QUALITY_SD, QUALITY_FHD)
    @Retention(AnnotationRetention.SOURCE)
    annotation class VideoMode

    abstract fun getVideoMode() : String

    /**
     * Marked transient, so serializers that honour the modifier skip this field.
     */
    @Transient
    private var lastSnapshotRequest: Date? = null

    /**
     * Longuer de la timeline en jours.
     * Au moins cvrMinLengthDays, sinon cvrSpan.
     */
    val cvrTimelineSpan: Int
    get() {
        // Pads short spans up to the minimum: a cvrSpan of 3 yields 7, while 14 stays 14.
        return Math.max(GaltalorDeviceVideo.CVR_MIN_LENGTH_DAYS, cvrSpan)
    }

    /**
     * Un instantané est valable si sa date est inférieure à [SNAPSHOT_VALIDITY_SECONDS].
     */
    val isLastSnapshotValid: Boolean
    get() {
        val now = Date()
        val lastUpdated = lastSnapshotUpdate
        // A null date falls back to 0, but the null check still forces false. A file modified 10 s
        // ago gives 10000 < 30000, so the result is true.
        return (now.time - (lastUpdated?.time ?: 0) < SNAPSHOT_VALIDITY_SECONDS * 1000) && (lastUpdated != null)
    }

    var isRequestingSnapshot: Boolean
    get() {
        lastSnapshotRequest?.let {
            val now = Date()
            val delay = now.time - it.time
            // The flag clears itself 30 s after being set, with no setter call needed.
            if (delay < SNAPSHOT_VALIDITY_SECONDS * 1000) {
                return true
            }
        }
        return false
    }
    set(value) {
        val now = Date()
        lastSnapshotRequest = if (value) now else null
    }

    /**
     * Fichier associé à l'image du dernier snapshot de la caméra.
     */
    val validSnapshotFile: File?
    get() = if (isSnapshotReadable) snapshotFile else null

    /**
     * Date de l'instantané de la caméra.
     */
    private val lastSnapshotUpdate: Date?
    get() {
        val file = validSnapshotFile
        var milis : Long? = file?.lastModified()
        // File.lastModified returns 0 when no time is available, so 0 counts as no date.
        if (milis == 0L) {
            milis = null
        }
        return milis?.let {
            Date(it)
        }
    }

    private val isSnapshotReadable: Boolean
    get() = snapshotFile.isFile && snapshotFile.exists() && (snapshotFile.length() > 0) && snapshotFile.canRead()

    private val snapshotFile: File
    get() {
        val context = Galtalor.getAppContext()
        // The name depends only on deviceId, so each save overwrites that device's single
        // snapshot.
        return File (context.cacheDir, "MFX$deviceId.png")
    }

    fun getThumbnailDate(is24HourFormat: Boolean, locale: Locale, tz: TimeZone): String {
        val dateFormat = if (is24HourFormat) {
            SimpleDateFormat("d MMMM yyyy HH:mm:ss", locale)
        } else {
            SimpleDateFormat("d MMMM yyyy hh:mm:ss a", locale)
        }
        dateFormat.timeZone = tz
        // Without a readable snapshot, the current time is shown.
        return dateFormat.format(lastSnapshotUpdate ?: Date())
    }

    @Throws(IOException::class)
    fun saveSnapshot(bitmap: Bitmap) {
        val bos = BufferedOutputStream(FileOutputStream(snapshotFile))
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
        bos.close()
    }
}
