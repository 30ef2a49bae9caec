package com.drarefen.epos.uiclass

import com.drarefen.epos.device.Device
import com.drarefen.epos.enums.DeviceType

/**
 * A class of devices of the same kind for the user (uiClass of the device JSON: "RollerShutter", "Light"...), with
 * its devices. UiClassManager builds one per uiClass name and adds the devices to it.
 */
open class UiClass(val name: String, val deviceType: DeviceType) {

    private val devices = ArrayList<Device>()

    /** Adds the device (once) and links it to this class ([Device.uiClass]). */
    fun addDevice(device: Device) {
        // All access to the list locks on it, and readers get a copy, so a reader never sees a
        // change half made.
        synchronized(devices) {
            // A device already in the class is not added twice, but it is still linked again
            // below.
            if (!devices.contains(device)) devices.add(device)
        }
        device.uiClass = this
    }

    fun removeDevice(device: Device) {
        synchronized(devices) { devices.remove(device) }
    }

    /**
     * A copy made under the lock, so callers can filter or iterate it while devices are added or
     * removed.
     */
    fun getDevices(): List<Device> = synchronized(devices) { ArrayList(devices) }

    /** The devices placed in that place. */
    fun getDevicesByAreaOID(placeOID: String): List<Device> = getDevices().filter { it.placeOID == placeOID }

    /** The devices placed in any of those places. */
    fun getDevicesByAreaOIDs(placeOIDs: List<String>): List<Device> = getDevices().filter { it.placeOID in placeOIDs }

    override fun toString(): String = name
}
