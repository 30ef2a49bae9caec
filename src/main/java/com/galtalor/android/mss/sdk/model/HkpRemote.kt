package com.galtalor.android.mss.sdk.model

/**
 * Base for every remote; subclasses add their own definition id.
 */
abstract class HkpRemote : HkpDevice() {
    companion object {
        /**
         * Type de l'objet HkDevice renvoyé par l'API.
         */
        const val TYPE = "remote"
    }
}
