package com.galtalor.android.mss.sdk.model

/**
 * Classe définissant une télécommande 4 boutons dans l'alarme.
 */
class HkpRemote4Buttons : HkpRemote() {
    /**
     * Shares TYPE with HkpRemote; only DEFINITION_ID separates the four-button model.
     */
    companion object {
        /**
         * Définition id de l'objet HkDevice renvoyé par l'API.
         */
        const val DEFINITION_ID = "home_secure_remote_4"
    }
}
