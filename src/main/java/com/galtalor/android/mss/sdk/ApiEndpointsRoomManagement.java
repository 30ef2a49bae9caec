package com.galtalor.android.mss.sdk;

/**
 * Endpoints of the rooms of a site; the app calls none of them.
 */
interface ApiEndpointsRoomManagement {
}
