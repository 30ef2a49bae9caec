package com.galtalor.android.mss.sdk.model

class GaltalorCheckoutResponseV2 {
    /**
     * Lien à afficher dans le navigateur
     */
    val url = ""

    /**
     * Statut de l'opération de souscription.
     */
    val status = ""

    companion object {

        /**
         * Possible values of status; each combines immediate or postponed with new, update or
         * delete.
         */
        val CHECKOUT_STATUS_IMM_NEW  = "immediate_new"
        val CHECKOUT_STATUS_IMM_UPD = "immediate_update"
        val CHECKOUT_STATUS_PPD_UPD = "postponed_update"
        val CHECKOUT_STATUS_PPD_DEL = "postponed_delete"
    }
}
