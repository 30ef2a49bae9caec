package com.galtalor.android.mss.sdk

/**
 * Contract a camera player uses to reach the Fragment or Activity that hosts it, for its
 * collaborators and for navigation.
 */
internal interface GaltalorCameraPlayerHost {

    /**
     * @return the camera manager
     */
    val manager: CameraManagerFragment?

    /**
     * @return the player configuration
     */
    val configuration: CameraPlayerConfiguration

    /**
     * Present the FAQ for unavailable cameras
     */
    fun presentUnavailableCameraFAQ()

    /**
     * Ask the host Fragment/Activity to present the Upsell screen
     */
    fun presentUpsell()

}
