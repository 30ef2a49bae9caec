package com.galtalor.android.mss.sdk.model.room

/**
 * Holds multiple room details for the galtalor sites
 */
class RoomList {

    /**
     * Reading this or rooms before they are assigned throws.
     */
    lateinit var default: String

    lateinit var rooms: List<Room>
}
