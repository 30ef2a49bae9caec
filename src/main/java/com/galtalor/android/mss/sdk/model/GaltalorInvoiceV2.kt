package com.galtalor.android.mss.sdk.model

/**
 * Objet facture
 * @property amount le montant de la facture
 * @property currency la devise associée au montant
 * @property invoiced_id l'id associée à la facture
 * @property paid_on la date à laquelle le paiement à été effectué
 * @property download_url le lien de téléchargement
 * */
open class GaltalorInvoiceV2 {
    /**
     * The field names match the snake_case keys of the invoice payload.
     */
    var amount: Int = 0
    var invoiced_id: String = ""
    var paid_on: String = ""
    var currency: String = ""
    var download_url: String = ""
}
