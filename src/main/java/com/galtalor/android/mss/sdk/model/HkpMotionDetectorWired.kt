package com.galtalor.android.mss.sdk.model

/**
 * Wired variant of the motion detector, selected by its definition id.
 */
class HkpMotionDetectorWired : HkpMotionDetector() {
    companion object {
        /**
         * Définition id de l'objet HkDevice pour un HkpMotionDetectorWired
         */
        const val DEFINITION_ID = "home_secure_motion_detector_wired"
    }
}
