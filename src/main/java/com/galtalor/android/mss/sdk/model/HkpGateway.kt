/*
 * Open gateway device model holding its type and definition ids plus a private serialized flag for
 * an integrated siren.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

open class HkpGateway : HkpDevice() {

    companion object {
        const val TYPE = "box"
        const val DEFINITION_ID = "home_secure_gateway"
    }


    @Expose
    private var has_integrated_siren: Boolean = false



}
