/*
 * Request body carrying the first contact, which stays null until it is set.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

class ApiParamProConfigContact1 {

    @Expose var contact1: GaltalorServiceV2SotelContact? = null

}
