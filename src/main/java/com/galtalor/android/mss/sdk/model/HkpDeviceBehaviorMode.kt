/*
 * Holds the Gson-mapped flags of one device behavior mode; each flag starts as false until a value
 * is mapped.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

class HkpDeviceBehaviorMode {


    @Expose
    val enabled: Boolean = false

    @Expose
    val chime: Boolean = false


    @Expose
    val deterrence: Boolean = false


    @Expose
    val indoor_siren_enabled_on_outdoor_detection: Boolean = false
}
