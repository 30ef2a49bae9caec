/*
 * Identifies the water risk detector by its API definition id.
 */
package com.galtalor.android.mss.sdk.model

class HkpRiskDetectorWater : HkpRiskDetector() {
    companion object {
        const val DEFINITION_ID = "home_secure_risk_detector_water"
    }
}
