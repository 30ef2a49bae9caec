/*
 * Shows camera video in a fragment whose overlays, controls and video surface follow a state
 * object, and saves screenshots stamped with the playback time. Each `invalidate` call runs
 * `calculateViewState`, which also swaps between the ExoPlayer texture view and the WebRTC
 * renderer, then `apply` pushes the state onto the overlay views. `apply` logs analytics only when
 * an overlay is about to become visible. Button taps go to the manager or host activity found
 * through `activity`, each with an analytics event. The last state, the last shown playback time
 * and a cached date formatter are shared between position updates and screenshot saving.
 */
package com.galtalor.android.mss.sdk

import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.material.snackbar.Snackbar
import com.galtalor.android.mss.sdk.analytics.AnalyticsProvider
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo
import com.lorvivik.ui.component.common.TintableImageView

import org.webrtc.SurfaceViewRenderer

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Subclasses supply the progress tint and screenshot capture and may override `calculateViewState`
 * and `apply`; the fragment is its own listener for the two control fade animations.
 */
abstract class AbstractVideoFragment : Fragment(), Animation.AnimationListener, CameraViewComponent {

    /**
     * The player now drawing into the texture view, kept so it can be unbound before another
     * player is attached.
     */
    private var currentExoPlayer: SimpleExoPlayer? = null

    /**
     * Written by `invalidate`; `onPlayerPositionUpdate` reads its `liveTextShowDatetime` flag to
     * decide whether the status text shows a time.
     */
    private var lastViewState: ViewVideoFragmentState = ViewVideoFragmentState()
    /**
     * Playback time in milliseconds last written to the status text; 0 means none has been shown,
     * and `saveScreenshot` then stamps the current wall-clock time instead.
     */
    private var lastCurrentTime : Long = 0

    protected var blurredSnapshot: Bitmap? = null

    private var fadeInAnimation: Animation? = null

    private var fadeOutAnimation: Animation? = null

    /**
     * Built lazily by `getDateTimeFormat` and reused afterwards, so its pattern, locale and time
     * zone come from the first call.
     */
    private var datetime: SimpleDateFormat? = null

    protected val configuration: CameraPlayerConfiguration?
        get() = manager?.playerConfiguration

    /**
     * Null when the fragment has no activity; a non-null activity that is not a
     * `GaltalorCameraPlayerHost` makes this cast throw `ClassCastException`.
     */
    private val cameraHost: GaltalorCameraPlayerHost?
        get() = activity as GaltalorCameraPlayerHost?

    protected val manager: CameraManagerFragment?
        get() = cameraHost?.manager

    /**
     * Hook run at the end of `onViewCreated`, once the layout exists.
     */
    abstract fun setProgressTint(): Unit?

