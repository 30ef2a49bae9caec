/*
 * Enumerates the smoke detector roles, with unknown as a separate constant.
 */
package com.galtalor.android.mss.sdk.model

enum class GaltalorSmokeDetectorRole {
    isolated,
    coordinator,
    end_device,
    unknown
}
