/*
 * Shows a camera's live stream over WebRTC. On resume it builds a peer connection on the WebRTC
 * surface and starts the stream through the shared WebRtcManager. On stop it asks the server to
 * stop the stream, then closes the connection whether or not that request succeeds. While the
 * stream is connected, a handler sends a keep-alive request every 30 seconds until the stream
 * closes. calculateViewState maps the camera's online and privacy status and the manager's ICE
 * state to visible overlays, restarting the stream when privacy turns off or a restart after an
 * event is flagged.
 */
package com.galtalor.android.mss.sdk

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.galtalor.android.mss.sdk.model.ApiParamDeviceActionWebRtcVideo
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.webrtc.EglRenderer
import org.webrtc.PeerConnection
import org.webrtc.SurfaceViewRenderer

class WebRtcVideoFragment : AbstractVideoFragment(), WebRtcManagerProvider {

    /**
     * Privacy flag from the previous calculateViewState call, compared against the current status
     * to detect a camera that has just left privacy mode.
     */
    private var shutterWasClosed: Boolean = false
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * keep-alive requests run on that thread.
     */
    private val keepAliveHandler: Handler = Handler()

    /**
     * Kept in a field so the listener can remove itself from the renderer after its first frame.
     */
    var frameListener: EglRenderer.FrameListener? = null

    override val siteId: String? get() = configuration?.cameraDevice?.siteId

    override val deviceId: String? get() = configuration?.cameraDevice?.deviceId

    override val surfaceViewRenderer: SurfaceViewRenderer? get() {
        return requireView().findViewById(R.id.video_view_webrtc)
    }

    override fun onStreamConnected() {
        // post runs the first keep-alive at once; the runnable then reschedules itself every
        // WEB_RTC_KEEP_ALIVE ms.
        keepAliveHandler.post(keepAliveRunnable)
        manager?.provokeInvalidate(this)
    }

    override fun onStreamClosed() {
        // A null token removes every pending callback on this handler, which ends the
        // self-rescheduling keep-alive loop.
        keepAliveHandler.removeCallbacksAndMessages(null)
        manager?.provokeInvalidate(this)
    }


