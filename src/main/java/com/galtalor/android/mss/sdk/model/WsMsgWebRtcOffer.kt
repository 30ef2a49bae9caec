package com.galtalor.android.mss.sdk.model

/**
 * SDP offer sent by the camera for a WebRTC session; both fields are "" when absent.
 */
class WsMsgWebRtcOffer : WsMsg() {

    private var session_id: String = ""

    /**
     * The private setter means only deserialization fills it; callers just read it.
     */
    var sdp: String = ""
        private set

    val sessionId: String
        get() = session_id

    companion object {
        const val KEY = "video.webrtc.offer"
    }
}
