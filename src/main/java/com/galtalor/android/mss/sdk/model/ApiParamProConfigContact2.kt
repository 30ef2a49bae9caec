/*
 * Request body carrying the second contact, which stays null until it is set.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

class ApiParamProConfigContact2 {

    @Expose var contact2: GaltalorServiceV2SotelContact? = null

}
