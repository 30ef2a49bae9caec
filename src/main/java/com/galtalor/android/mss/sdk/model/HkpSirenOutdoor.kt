package com.galtalor.android.mss.sdk.model

/**
 * Outdoor variant of the siren, selected by its definition id.
 */
class HkpSirenOutdoor : HkpSiren() {
    companion object {
        /**
         * Définition id de l'objet HkDevice renvoyé par l'API.
         */
        const val DEFINITION_ID = "home_secure_siren_outdoor"
    }
}
