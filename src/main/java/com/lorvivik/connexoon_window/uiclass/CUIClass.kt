package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.device.Device
import com.drarefen.epos.uiclass.UiClass

/**
 * Lets app UI classes filter devices by place; only instances that are also UiClass return
 * devices.
 */
interface CUIClass {
    /**
     * Returns the <code>Device</code>s linked with this <code>UiClass</code>,
     * all of them when no place is given.
     *
     * @param placeOID the place oid
     * @return a list of <code>Device</code> instances
     * @see UiClass.getDevicesByAreaOID
     */
    fun getDevicesByPlace(placeOID: String?): List<Device> {
        // Any implementer that is not a UiClass always gets an empty list.
        return if (this is UiClass) {
            // A null place means no filter, so every device of the class is returned.
            if (placeOID == null) getDevices() else getDevicesByAreaOID(placeOID)
        } else emptyList()
    }

    /**
     * Returns the <code>Device</code>s linked with this <code>UiClass</code>,
     * all of them when no places are given.
     *
     * @param placeOIDs the place oids
     * @return a list of <code>Device</code> instances
     * @see UiClass.getDevicesByAreaOIDs
     */
    fun getDevicesByPlace(placeOIDs: List<String>?): List<Device> {
        return if (this is UiClass) {
            // A null list means no filter; an empty list is passed on to the area filter
            // unchanged.
            if (placeOIDs == null) getDevices() else getDevicesByAreaOIDs(placeOIDs)
        } else emptyList()
    }
}
