package com.galtalor.android.mss.sdk

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo

/**
 * The camera player of a host screen: the video on top, then the controls (toolbar and timeline).
 * Each part is a fragment, added by [attachFragments] into this view's containers.
 */
class CameraPlayerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), CameraViewComponent {

    companion object {
        /**
         * A component can be redrawn once its view exists: a fragment added with its view, a view
         * attached to the window.
         */
        fun isComponentSafe(component: CameraViewComponent?): Boolean {
            // Anything else is taken as always ready.
            return when (component) {
                null -> false
                is Fragment -> component.isAdded && component.view != null
                is View -> component.isAttachedToWindow
                else -> true
            }
        }
    }

    private var fragmentManager: FragmentManager? = null

    /**
     * Only the video is shown, without toolbar and timeline, and the user is never sent out of the
     * live.
     */
    var livePreviewMode: Boolean = false
        set(value) {
            field = value
            // Hidden at once; attachFragments then leaves the toolbar and the timeline out.
            containerControls?.visibility = if (value) View.GONE else View.VISIBLE
        }

    val containerControls: View?
        get() = findViewById(R.id.galtalor_sdk_player_controls)

    val videoFragment: AbstractVideoFragment?
        get() = fragmentManager?.findFragmentById(R.id.galtalor_sdk_player_video) as? AbstractVideoFragment

    private val toolbarFragment: ToolbarFragment?
        get() = fragmentManager?.findFragmentById(R.id.galtalor_sdk_player_toolbar) as? ToolbarFragment

    private val timelineFragment: TimelineFragment?
        get() = fragmentManager?.findFragmentById(R.id.galtalor_sdk_player_timeline) as? TimelineFragment

    init {
        orientation = VERTICAL
        // Inflated into this view, so the containers exist as soon as it is constructed.
        View.inflate(context, R.layout.galtalor_sdk_camera_player_view, this)
    }

    /**
     * Adds the parts that are not there yet: the video of the camera's backend (WebRTC or
     * ExoPlayer), and the toolbar and timeline unless in live preview.
     */
    fun attachFragments(fragmentManager: FragmentManager, videoBackend: String?) {
        this.fragmentManager = fragmentManager
        val transaction = fragmentManager.beginTransaction()
        val isWebRtc = GaltalorDeviceVideo.BACK_END_WEBRTC == videoBackend
        val video = videoFragment
        // Replaced only when missing or of the other backend, so attaching again keeps a running
        // video.
        if (video == null || (video is WebRtcVideoFragment) != isWebRtc) {
            // Any backend but WebRTC, null included, gets the ExoPlayer VideoFragment.
            transaction.replace(R.id.galtalor_sdk_player_video, if (isWebRtc) WebRtcVideoFragment() else VideoFragment())
        }
        // In live preview the controls are not added; any already there stay, hidden with their
        // container.
        if (!livePreviewMode) {
            if (toolbarFragment == null) transaction.replace(R.id.galtalor_sdk_player_toolbar, ToolbarFragment())
            if (timelineFragment == null) transaction.replace(R.id.galtalor_sdk_player_timeline, TimelineFragment())
        }
        // The commit runs later, so findFragmentById finds the new parts only once it has run.
        transaction.commit()
    }

    override fun invalidate(state: CameraPlayerState, video: GaltalorDeviceVideo) {
        // Parts without a view yet are skipped.
        listOf<CameraViewComponent?>(videoFragment, toolbarFragment, timelineFragment)
                .filter { isComponentSafe(it) }
                .forEach { it?.invalidate(state, video) }
    }

    /**
     * Moves the time shown by the video and the cursor of the timeline.
     */
    fun updatePlayerPositionComponents(currentPosition: Long) {
        videoFragment?.takeIf { isComponentSafe(it) }?.onPlayerPositionUpdate(currentPosition)
        timelineFragment?.takeIf { isComponentSafe(it) }?.onPlayerPositionUpdate(currentPosition)
    }

    /**
     * A tap on the video shows the toolbar, or hides it when shown.
     */
    fun onVideoSurfaceSingleTap() {
        val toolbar = toolbarFragment?.takeIf { isComponentSafe(it) } ?: return
        // A tap during a slide is ignored, so two slides never run at once.
        if (toolbar.isAnimating) return
        if (toolbar.view?.visibility == View.VISIBLE) {
            toolbar.slideDown(null)
        } else {
            toolbar.slideUp()
        }
    }
}
