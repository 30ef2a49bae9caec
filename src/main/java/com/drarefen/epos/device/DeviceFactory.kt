package com.drarefen.epos.device

import org.json.JSONObject

/**
 * Builds the [Device] of a device JSON (see EposConfig.deviceFactory); the app may give its own.
 */
open class DeviceFactory {

    /** Throws when the JSON gives no device this factory can build. */
    open fun getDevice(jsonObject: JSONObject?): Device {
        // A null JSON throws IllegalArgumentException here, before Device reads anything.
        requireNotNull(jsonObject) { "json objects should not be null" }
        return Device(jsonObject)
    }
}
