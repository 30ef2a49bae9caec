package com.drarefen.epos.device

import java.text.Collator

/**
 * Orders devices by label (alphabetical, ignoring case and accents), then by device URL.
 */
class DeviceComparator : Comparator<Device> {
    private val collator = Collator.getInstance().apply { strength = Collator.PRIMARY }

    override fun compare(first: Device, second: Device): Int {
        val byLabel = collator.compare(first.label, second.label)
        // The URL decides only when the collator finds the labels equal, so only equal URLs
        // compare as 0.
        return if (byLabel != 0) byLabel else first.deviceUrl.compareTo(second.deviceUrl)
    }
}
