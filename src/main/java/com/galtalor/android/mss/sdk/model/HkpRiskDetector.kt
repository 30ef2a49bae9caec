package com.galtalor.android.mss.sdk.model

/**
 * Base for risk detectors; subclasses add their own definition id.
 */
abstract class HkpRiskDetector : HkpDevice() {
    companion object {
        /**
         * Type de l'objet HkDevice renvoyé par l'API.
         */
        const val TYPE = "risk_detector"
    }
}
