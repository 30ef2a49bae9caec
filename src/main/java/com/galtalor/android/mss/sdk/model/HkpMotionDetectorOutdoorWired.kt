/*
 * Outdoor wired motion detector variant with its own definition id hiding the base one.
 */
package com.galtalor.android.mss.sdk.model

class HkpMotionDetectorOutdoorWired : HkpMotionDetector() {

    companion object {
        const val DEFINITION_ID = "home_secure_motion_detector_outdoor_wired"
    }
}
