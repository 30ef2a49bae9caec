/*
 * Abstract base of the motion detector models, giving their shared type and base definition id.
 */
package com.galtalor.android.mss.sdk.model

abstract class HkpMotionDetector : HkpDevice() {
    companion object {
        const val TYPE = "motion_detector"
        const val DEFINITION_ID = "home_secure_motion_detector"
    }


}
