package com.galtalor.android.mss.sdk;

/**
 * Marker for Updater, all updaters should implement this interface for coherency
 */
interface Updater {
}
