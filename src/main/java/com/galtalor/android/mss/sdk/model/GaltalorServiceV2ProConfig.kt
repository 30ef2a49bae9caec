/*
 * Wraps a service configuration and its error list, and turns that configuration into emergency
 * data.
 */
package com.galtalor.android.mss.sdk.model

import java.io.Serializable

open class GaltalorServiceV2ProConfig : Serializable {
    var configuration: GaltalorServiceV2ProConfiguration? = null
    var error: List<String> = listOf()

    fun extractAxaEmergencyData(): GaltalorEmergencyData? {
        // A null configuration, or a null or empty phone or client number, yields null.
        return if (configuration?.emergency_phone.isNullOrEmpty() || configuration?.client_number.isNullOrEmpty()) null
        else GaltalorEmergencyData(configuration?.emergency_phone, configuration?.client_number)
    }
}
