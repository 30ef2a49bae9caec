/*
 * Device subtype whose only addition is a constant definition id for smoke detectors.
 */
package com.galtalor.android.mss.sdk.model

class GaltalorSmokeDetector : GaltalorDevice() {
    companion object {
        const val DEFINITION_ID = "sp_smoke_detector"
    }
}
