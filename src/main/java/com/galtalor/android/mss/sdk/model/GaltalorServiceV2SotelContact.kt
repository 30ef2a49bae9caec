package com.galtalor.android.mss.sdk.model

import java.io.Serializable

/**
 * Contact person of a pro configuration, with the fields of [GaltalorServiceContact].
 */
@Suppress("PropertyName")
class GaltalorServiceV2SotelContact : Serializable {
    /**
     * The snake_case names are the JSON keys. Each field starts as "" rather than null.
     */
    var user_id: String = ""
    var phone: String = ""
    var email: String = ""
    var first_name: String = ""
    var last_name: String = ""
}
