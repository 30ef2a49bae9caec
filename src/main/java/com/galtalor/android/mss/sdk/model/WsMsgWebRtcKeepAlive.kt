package com.galtalor.android.mss.sdk.model

/**
 * Sent to keep one WebRTC session of the given site open.
 */
class WsMsgWebRtcKeepAlive(
        private val forward: Boolean,
        private var session_id: String,
        siteId: String) : WsMsg() {

    init {
        setSiteId(siteId)
        // KEY tells the receiver to keep the session open.
        setKey(KEY)
    }

    val sessionId: String
        get() = session_id

    companion object {
        const val KEY = "video.webrtc.keep_alive"
    }
}
