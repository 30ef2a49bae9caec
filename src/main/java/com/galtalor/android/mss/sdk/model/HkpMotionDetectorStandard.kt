package com.galtalor.android.mss.sdk.model

/**
 * Classe définissant un détecteur de mouvement standard.
 */
class HkpMotionDetectorStandard : HkpMotionDetector() {
    /**
     * Identifies this standard detector among the HkDevice definitions returned by the API.
     */
    companion object {
        /**
         * Définition id de l'objet HkDevice pour un HkMotionDetectorStandard
         */
        const val DEFINITION_ID = "home_secure_motion_detector_standard"
    }
}
