/*
 * Cart service request body that adds a mutable list of camera ids, starting empty, to the
 * selected flag.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

class ApiParamCvrCartService(selected: Boolean) : ApiParamCartService(selected) {

    @Expose
    var camera_ids : MutableList<String> = mutableListOf<String>()
}
