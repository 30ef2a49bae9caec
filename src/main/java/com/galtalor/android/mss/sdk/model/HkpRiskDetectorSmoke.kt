package com.galtalor.android.mss.sdk.model

/**
 * Smoke variant of the risk detector, selected by its definition id.
 */
class HkpRiskDetectorSmoke : HkpRiskDetector() {
    companion object {
        /**
         * Définition id de l'objet HkDevice renvoyé par l'API.
         */
        const val DEFINITION_ID = "home_secure_risk_detector_smoke"
    }
}
