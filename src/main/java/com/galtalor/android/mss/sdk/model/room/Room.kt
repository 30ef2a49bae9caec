package com.galtalor.android.mss.sdk.model.room

import com.galtalor.android.mss.sdk.model.GaltalorDevice
import com.galtalor.android.mss.sdk.model.GaltalorSirenOutdoor
import com.galtalor.android.mss.sdk.model.GaltalorSoc

/**
 * Holds details for the galtalor room
 */
class Room {

    lateinit var id: String
    lateinit var name: String

    /**
     * Default constructor
     */
    constructor() {}

    /**
     * Copy constructor.
     * @param room room to copy
     */
    constructor(room: Room) {
        // Both fields are lateinit, so copying a Room whose id or name was never set throws
        // UninitializedPropertyAccessException.
        id = room.id
        name = room.name
    }

    /**
     * Makes a new Room; its strings are shared with the original, and strings cannot change.
     */
    fun copy(): Room {
        return Room(this)
    }

    companion object {

        /**
         * For device attached to a room, we currently do not consider
         * outdoor sirens and soc devices.
         * @param device to check room for
         * @return true if device can be put in a room
         */
        fun isRoomDevice(device: GaltalorDevice?): Boolean {
            // A null device is neither type, so it returns true.
            return !(device is GaltalorSirenOutdoor || device is GaltalorSoc)
        }
    }
}
