/*
 * Builds a WsMsg that starts a WebRTC stream for one device; init hands siteId, deviceId and the
 * fixed KEY to the base setters.
 */
package com.galtalor.android.mss.sdk.model

class WsMsgWebRtcStartStream(private val forward: Boolean,
                             private var session_id: String,
                             siteId: String,
                             deviceId: String) : WsMsg() {

    init {
        setSiteId(siteId)
        setDeviceId(deviceId)
        setKey(KEY)
    }

    val sessionId: String
        get() = session_id

    companion object {
        const val KEY = "video.webrtc.start"
    }
}
