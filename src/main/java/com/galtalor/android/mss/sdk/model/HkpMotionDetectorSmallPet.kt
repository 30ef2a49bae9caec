package com.galtalor.android.mss.sdk.model

/**
 * Small-pet variant of the motion detector, selected by its definition id.
 */
class HkpMotionDetectorSmallPet : HkpMotionDetector() {
    companion object {
        /**
         * Définition id de l'objet HkDevice renvoyé par l'API.
         */
        const val DEFINITION_ID = "home_secure_motion_detector_small_pet"
    }
}
