/*
 * Updater for ApiParamProConfigContact2; unlike the Contact1 updater it accepts a null contact,
 * which init stores as is in contact2.
 */
package com.galtalor.android.mss.sdk.model

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection

class UpdaterApiParamProConfigContact2(contact: GaltalorServiceV2SotelContact?)
    : UpdaterWithJavaReflection<ApiParamProConfigContact2>(ApiParamProConfigContact2::class.java) {

    var contact2: GaltalorServiceV2SotelContact? = null

    init {
        contact2 = contact
    }
}