    private val keepAliveRunnable: Runnable = object : Runnable {
        override fun run() {
            // The request is skipped when there is no session id or site id, but the runnable
            // still reschedules below, so a missing session only drops that one tick.
            WebRtcManager.shared().sessionId?.let { sessionId ->
                configuration?.cameraDevice?.siteId?.let { siteId ->
                    Galtalor.getWebSocketRequests().keepWebRtcAlive(sessionId, siteId)
                }
            }
            keepAliveHandler.postDelayed(this, WEB_RTC_KEEP_ALIVE.toLong())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The shared layout holds both players; this fragment shows only the WebRTC surface.
        requireView().findViewById<SurfaceViewRenderer?>(R.id.video_view_webrtc)?.visibility = View.VISIBLE
        requireView().findViewById<ZoomableTextureView?>(R.id.video_view_exoplayer)?.visibility = View.GONE
        requireView().findViewById<FrameLayout?>(R.id.kick_container)?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        manager?.provokeInvalidate(this)
        // as? gives null instead of throwing when the context is detached or the service is not an
        // AudioManager.
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        requireView().findViewById<SurfaceViewRenderer>(R.id.video_view_webrtc)?.let {
            WebRtcManager.shared().initiatePeerConnection(this@WebRtcVideoFragment, audioManager, it, true)
        }
        WebRtcManager.shared().startWebRtcStream()
    }

    override fun onStop() {
        super.onStop()
        // The stop request runs off the main thread. The flatMap and the onErrorResumeNext both
        // close the peer connection and map to Unit, so the connection is closed on success and
        // failure, and the error is swallowed.
        Galtalor.getApi()
            .endpoints
            .deviceAction(siteId, deviceId, ApiParamDeviceActionWebRtcVideo("stream_stop", WebRtcManager.shared().sessionId))
            .subscribeOn(Schedulers.newThread())
            .flatMap {
                WebRtcManager.shared().closePeerConnection()
                Single.just(Unit)
            }
            .onErrorResumeNext {
                // If stream disconnection failed (e.g. server not reachable), close the
                // webrtc connection anyway.
                WebRtcManager.shared().closePeerConnection()
                Single.just(Unit)
            }
            .observeOn(Schedulers.newThread())
            .subscribe(object : ApplicationBoundApiCallback<Any>() {})
    }

    /**
     * Returns Unit once the tint is applied, and null when there is no progress bar or it has no
     * indeterminate drawable. The drawable is wrapped to tint it and unwrapped before being
     * assigned back. The colour is set only while a context is attached.
     */
    override fun setProgressTint(): Unit? {
        requireView().findViewById<ProgressBar>(R.id.progress)?.let { progressBar ->
            val progressDrawable = progressBar.indeterminateDrawable ?: return null

            val progressDrawableWrapped = DrawableCompat.wrap(progressDrawable)
            context?.let {
                DrawableCompat.setTint(progressDrawableWrapped, ContextCompat.getColor(it, R.color.white))
            }

            requireView().findViewById<ProgressBar>(R.id.progress)?.indeterminateDrawable =
                DrawableCompat.unwrap(progressDrawableWrapped)
            return Unit
        }
        return null
    }

    override fun takeScreenshot(displayNotification: Boolean, displaySnackbar: Boolean) {
        frameListener = object : EglRenderer.FrameListener {
            // onFrame is called off the UI thread, so listener removal is posted to the UI thread.
            // saveScreenshot runs on the calling thread.
            override fun onFrame(bitmap: Bitmap) {
                saveScreenshot(bitmap, displayNotification, displaySnackbar)
                activity?.runOnUiThread({
                    requireView().findViewById<SurfaceViewRenderer?>(R.id.video_view_webrtc)
                            ?.removeFrameListener(frameListener)
                })
            }
        }
        // A scale of 1f requests the frame bitmap at full resolution.
        requireView().findViewById<SurfaceViewRenderer?>(R.id.video_view_webrtc)
                ?.addFrameListener(frameListener, 1f)
    }

    /**
     * Example: an online private camera sets privacyView, and shutterWasClosed becomes true. On
     * the next call the camera is online and not private, so the stream restarts with shutter and
     * progress shown. shutterWasClosed then becomes false, so the restart happens only once.
     */
    override fun calculateViewState(camera: GaltalorDeviceVideo, state: CameraPlayerState): ViewVideoFragmentState {
        val viewState = super.calculateViewState(camera, state)

        val isOnline = camera.status.isOnline
        val isPrivate = camera.status.isPrivacyEnabled

        // If the camera is private then show the privacy view
        if (isOnline && isPrivate) {
            // In this branch the ICE state is not consulted, so the privacy view is shown whatever
            // the connection is doing.
            viewState.privacyView = View.VISIBLE
        } else if (isOnline && shutterWasClosed && !isPrivate) {
            // Otherwise if the camera was private and not anymore, then restart the stream
            val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            requireView().findViewById<SurfaceViewRenderer?>(R.id.video_view_webrtc)?.let {
                WebRtcManager.shared().initiatePeerConnection(
                        this,
                        audioManager,
                        it,
                        false
                )
            }

            WebRtcManager.shared().startWebRtcStream()

            // and show the shutter and the progressBar
            viewState.shutterView = View.VISIBLE
            viewState.progressView = View.VISIBLE
        } else {
            // If we have no status for the connection ...
            if (WebRtcManager.shared().connectionState == PeerConnection.IceConnectionState.NEW) {
                // Show the shutter and the progressBar
                viewState.shutterView = View.VISIBLE
                // NEW means no connection attempt has progressed yet, so the shutter and progress
                // bar stay up.
                viewState.progressView = View.VISIBLE
            } else if (WebRtcManager.shared().connectionState == PeerConnection.IceConnectionState.CONNECTED ||
                       WebRtcManager.shared().connectionState == PeerConnection.IceConnectionState.CHECKING) {
                // If the player is attempting to connect or is connected to the stream
                viewState.statusTextView = View.VISIBLE
                // While checking or connected, the status text shows live without a date and time.
                viewState.liveTextShowDatetime = false

            } else if (state.playerMode != CameraPlayerState.MODE_EVENT && state.playerMode != CameraPlayerState.MODE_CVR) {
                // Otherwise, if we are not trying to play a record, the stream is offline
                // Show the appropriate text view.
                viewState.offlineView = View.VISIBLE
            }
        }

        // Checked after the branches above and independently of them, so it can also run when
        // privacy has just turned off.
        if (state.shouldRestartAfterEvent) {
            val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            requireView().findViewById<SurfaceViewRenderer?>(R.id.video_view_webrtc)?.let {
                WebRtcManager.shared().initiatePeerConnection(
                        this,
                        audioManager,
                        it,
                        true
                )
            }

            WebRtcManager.shared().startWebRtcStream()

            // and show the progressBar
            viewState.progressView = View.VISIBLE

            // Use the event flag to show the progressBar, so now can clear the flag so this doesn't show again
            state.shouldRestartAfterEvent = false
        }
        // Stored after both restart checks so the next call compares against this call's privacy
        // status.
        shutterWasClosed = isPrivate

        return viewState
    }


    companion object {
        /**
         * Milliseconds, as passed to postDelayed.
         */
        private const val WEB_RTC_KEEP_ALIVE = 30000
    }
}
