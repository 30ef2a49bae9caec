/*
 * Runs one receive-side WebRTC session at a time through a process-wide singleton: it requests a
 * stream over the web socket, answers the remote offer, forwards local ICE candidates and routes
 * incoming audio and video to a renderer. initiatePeerConnection has to run first. It rebuilds the
 * factory and connection, stores the provider, listens for remote hang-ups and switches the audio
 * manager into communication mode. startWebRtcStream then creates a session id and listens for the
 * offer that matches it. The two SdpObserver classes chain setRemoteDescription, createAnswer,
 * setLocalDescription and sending the answer. closePeerConnection releases the views and restores
 * the saved audio settings; it runs on a hang-up, an ICE disconnect or failure, or a content
 * error.
 */
package com.galtalor.android.mss.sdk

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.util.Log
import com.galtalor.android.mss.sdk.model.WebRtcAnswer
import com.galtalor.android.mss.sdk.model.WebRtcCandidate
import com.galtalor.android.mss.sdk.model.WsMsg
import com.galtalor.android.mss.sdk.model.WsMsgWebRtcHangUp
import com.galtalor.android.mss.sdk.model.WsMsgWebRtcOffer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.UUID
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceViewRenderer

/**
 * The constructor is private, so shared() returns the only instance. Its state carries over from
 * one session to the next, which is why initiatePeerConnection disposes the previous objects
 * before building new ones.
 */
class WebRtcManager private constructor(): PeerConnection.Observer {

    private var peerConnectionFactory: PeerConnectionFactory? = null
    internal var peerConnection: PeerConnection? = null
    private var rootEglBase: EglBase? = null
    private var provider: WebRtcManagerProvider? = null

    /**
     * Handles both the createAnswer result and the later setLocalDescription, so both steps of the
     * local side report to this one object.
     */
    private val localAnswerObserver = LocalAnswerObserver()
    internal val remoteOfferObserver = RemoteOfferObserver()
    /**
     * Used only for createAnswer; it asks to receive both audio and video.
     */
    private val mediaConstraints: MediaConstraints
    /**
     * Holds the last ICE state the connection reported, and is reset to NEW on every
     * initiatePeerConnection.
     */
    var connectionState: PeerConnection.IceConnectionState
        private set
    private var renderer: SurfaceViewRenderer? = null

