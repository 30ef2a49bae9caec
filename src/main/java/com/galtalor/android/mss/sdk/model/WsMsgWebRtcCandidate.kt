package com.galtalor.android.mss.sdk.model

/**
 * One local ICE candidate, sent for one session of the given site.
 */
class WsMsgWebRtcCandidate(
        private val forward: Boolean,
        private var session_id: String,
        siteId: String,
        private val candidate: WebRtcCandidate) : WsMsg() {

    init {
        setSiteId(siteId)
        // KEY tells the receiver that this message carries a local ICE candidate.
        setKey(KEY)
    }

    val sessionId: String
        get() = session_id

    companion object {
        const val KEY = "video.webrtc.candidate"
    }
}
