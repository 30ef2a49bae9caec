package com.galtalor.android.mss.sdk.model

class GaltalorCheckoutV2 {
    /**
     * Le nouveau plan choisi par l'utilisateur.
     */
    val plan: GaltalorPlan? = null

    /**
     * Les informations relatives à l'opération de souscription.
     */
    val checkout = GaltalorCheckoutResponseV2()
}
