/*
 * Plays camera video through ExoPlayer on a zoomable texture view, keeps the WebRTC renderer
 * hidden, and decides which overlays to show for each player mode and state. calculateViewState
 * starts from the parent's result, sets visibility fields on a ViewVideoFragmentState and loads a
 * blurred snapshot into the shared blurredSnapshot field. apply then puts that bitmap into the
 * kick and controls images, sets the kick container, and passes the state on to the parent. The
 * player is resumed when the view is created and detached in onDestroyView.
 */
package com.galtalor.android.mss.sdk

import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.util.Util
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo
import org.webrtc.SurfaceViewRenderer

class VideoFragment : AbstractVideoFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout holds both renderers, and only the ExoPlayer one is used here, so the WebRTC
        // view is hidden.
        requireView().findViewById<ZoomableTextureView>(R.id.video_view_exoplayer)?.visibility = View.VISIBLE
        requireView().findViewById<SurfaceViewRenderer>(R.id.video_view_webrtc)?.visibility = View.GONE

        manager?.resumeExoPlayer()
        manager?.provokeInvalidate(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        detachOldExoPlayer()
    }

    override fun onStart() {
        super.onStart()
        // On API 23 and lower the player is resumed again here and in onResume, in addition to the
        // call in onViewCreated.
        if (Util.SDK_INT <= 23) manager?.resumeExoPlayer()
    }

    override fun onResume() {
        super.onResume()
        if (Util.SDK_INT <= 23) manager?.resumeExoPlayer()
    }

    /**
     * Does nothing when the fragment has no context; otherwise the spinner is tinted white, and
     * SRC_IN keeps only the drawable's shape.
     */
    override fun setProgressTint() = context?.let {
        requireView().findViewById<ProgressBar>(R.id.progress)?.indeterminateDrawable?.setColorFilter(
            ContextCompat.getColor(
                it,
                R.color.white
            ), PorterDuff.Mode.SRC_IN
        )
    }

    override fun takeScreenshot(displayNotification: Boolean, displaySnackbar: Boolean) {
        // When the texture's surface is not available, no bitmap is read and nothing is saved.
        val textureView = requireView().findViewById<ZoomableTextureView>(R.id.video_view_exoplayer)?.takeIf { it.isAvailable }
        textureView?.let { tV ->
            val bitmap = tV.bitmap
            saveScreenshot(bitmap, displayNotification, displaySnackbar)
        }
    }

    override fun calculateViewState(camera: GaltalorDeviceVideo, state: CameraPlayerState): ViewVideoFragmentState {
        val newState = super.calculateViewState(camera, state)

        // start by setting default states
        requireView().findViewById<ZoomableTextureView>(R.id.video_view_exoplayer)?.visibility = View.VISIBLE
        requireView().findViewById<SurfaceViewRenderer>(R.id.video_view_webrtc)?.visibility = View.GONE

        val isOnline = camera.status.isOnline
        val isPrivacyEnabled = camera.status.isPrivacyEnabled
        // Used only to stop the controls overlay from winning in CVR mode.
        val isCvrMode = state.playerMode == CameraPlayerState.MODE_CVR

        when (state.playerMode) {
            CameraPlayerState.MODE_LIVE -> {
                // The first matching branch wins. For example, an online camera with privacy on
                // shows only the privacy view even while connecting, and a camera that is neither
                // connecting nor playing falls to the offline view.
                when {
                    isOnline && isPrivacyEnabled -> newState.privacyView = View.VISIBLE
                    state.isConnecting -> {
                        newState.shutterView = View.VISIBLE
                        newState.progressView = View.VISIBLE
                    }
                    state.isPlayingVideo -> {
                        newState.statusTextView = View.VISIBLE
                        // Live playback shows status text without a date and time, while event and
                        // CVR playback shows them.
                        newState.liveTextShowDatetime = false
                        if (state.isBuffering) {
                            newState.progressView = View.VISIBLE
                        }
                    }
                    else -> {
                        newState.offlineView = View.VISIBLE
                    }
                }
            }
            CameraPlayerState.MODE_CVR, CameraPlayerState.MODE_EVENT -> {
                when {
                    // In CVR mode the controls overlay is suppressed, so the connecting and playing
                    // states can show instead.
                    state.isEventControlsShown && !isCvrMode -> {
                        newState.showControlsView = View.VISIBLE
                    }
                    state.isConnecting -> {
                        newState.shutterView = View.VISIBLE
                        newState.progressView = View.VISIBLE
                    }
                    state.isPlayingVideo -> {
                        newState.statusTextView = View.VISIBLE
                        newState.liveTextShowDatetime = true
                        if (state.isBuffering) {
                            newState.progressView = View.VISIBLE
                        }
                    }
                    else -> {
                        // The shutter stays over the failed player, and the fail reason picks one
                        // message. No-event and no-sequence share the same view, and any other
                        // reason shows the generic error view.
                        newState.shutterView = View.VISIBLE

                        when (state.playerFailReason) {
                            CameraPlayerState.FAIL_REC_INPROGRESS -> newState.recInProgressView = View.VISIBLE
                            CameraPlayerState.FAIL_NO_EVENT -> newState.noEventView = View.VISIBLE
                            CameraPlayerState.FAIL_NO_SEQUENCE -> newState.noEventView = View.VISIBLE
                            CameraPlayerState.FAIL_SHUTTER_CLOSED -> newState.privacyView = View.VISIBLE
                            else -> newState.errorVideoView = View.VISIBLE
                        }
                    }
                }
            }
            CameraPlayerState.MODE_IDLE -> {
                // Idle mode adds only the kick view. Other fields keep the values from the
                // parent's state.
                newState.userKickView = View.VISIBLE
            }
        }

        try {
            // A snapshot already in the state is preferred. Otherwise the camera's snapshot file
            // is decoded, and a null result clears the field.
            val bitmap = if (state.blurredSnapshot != null) {
                state.blurredSnapshot
            } else {
                val snapshotFile = camera.validSnapshotFile
                BitmapFactory.decodeFile(snapshotFile?.path)
            }
            blurredSnapshot = bitmap
        } catch (e: Exception) {
            // On failure, the exception is printed and blurredSnapshot keeps its earlier value.
            e.printStackTrace()
        }

        return newState
    }

    override fun apply(state: ViewVideoFragmentState) {
        // With no snapshot, both images keep whatever bitmap they already had.
        blurredSnapshot?.let { bitmap ->
            requireView().findViewById<ImageView>(R.id.kick_view)?.setImageBitmap(bitmap)
            requireView().findViewById<ImageView>(R.id.controls_view)?.setImageBitmap(bitmap)
        }
        // The kick container is set here. The remaining fields are applied by super.apply.
        requireView().findViewById<FrameLayout>(R.id.kick_container)?.visibility = state.userKickView
        super.apply(state)
    }
}
