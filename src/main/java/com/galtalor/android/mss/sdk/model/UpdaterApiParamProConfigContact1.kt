/*
 * Updater for ApiParamProConfigContact1 carrying one non-null contact, which the init block
 * assigns to contact1 at construction.
 */
package com.galtalor.android.mss.sdk.model

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection

class UpdaterApiParamProConfigContact1(contact: GaltalorServiceV2SotelContact)
    : UpdaterWithJavaReflection<ApiParamProConfigContact1>(ApiParamProConfigContact1::class.java) {
    var contact1: GaltalorServiceV2SotelContact? = null

    init {
        contact1 = contact
    }
}
