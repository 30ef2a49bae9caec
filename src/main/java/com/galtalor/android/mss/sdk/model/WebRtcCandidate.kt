package com.galtalor.android.mss.sdk.model

/**
 * ICE candidate forwarded to the camera, with the field names of an RTCIceCandidateInit.
 */
class WebRtcCandidate(
        private val candidate: String?,
        private val sdpMid: String?,
        private val sdpMLineIndex: Int)
