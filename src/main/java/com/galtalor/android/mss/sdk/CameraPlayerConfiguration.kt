package com.galtalor.android.mss.sdk

import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo

import java.util.Locale

/**
 * What the host gives the camera player: the camera, the view that shows it, and the options of
 * the player.
 *
 * @param locale locale of the dates shown and of the file names
 * @param playerLiveListener told when the live stream starts or stops playing
 * @param isCameraFAQAvailable whether the host can show the FAQ of an unavailable camera
 */
class CameraPlayerConfiguration @JvmOverloads constructor(
        val cameraDevice: GaltalorDeviceVideo,
        val cameraPlayerView: CameraPlayerView,
        val locale: Locale = Locale.getDefault(),
        val playerLiveListener: CameraPlayerLiveListener? = null,
        val isCameraFAQAvailable: Boolean = false)
