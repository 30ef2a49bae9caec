/*
 * Turns a device JSON object into a Device by reflection: the widget names a class in the overkiz
 * package, built through its JSONObject constructor; if no such Device class exists, the numeric
 * type picks Sensor or Device.
 */
package com.drarefen.epos.device

import com.drarefen.epos.enums.DeviceType
import org.json.JSONObject

/**
 * Builds the device.overkiz class named after the device's widget, a [Sensor] for another sensor, else a [Device].
 */
class DefaultDeviceFactory : DeviceFactory() {

    override fun getDevice(jsonObject: JSONObject?): Device {
        requireNotNull(jsonObject) { "json objects should not be null" }
        // A widget "DoorWithWP2" is looked up as the class "DoorWP2".
        val widget = jsonObject.optString("widget").replace("WithWP2", "WP2")
        val type = try {
            Class.forName("com.drarefen.epos.device.overkiz.$widget")
        } catch (e: ClassNotFoundException) {
            null
        }
        if (type != null && Device::class.java.isAssignableFrom(type)) {
            return type.getConstructor(JSONObject::class.java).newInstance(jsonObject) as Device
        }
        return if (DeviceType.fromValue(jsonObject.optInt("type")) == DeviceType.TYPE_SENSOR) Sensor(jsonObject)
        else Device(jsonObject)
    }
}
