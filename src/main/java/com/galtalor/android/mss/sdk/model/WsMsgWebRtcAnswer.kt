package com.galtalor.android.mss.sdk.model

/**
 * The answer to a camera's offer, sent for one session of the given site.
 */
class WsMsgWebRtcAnswer(
        private val forward: Boolean,
        private var session_id: String,
        siteId: String,
        private val answer: WebRtcAnswer) : WsMsg() {

    init {
        setSiteId(siteId)
        // KEY tells the receiver that this message answers its offer.
        setKey(KEY)
    }

    val sessionId: String
        get() = session_id

    companion object {
        const val KEY = "video.webrtc.answer"
    }
}
