/*
 * Abstract base of the entry detector models, giving their shared type and base definition id.
 */
package com.galtalor.android.mss.sdk.model

abstract class HkpEntryDetector : HkpDevice() {

    companion object {
        const val TYPE = "entry_detector"
        const val DEFINITION_ID = "home_secure_entry_detector"
    }



}
