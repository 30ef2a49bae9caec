/*
 * Builds an RxJava callback that stores each emitted room list in the in-memory site cache.
 */
package com.galtalor.android.mss.sdk

import com.galtalor.android.mss.sdk.model.room.RoomList

import io.reactivex.functions.Consumer

object MemoryCacheUpdateCommon {

    fun setRooms(siteId: String?): Consumer<RoomList> {
        // With a null siteId, the callback discards the emitted list.
        return Consumer<RoomList> { runner ->
            if (siteId != null) {
                Galtalor.getData().setSiteRooms(siteId, runner)
            }
        }
    }
}
