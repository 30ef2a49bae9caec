package com.galtalor.android.mss.sdk.model

/**
 * Two-button remote, told apart from other remotes by its definition id.
 */
class HkpRemote2Buttons : HkpRemote() {
    companion object {
        /**
         * Définition id de l'objet HkDevice renvoyé par l'API.
         */
        const val DEFINITION_ID = "home_secure_remote_2"
    }
}
