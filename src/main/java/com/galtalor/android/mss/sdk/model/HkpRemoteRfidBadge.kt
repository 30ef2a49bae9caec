package com.galtalor.android.mss.sdk.model

/**
 * Classe définissant une badge RFID
 */
class HkpRemoteRfidBadge : HkpRemote() {
    /**
     * The badge is modelled as a remote, so it shares the remote TYPE.
     */
    companion object {
        /**
         * Définition id de l'objet HkDevice renvoyé par l'API.
         */
        const val DEFINITION_ID = "home_secure_rfid_badge"
    }
}
