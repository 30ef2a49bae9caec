/*
 * Entry detector variant whose own DEFINITION_ID hides the base definition id.
 */
package com.galtalor.android.mss.sdk.model

class HkpEntryDetectorAluminium : HkpEntryDetector() {
    companion object {
        const val DEFINITION_ID = "home_secure_entry_detector_carpentry_alu"
    }
}