    init {
        mediaConstraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
        }
        connectionState = PeerConnection.IceConnectionState.NEW
    }

    //region Observable from peer connection
    override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {}
    override fun onIceConnectionReceivingChange(receiving: Boolean) {}
    override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {}
    override fun onRemoveStream(mediaStream: MediaStream) {}
    override fun onRenegotiationNeeded() {}
    override fun onDataChannel(dataChannel: DataChannel) {}
    override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>) {}
    override fun onAddTrack(rtpReceiver: RtpReceiver, mediaStreams: Array<out MediaStream>) {}

    /**
     * The state is stored before acting on it, so a caller reading connectionState after a
     * teardown still sees DISCONNECTED or FAILED.
     */
    override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
        this.connectionState = iceConnectionState
        when (iceConnectionState) {
            // A DISCONNECTED or FAILED state tears the whole session down. The connection is not left to
            // recover on its own.
            PeerConnection.IceConnectionState.DISCONNECTED,
            PeerConnection.IceConnectionState.FAILED ->
                closePeerConnection()
            PeerConnection.IceConnectionState.CONNECTED ->
                provider?.onStreamConnected()
            else -> {}
        }
    }

    /**
     * A candidate is forwarded only while a session id and a site id both exist; candidates
     * gathered before startWebRtcStream or after closePeerConnection are dropped.
     */
    override fun onIceCandidate(iceCandidate: IceCandidate) {
        sessionId?.also { session ->
           provider?.siteId?.also {
                Galtalor.getWebSocketRequests().forwardWebRtcCandidate(
                    session,
                    it,
                    WebRtcCandidate(iceCandidate.sdp, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex))
            }
        }
    }

    private var currentAudioTrack: AudioTrack? = null

    /**
     * Only the last audio track and the last video track are used. For example, with two audio
     * tracks, index 1 gets gain AUDIO_TRACK_GAIN and index 0 is left untouched. The video sink is
     * attached only if a renderer was passed to initiatePeerConnection.
     */
    override fun onAddStream(mediaStream: MediaStream) {
        if (mediaStream.audioTracks.isNotEmpty()) {
            this.currentAudioTrack = mediaStream.audioTracks[mediaStream.audioTracks.size - 1]
            this.currentAudioTrack?.setVolume(AUDIO_TRACK_GAIN)
            this.currentAudioTrack?.setEnabled(true)
        }
        if (mediaStream.videoTracks.isNotEmpty()) {
            mediaStream.videoTracks[mediaStream.videoTracks.size - 1]?.let { videoTrack ->
                videoTrack.setEnabled(true)
                renderer?.let { videoTrack.addSink(it) }
            }
        }
    }
    //endregion

    private fun creatingPeerConnectionFactory(provider: WebRtcManagerProvider) {
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions
                .builder(provider.getContext())
                .setEnableInternalTracer(false)
                .setFieldTrials("Enabled/")
                .createInitializationOptions())

        peerConnectionFactory = PeerConnectionFactory.builder()
            .setOptions(PeerConnectionFactory.Options())
            .createPeerConnectionFactory()

        // Each call creates a new EGL base, and initSurfaceViewRenderer takes its context from it,
        // so the renderer has to be initialised after this runs.
        rootEglBase = EglBase.create()
    }

    private fun initSurfaceViewRenderer(renderer: SurfaceViewRenderer) {
        // Releasing first lets a renderer that was already initialised be bound again to the newly
        // created EGL context.
        renderer.release()
        renderer.init(rootEglBase?.eglBaseContext, null)
        renderer.setEnableHardwareScaler(true)
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        Logging.enableLogToDebugOutput(Logging.Severity.LS_VERBOSE)
    }

    private fun createPeerConnection() {
        val iceServers = mutableListOf<PeerConnection.IceServer>()
        // Builds the single ICE server from the current user's TURN URL and credentials. If there
        // is no user, nulls are passed through.
        iceServers += PeerConnection.IceServer.builder(Galtalor.getData().user?.turnUrl)
            .setUsername(Galtalor.getData().user?.turnUser)
            .setPassword(Galtalor.getData().user?.turnPassword)
            .createIceServer()
        // Registers this object as the observer, so all connection events arrive at the overrides
        // above. The connection stays null if no factory exists.
        peerConnection = peerConnectionFactory?.createPeerConnection(iceServers, this)
    }

    /**
     * Written by initiatePeerConnection just before it changes the audio manager, and written back
     * by closePeerConnection.
     */
    private var savedAudioMode = 0
    private var savedIsSpeakerPhoneOn = false
    private var savedIsMicrophoneMute = false
    private var audioManager: AudioManager? = null
    private var focusRequest: AudioFocusRequest? = null

    fun initiatePeerConnection(provider: WebRtcManagerProvider, audioManager: AudioManager?, renderer: SurfaceViewRenderer?, firstInit: Boolean) {
        // The previous session is released before the reset below, since closing it reports CLOSED.
        peerConnection?.dispose()
        peerConnection = null
        peerConnectionFactory?.dispose()
        rootEglBase?.release()
        this.connectionState = PeerConnection.IceConnectionState.NEW
        this.provider = provider
        this.audioManager = audioManager
        // This renderer only receives the remote video sink. The one initialised below comes from
        // the provider, and only on the first initialisation.
        this.renderer = renderer
        creatingPeerConnectionFactory(provider)
        createPeerConnection()
        if (firstInit) {
            provider.surfaceViewRenderer?.also {
                initSurfaceViewRenderer(it)
            }
        }

        // Dropping the earlier subscription keeps a single hang-up listener across repeated
        // initialisations.
        webRtcHangUpDisposable?.dispose()
        webRtcHangUpDisposable  = Galtalor.getWebSocketObservable().subscribe (object : Consumer<WsMsg> {
            override fun accept(msg: WsMsg) {
                if (msg.key == "video.webrtc.hang_up") {
                    (msg as WsMsgWebRtcHangUp).also {
                        // Compared with the session id current when the message arrives, so a
                        // hang-up for an earlier session is ignored.
                        if (it.sessionId == sessionId) {
                            Log.w(TAG, "WebRtc - Remote hang up received, closing peer connection...")
                            closePeerConnection()
                        }
                    }
                }
            }
        })

        // The current mode, speakerphone and microphone state are captured before anything is
        // changed, so closePeerConnection can put them back.
        audioManager?.also {
            savedAudioMode = it.mode
            savedIsSpeakerPhoneOn = it.isSpeakerphoneOn
            savedIsMicrophoneMute = it.isMicrophoneMute
            requestAudioFocus(it)
            it.mode = AudioManager.MODE_IN_COMMUNICATION
            it.isSpeakerphoneOn = true
            it.isMicrophoneMute = false
        }
    }

    /**
     * On API 26 and later the built request is kept in focusRequest so it can be abandoned later.
     * Older versions use the stream-based call with no listener.
     */
    private fun requestAudioFocus(audioManager: AudioManager) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            focusRequest = AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .build()
            focusRequest?.also {
                audioManager.requestAudioFocus(it)
            }
        } else {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    /**
     * Set by startWebRtcStream and cleared by closePeerConnection. While it is null, no candidates
     * or answers are sent and no incoming offer matches.
     */
    var sessionId: String? = null
        private set

    private var webRtcHangUpDisposable: Disposable? = null

    private var webRtcOfferDisposable: Disposable? = null

    fun startWebRtcStream() {
        // A fresh UUID is generated on every call. If the provider lacks a site id or a device id,
        // the id is still set, but no request is sent and no offer listener is registered.
        sessionId = UUID.randomUUID().toString()
        sessionId?.also { sessionId ->
            provider?.siteId?.also { siteId ->
                provider?.deviceId?.also { deviceId ->
                    Galtalor.getWebSocketRequests().startWebRtcStream(sessionId, siteId, deviceId)
                    // Disposes the earlier offer subscription so that every start keeps only one
                    // offer listener.
                    webRtcOfferDisposable?.dispose()
                    webRtcOfferDisposable = Galtalor.getWebSocketObservable().subscribe(object : Consumer<WsMsg> {
                        override fun accept(msg: WsMsg) {
                            // OFFER
                            if (msg.key == "video.webrtc.offer") {
                                (msg as WsMsgWebRtcOffer).also {
                                    // Offers carrying any other session id, including ones for
                                    // earlier sessions, are ignored.
                                    if (it.sessionId == this@WebRtcManager.sessionId) {
                                        Log.w(TAG, "WebRtc - Receive offer")
                                        // Starts the answer chain:
                                        // RemoteOfferObserver.onSetSuccess creates the answer, and
                                        // LocalAnswerObserver sets and sends it.
                                        peerConnection?.setRemoteDescription(
                                            remoteOfferObserver,
                                            SessionDescription(SessionDescription.Type.OFFER, it.sdp))
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    fun closePeerConnection() {
        peerConnection?.apply {
            // close() is skipped only once the connection is already closed. Teardown of the views,
            // audio and session continues in every case, so calling this more than once is
            // tolerated.
            if (iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                this
            } else {
                null
            }
        }?.close()
        // Both the sink renderer and the provider's renderer are released, and the provider is
        // told the stream closed.
        renderer?.release()
        provider?.surfaceViewRenderer?.release()
        provider?.onStreamClosed()
        webRtcHangUpDisposable?.dispose()
        // Clearing the id stops further candidates and answers for this session from being sent.
        sessionId = null

        // Restores the values saved by the last initiatePeerConnection.
        audioManager?.apply {
            isSpeakerphoneOn = savedIsSpeakerPhoneOn
        }
        audioManager?.apply {
            isMicrophoneMute = savedIsMicrophoneMute
        }
        audioManager?.apply {
            mode = savedAudioMode
        }

        // Abandons focus the same way requestAudioFocus obtained it, by API level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            focusRequest?.also {fr ->
                audioManager?.also { it.abandonAudioFocusRequest(fr) }
            }
        } else {
            audioManager?.also { it.abandonAudioFocus(null) }
        }
    }

    /**
     * Local half of the answer chain. A successful create feeds straight into setLocalDescription
     * with this same observer, and that call's success sends the answer. Both failure callbacks do
     * nothing, so on failure no answer is sent and the session stays open.
     */
    inner class LocalAnswerObserver : SdpObserver {
        override fun onCreateSuccess(sessionDecription: SessionDescription) {
            peerConnection?.setLocalDescription(localAnswerObserver, sessionDecription)
        }

        override fun onSetSuccess() {
            // The SDP is read back from the connection, not from the created description, so what
            // is sent is what was actually applied.
            val answer = WebRtcAnswer(peerConnection?.getLocalDescription()?.description)
            sessionId?.also { session ->
                provider?.siteId?.also {
                    Galtalor.getWebSocketRequests().sendWebRtcAnswer(session, it, answer)
                }
            }
        }

        override fun onCreateFailure(error: String) {}

        override fun onSetFailure(error: String) {}
    }

    /**
     * Remote half of the answer chain. Once the offer is applied, it asks for an answer using
     * mediaConstraints.
     */
    inner class RemoteOfferObserver : SdpObserver {
        override fun onSetSuccess() {
            peerConnection?.createAnswer(localAnswerObserver, mediaConstraints)
        }
        override fun onSetFailure(error: String) {
            // Only failures whose message contains this text end the session; any other set
            // failure is ignored.
            if (error.contains("ERROR_CONTENT")) {
                this.also {
                    closePeerConnection()
                }
            }
        }

        override fun onCreateFailure(error: String) {}
        override fun onCreateSuccess(sessionDescription: SessionDescription) {}
    }

    companion object {
        internal val TAG = WebRtcManager::class.java.simpleName

        /**
         * Created eagerly when the companion initialises. shared() returns this same object on
         * every call.
         */
        private val instance = WebRtcManager()

        @Synchronized
        fun shared(): WebRtcManager {
            return instance
        }

        /**
         * Passed to setVolume on the remote audio track chosen in onAddStream.
         */
        private const val AUDIO_TRACK_GAIN = 3.0
    }
}
