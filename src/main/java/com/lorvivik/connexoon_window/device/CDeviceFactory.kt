/*
 * Builds a Device from its JSON by reading the widget name, swapping the Sunea 40 names for
 * PositionableScreen, and reflectively calling the JSONObject constructor of the window-package
 * class named W plus that name. The new device's widget field is then set to the swapped name, and
 * a DoorLock that is not of protocol OPENDOORS is rejected with IllegalArgumentException.
 */
package com.lorvivik.connexoon_window.device

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceFactory
import com.drarefen.epos.device.overkiz.DoorLock
import com.drarefen.epos.models.Protocol
import org.json.JSONObject

class CDeviceFactory : DeviceFactory() {
    private val TAG = CDeviceFactory::class.java.name

    /**
     * @param jsonObject device json
     * @return device instance
     */
    override fun getDevice(jsonObject: JSONObject?): Device {
        require(jsonObject != null) { "json objects should not be null" }
        val widget = jsonObject.optString("widget")
        // For example, DropArmAwning becomes PositionableScreen, so WPositionableScreen is the
        // class loaded.
        val newWidget = changeSunea40Device(widget)
        // Device classes are looked up by widget name with a "W" prefix
        val o = Class.forName("com.lorvivik.connexoon_window.device.window.W$newWidget")
            .getConstructor(
                JSONObject::class.java
            ).newInstance(jsonObject)
        // A widget with no matching W class fails earlier with ClassNotFoundException, and a class
        // that is not a Device fails here with ClassCastException.
        val device = o as Device
        device.widget = newWidget
        if (o is DoorLock) {
            if (!o.isProtocol(Protocol.OPENDOORS)) {
                throw IllegalArgumentException("Normal DoorLock is not supported")
            }
        }
        return o
    }

    // Sunea 40 widgets are handled as a PositionableScreen
    fun changeSunea40Device(widget: String): String {
        return if (sunea40List.contains(widget)) "PositionableScreen" else widget
    }

    companion object {
        /**
         * These are the widget names that changeSunea40Device swaps.
         */
        private val sunea40List = listOf("PergolaSideScreen", "DropArmAwning", "AwningValance")
    }
}
