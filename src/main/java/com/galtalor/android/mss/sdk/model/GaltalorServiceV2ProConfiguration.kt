/*
 * Serializable service settings: the allowed profiles, the client and emergency numbers, an
 * intervention count and two contacts.
 */
package com.galtalor.android.mss.sdk.model

import java.io.Serializable

@Suppress("PropertyName")
open class GaltalorServiceV2ProConfiguration : Serializable {
    enum class Profiles {
        admin,
        family,
        neighbor
    }
    var authorized_profiles: List<Profiles> = listOf()
    /**
     * extractAxaEmergencyData needs both this and emergency_phone to be non-empty, or it returns
     * null.
     */
    var client_number: String? = null
    var emergency_phone: String? = null
    var intervention_count: Int? = null
    var contact1: GaltalorServiceV2SotelContact? = null
    var contact2: GaltalorServiceV2SotelContact? = null
}
