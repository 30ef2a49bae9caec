/*
 * Maps the brand_id from server JSON and tests it against the known brand strings listed in
 * BrandValue.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

class Brand {
    /**
     * @return The brand_id
     */
    /**
     * @param brand_id The brand_id
     */
    @Expose
    private val brand_id: String = ""

    enum class BrandValue(var value: String) {
        SP("lorvivik_protect"),
        TOON("toon"),
        ILO("ilo"),
        HKP("home_keeper")
    }

    /**
     * Each check is an exact, case-sensitive string match, so an empty or unknown brand_id makes
     * all four checks false.
     */
    val isHKP: Boolean
        get() = this.brand_id == BrandValue.HKP.value

    val isToon: Boolean
        get() = this.brand_id == BrandValue.TOON.value

    val isIlo: Boolean
        get() = this.brand_id == BrandValue.ILO.value

    val isSP: Boolean
        get() = this.brand_id == BrandValue.SP.value

}
