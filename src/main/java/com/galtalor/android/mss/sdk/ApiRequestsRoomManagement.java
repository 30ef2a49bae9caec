package com.galtalor.android.mss.sdk;

/**
 * {@link Galtalor} requests on the rooms of a site; the app makes none of them.
 */
public class ApiRequestsRoomManagement {
}
