/*
 * Builds a WsMsg for hanging up a WebRTC session; init hands siteId and the fixed KEY to the base
 * setters.
 */
package com.galtalor.android.mss.sdk.model

class WsMsgWebRtcHangUp (
        private val forward: Boolean,
        private var session_id: String,
        siteId: String) : WsMsg() {

    init {
        setSiteId(siteId)
        setKey(KEY)
    }

    val sessionId: String
        get() = session_id

    companion object {
        const val KEY = "video.webrtc.hang_up"
    }
}
