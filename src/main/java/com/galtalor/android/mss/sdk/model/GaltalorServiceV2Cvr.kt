/*
 * Adds a discount price, camera id lists and an included camera count to a service, for
 * GaltalorPlan's cvr slots.
 */
package com.galtalor.android.mss.sdk.model

class GaltalorServiceV2Cvr : GaltalorServiceV2() {
    var discount_price: Int = 0
    var camera_ids: List<String> = listOf()
    var camera_ids_unchangeable: List<String> = listOf()
    var included_camera: Int = 0
}
