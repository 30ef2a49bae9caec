package com.galtalor.android.mss.sdk.model

/**
 * Base for sirens; subclasses add their own definition id.
 */
abstract class HkpSiren : HkpDevice() {
    companion object {
        /**
         * Type de l'objet HkDevice renvoyé par l'API.
         */
        const val TYPE = "siren"
    }
}