    abstract fun takeScreenshot(displayNotification: Boolean, displaySnackbar: Boolean)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View? {
        return inflater.inflate(R.layout.galtalor_sdk_fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both fades last 450 ms. `fillAfter` on the fade-out keeps the controls transparent until
        // `onAnimationEnd` sets them to GONE, and `fillBefore` on the fade-in applies alpha 0 from
        // the start.
        fadeInAnimation = AlphaAnimation(0f, 1f)
        fadeInAnimation?.duration = 450
        fadeInAnimation?.setAnimationListener(this)
        fadeInAnimation?.fillBefore = true

        fadeOutAnimation = AlphaAnimation(1f, 0f)
        fadeOutAnimation?.duration = 450
        fadeOutAnimation?.setAnimationListener(this)
        fadeOutAnimation?.fillAfter = true

        view.findViewById<TintableImageView>(R.id.control_prev)?.setOnClickListener {
            AnalyticsProvider.analyticsInstance?.event(R.string.Btn_CameraPlayer_Video_PreviousClip)
            manager?.requestPreviousEvent()
        }

        view.findViewById<TintableImageView>(R.id.control_replay)?.setOnClickListener {
            AnalyticsProvider.analyticsInstance?.event(R.string.Btn_CameraPlayer_Video_ReplayClip)
            manager?.requestSameEvent()
        }

        view.findViewById<TintableImageView>(R.id.control_download)?.setOnClickListener {
            AnalyticsProvider.analyticsInstance?.event(R.string.Btn_CameraPlayer_Video_DownloadClip)
            manager?.downloadAction()
        }

        view.findViewById<TintableImageView>(R.id.control_next)?.setOnClickListener {
            AnalyticsProvider.analyticsInstance?.event(R.string.Btn_CameraPlayer_Video_NextClip)
            manager?.requestNextEvent()
        }

        view.findViewById<AppCompatButton>(R.id.btn_need_more)?.setOnClickListener {
            AnalyticsProvider.analyticsInstance?.event(R.string.Btn_CameraPlayer_Video_UpsellServices)
            cameraHost?.presentUpsell()
        }

        view.findViewById<ImageView>(R.id.kick_play_live)?.setOnClickListener {
            AnalyticsProvider.analyticsInstance?.event(R.string.Btn_CameraPlayer_ResumeLive)
            manager?.requestLive()
        }

        // A tap anywhere on the root goes to the configured player view; when the configuration or
        // its view is null, the tap is ignored.
        view.findViewById<SingleTapFrameLayout>(R.id.root)?.setSingleTapListener(object : SingleTapFrameLayout.OnSingleTapListener {
            override fun onSingleTap() {
                configuration?.cameraPlayerView?.onVideoSurfaceSingleTap()
            }
        })

        // The offline panel becomes a link to the FAQ only when the configuration allows it;
        // otherwise the FAQ hint text is hidden so it offers nothing.
        if (configuration?.isCameraFAQAvailable == true) {
            view.findViewById<RelativeLayout>(R.id.offline)?.setOnClickListener {
                AnalyticsProvider.analyticsInstance?.error(R.string.Btn_CameraPlayer_CameraUnavailable_SeeMore)
                cameraHost?.presentUnavailableCameraFAQ()
            }
        } else {
            view.findViewById<TextView>(R.id.offline_faq)?.visibility = View.GONE
        }

        setProgressTint()
        // Sizes the video container for the current orientation; `onConfigurationChanged` repeats
        // this on rotation.
        setLayoutConfiguration(resources.configuration.orientation)
    }


    /**
     * Detaching first unbinds any previous player from the same texture view before the new one
     * takes it. `requireView` throws if this runs before the view is created or after it is
     * destroyed.
     */
    fun attachExoPlayer(player: SimpleExoPlayer) {
        detachOldExoPlayer()
        player.setVideoTextureView(requireView().findViewById<ZoomableTextureView>(R.id.video_view_exoplayer))
        currentExoPlayer = player
    }

    fun detachOldExoPlayer() {
        // The surface is cleared before the reference is dropped.
        currentExoPlayer?.setVideoSurface(null)
        currentExoPlayer = null
    }

    /**
     * The time is stored and shown only while the status text is visible and the state asks for a
     * date-time. In every other case `lastCurrentTime` keeps its old value, so a later screenshot
     * carries the last time actually displayed.
     */
    open fun onPlayerPositionUpdate(currentTimeMs: Long) {
        val textView: TextView? = requireView().findViewById(R.id.text_status)
        if(textView?.visibility == View.VISIBLE && lastViewState.liveTextShowDatetime) {
            lastCurrentTime = currentTimeMs
            configuration?.let { config ->
                requireView().findViewById<TextView>(R.id.text_status)?.let {
                    it.text = getDateTimeFormat(config)?.format(Date(lastCurrentTime))
                }
            }
        }
    }

    override fun invalidate(state: CameraPlayerState, camera: GaltalorDeviceVideo) {
        // The state is computed first because `calculateViewState` also switches the video
        // surfaces. `apply` then receives the new value.
        synchronized(lastViewState) {
            lastViewState = calculateViewState(camera, state)
        }
        apply(lastViewState)
    }

    /**
     * The base version returns a default `ViewVideoFragmentState` and only chooses the surface.
     * CVR and EVENT modes use the ExoPlayer texture view, and every other mode uses the WebRTC
     * renderer.
     */
    protected open fun calculateViewState(camera: GaltalorDeviceVideo, state: CameraPlayerState): ViewVideoFragmentState {
        val viewState = ViewVideoFragmentState()

        when (state.playerMode){
          CameraPlayerState.MODE_CVR, CameraPlayerState.MODE_EVENT -> {
              requireView().findViewById<ZoomableTextureView>(R.id.video_view_exoplayer)?.visibility = View.VISIBLE
              requireView().findViewById<SurfaceViewRenderer>(R.id.video_view_webrtc)?.visibility = View.GONE
          }
          else -> {
              requireView().findViewById<SurfaceViewRenderer>(R.id.video_view_webrtc)?.visibility = View.VISIBLE
              requireView().findViewById<ZoomableTextureView>(R.id.video_view_exoplayer)?.visibility = View.GONE
          }
        }

        return viewState
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutConfiguration(newConfig.orientation)
    }

    /**
     * Returns without doing anything when there is no configuration or context. The bitmap is
     * drawn on before saving and recycled only in `onScanCompleted`, after the optional
     * notification has used it.
     */
    protected fun saveScreenshot(bitmap: Bitmap, displayNotification: Boolean, displaySnackbar: Boolean) {
        val configuration = configuration ?: return
        context?.let { context ->
            val name = configuration.cameraDevice.label.replace('/','-')
            bitmap.addDateTime(
                    if (lastCurrentTime == 0L) System.currentTimeMillis() else lastCurrentTime,
                    getDateTimeFormat(configuration)
            )
            val saveOk = bitmap.saveImage(context, name, object: MediaScannerConnection.MediaScannerConnectionClient {
                override fun onMediaScannerConnected() {
                }

                override fun onScanCompleted(path: String,
                                             uri: Uri) {
                    if (displayNotification) {
                        bitmap.showPictureNotification(context, configuration.cameraDevice.label, uri)
                    }
                    bitmap.recycle()
                }
            })

            (if (displaySnackbar) view else null )?.let {
                val snackBar = Snackbar.make(it, if (saveOk) R.string.BV_002_toast_photo_saved else R.string.default_error_message, Snackbar.LENGTH_SHORT)
                val snackView = snackBar.view
                snackView.setBackgroundColor(ContextCompat.getColor(context,if (saveOk) R.color.success else R.color.red))
                snackBar.show()
            }
        }
    }

    /**
     * The pattern follows the device's 24-hour setting, with seconds in both forms and an AM/PM
     * marker in the 12-hour form. The time zone is the camera's, so shown times are camera-local.
     * The locale comes from the configuration property, with the default locale as a fallback.
     */
    private fun getDateTimeFormat(config: CameraPlayerConfiguration): SimpleDateFormat? {
        if (datetime == null) {
            datetime = SimpleDateFormat(
                    if (DateFormat.is24HourFormat(requireContext()))
                        "dd MMM yyyy HH:mm:ss"
                    else
                        "dd MMM yyyy hh:mm:ss a",
                    configuration?.locale ?: Locale.getDefault()
            )
            datetime?.timeZone = config.cameraDevice.timezone
        }
        return datetime
    }

    /**
     * Each analytics check runs before the matching visibility is set, because it compares the
     * view's current visibility with the new one. Moving the assignment first would make them
     * equal and the event would never fire. The buffering text is always hidden here.
     */
    protected open fun apply(state: ViewVideoFragmentState) {
        requireView().findViewById<LinearLayout>(R.id.rec_in_progress)?.visibility = state.recInProgressView
        requireView().findViewById<TextView>(R.id.text_buffering)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.text_status)?.visibility = state.statusTextView
        requireView().findViewById<TextView>(R.id.text_status)?.also {
            // The "live" label is set only when the status text is shown without a date-time;
            // otherwise `onPlayerPositionUpdate` fills the text.
            if(state.statusTextView == View.VISIBLE && !state.liveTextShowDatetime) {
                it.setText(R.string.BV_001_ttl_live)
            }
        }
        AnalyticsProvider.analyticsInstance?.let { a ->
            requireView().findViewById<RelativeLayout>(R.id.offline).let {
                // A missing view also counts as a change, so the event still fires when the layout
                // lacks this panel.
                if (state.offlineView == View.VISIBLE && (it == null || it.visibility != state.offlineView)) {
                    a.error(R.string.Screen_CameraPlayer_CameraOffline)
                }
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.offline)?.visibility = state.offlineView
        requireView().findViewById<ProgressBar>(R.id.progress)?.visibility = state.progressView
        AnalyticsProvider.analyticsInstance?.let { a ->
            requireView().findViewById<LinearLayout>(R.id.privacy).let {
                if (state.privacyView == View.VISIBLE && (it == null || it.visibility != state.privacyView)) {
                    a.event(R.string.Screen_CameraPlayer_Privacy)
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.privacy)?.visibility = state.privacyView
        requireView().findViewById<View>(R.id.shutter)?.visibility = state.shutterView
        AnalyticsProvider.analyticsInstance?.let { a ->
            requireView().findViewById<LinearLayout>(R.id.no_event).let {
                if (state.noEventView == View.VISIBLE && (it == null || it.visibility != state.noEventView)) {
                    a.event(R.string.Screen_CameraPlayer_NoEventAvailable)
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.no_event)?.visibility = state.noEventView
        AnalyticsProvider.analyticsInstance?.let { a ->
            requireView().findViewById<LinearLayout>(R.id.error_video).let {
                if (state.errorVideoView == View.VISIBLE && (it == null || it.visibility != state.errorVideoView)) {
                    a.error(R.string.Screen_CameraPlayer_VideoUnavailable)
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.error_video)?.visibility = state.errorVideoView

        AnalyticsProvider.analyticsInstance?.let {a ->
            requireView().findViewById<LinearLayout>(R.id.rec_in_progress).let {
                // 0 is the value of `View.VISIBLE`.
                if (state.recInProgressView == 0 && (it == null || it.visibility != state.recInProgressView)) {
                    a.error(R.string.Screen_CameraPlayer_VideoBeingRecorded)
                }
            }
        }
        // A fade starts only on a GONE-to-VISIBLE or VISIBLE-to-GONE change. INVISIBLE or an
        // unchanged value starts no animation.
        requireView().findViewById<FrameLayout>(R.id.controls_container)?.let { controlsView ->
            if (controlsView.visibility == View.GONE && state.showControlsView == View.VISIBLE) {
                requireView().findViewById<FrameLayout>(R.id.controls_container)?.startAnimation(fadeInAnimation)
            } else if (controlsView.visibility == View.VISIBLE && state.showControlsView == View.GONE) {
                requireView().findViewById<FrameLayout>(R.id.controls_container)?.startAnimation(fadeOutAnimation)
            }
        }
    }

    /**
     * The sizing waits for the next global layout. The listener removes itself first so it runs
     * only once per call.
     */
    private fun setLayoutConfiguration(orientation: Int?){
        requireView().findViewById<AspectRatioFrameLayout>(R.id.video_container)?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                requireView().findViewById<AspectRatioFrameLayout>(R.id.video_container)?.viewTreeObserver?.let { obs ->
                    if (obs.isAlive) {
                        obs.removeOnGlobalLayoutListener(this)
                    }
                }

                // Landscape fills the height and derives the width from the aspect ratio. Portrait
                // fills the width and derives the height. Any other orientation, including null,
                // keeps the current params and only requests a layout.
                if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                    requireView().findViewById<AspectRatioFrameLayout>(R.id.video_container)?.layoutParams?.width = WRAP_CONTENT
                    requireView().findViewById<AspectRatioFrameLayout>(R.id.video_container)?.layoutParams?.height = MATCH_PARENT
                    requireView().findViewById<AspectRatioFrameLayout>(R.id.video_container)?.setApplyRatioToWidth()
                } else if(orientation == Configuration.ORIENTATION_PORTRAIT){
                    requireView().findViewById<AspectRatioFrameLayout>(R.id.video_container)?.layoutParams?.width = MATCH_PARENT
                    requireView().findViewById<AspectRatioFrameLayout>(R.id.video_container)?.layoutParams?.height = WRAP_CONTENT
                    requireView().findViewById<AspectRatioFrameLayout>(R.id.video_container)?.setApplyRatioToHeight()
                }

                requireView().findViewById<AspectRatioFrameLayout>(R.id.video_container)?.requestLayout()
            }
        })
    }

    override fun onAnimationRepeat(animation: Animation) {}

    /**
     * A fade-in makes the container visible as it starts so the alpha change can be seen. The
     * analytics event is sent only while the fragment is resumed.
     */
    override fun onAnimationStart(animation: Animation) {
        requireView().findViewById<FrameLayout>(R.id.controls_container)?.let {
            if (animation === fadeInAnimation) {
                if (AnalyticsProvider.analyticsInstance != null && isResumed) AnalyticsProvider.analyticsInstance?.event(R.string.Screen_CameraPlayer_EndExtract)
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A fade-out sets GONE only when it ends, so the fade stays visible while it runs. A fade-in
     * needs no handling here.
     */
    override fun onAnimationEnd(animation: Animation) {
        requireView().findViewById<FrameLayout>(R.id.controls_container)?.let {
            if (animation === fadeOutAnimation) {
                it.visibility = View.GONE
            }
        }
    }
}
