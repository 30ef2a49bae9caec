/*
 * Dog motion detector variant with its own definition id that hides the base one.
 */
package com.galtalor.android.mss.sdk.model

class HkpMotionDetectorDog : HkpMotionDetector() {

    companion object {
        const val DEFINITION_ID = "home_secure_motion_detector_dog"
    }
}
