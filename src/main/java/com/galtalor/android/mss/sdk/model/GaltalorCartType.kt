package com.galtalor.android.mss.sdk.model

import androidx.annotation.StringDef

class GaltalorCartType {

    companion object {
        /**
         * type de carte sur lequel l'utilisateur valide la souscription à un abonnement
         */
        const val CHECKOUT = "checkout"

        /**
         * type de carte sur lequel l'utilisateur valide une montée en gamme de son abonnement
         */
        const val UPSELL = "upsell"
    }

    /**
     * Cet Annotation définit le type accepté pour la lecture d'objet GaltalorCartType
     */
    @StringDef(CHECKOUT, UPSELL)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Type
}
