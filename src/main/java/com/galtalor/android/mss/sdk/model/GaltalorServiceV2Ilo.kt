/*
 * Service subtype for GaltalorPlan's ilo_france slot, carrying a private bundle type and price.
 */
package com.galtalor.android.mss.sdk.model

class GaltalorServiceV2Ilo : GaltalorServiceV2() {
    private var bundle_type: String = ""
    private var bundle_price : Int = 0
}
