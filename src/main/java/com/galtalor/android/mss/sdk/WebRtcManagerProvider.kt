/*
 * Lets the host app supply the context, renderer, site id and device id the manager needs, and
 * receive stream connect and close callbacks.
 */
package com.galtalor.android.mss.sdk

import android.content.Context
import org.webrtc.SurfaceViewRenderer

interface WebRtcManagerProvider {

    val surfaceViewRenderer: SurfaceViewRenderer?
    fun getContext(): Context?
    val siteId: String?
    val deviceId: String?
    fun onStreamConnected()
    fun onStreamClosed()

}
