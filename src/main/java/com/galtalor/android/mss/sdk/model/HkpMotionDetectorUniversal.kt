package com.galtalor.android.mss.sdk.model

/**
 * Universal variant of the motion detector, selected by its definition id.
 */
class HkpMotionDetectorUniversal : HkpMotionDetector() {
    companion object {
        /**
         * Définition id de l'objet HkDevice pour un HkpMotionDetectorUniversal
         */
        const val DEFINITION_ID = "home_secure_motion_detector_universal"
    }
}
