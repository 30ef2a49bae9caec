/*
 * Sends WebRTC signaling messages for start, hang-up, candidate, answer and keep-alive by pushing
 * WsMsg objects into an upstream RxJava PublishSubject. Each public method first logs an error if
 * the subject is null and then sends through a ?. call. With no subject, the message is therefore
 * dropped without throwing.
 */
package com.galtalor.android.mss.sdk.model

import android.util.Log
import io.reactivex.subjects.PublishSubject

class WebSocketRequests internal constructor(private val webSocket: PublishSubject<WsMsg>?) {

    companion object {
        private const val TAG = "WebSocketRequests"
    }

    fun startWebRtcStream(sessionId: String, siteId: String, deviceId: String) {
        checkWebSocketValidity()
        // Every message passes true as its first argument along with the session and site ids;
        // only the start message also carries deviceId.
        webSocket?.onNext(WsMsgWebRtcStartStream(true, sessionId, siteId, deviceId))
    }

    fun stopWebRtcStream(sessionId: String, siteId: String) {
        checkWebSocketValidity()
        webSocket?.onNext(WsMsgWebRtcHangUp(true, sessionId, siteId))
    }

    fun forwardWebRtcCandidate(sessionId: String, siteId: String, candidate: WebRtcCandidate) {
        checkWebSocketValidity()
        webSocket?.onNext(WsMsgWebRtcCandidate(true, sessionId, siteId, candidate))
    }

    fun sendWebRtcAnswer(sessionId: String, siteId: String, answer: WebRtcAnswer) {
        checkWebSocketValidity()
        webSocket?.onNext(WsMsgWebRtcAnswer(true, sessionId, siteId, answer))
    }

    fun keepWebRtcAlive(sessionId: String, siteId: String) {
        checkWebSocketValidity()
        webSocket?.onNext(WsMsgWebRtcKeepAlive(true, sessionId, siteId))
    }

    private fun checkWebSocketValidity(){
        if (webSocket == null) {
            Log.e(TAG, "Upstream websocket is NULL, can't send any websocket message")
        }
    }
}
