package com.galtalor.android.mss.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.lifecycle.ViewModel

import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * Keeps what the camera manager needs across its re-creations: the player state, the ExoPlayer
 * and the requests to play.
 */
internal class CameraManagerFragmentBaseViewModel : ViewModel() {

    /**
     * Set only by the first init; reading it before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var state: CameraPlayerState
        private set

    /**
     * Unlike state, replaced by every init, so it belongs to the latest manager.
     */
    private var blurTransformation: BlurTransformation? = null

    val exoPlayerInstance = ExoPlayerInstance()

    /**
     * Emits each time the manager must (re)start the player for the current mode of [state].
     */
    private var playRequests: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Hands out the subject as it is now; subscribe again after onCreate, as the subject may have
     * been replaced.
     */
    val play: Observable<Boolean>
        get() = playRequests

    fun init(state: CameraPlayerState, blurTransformation: BlurTransformation) {
        // A view model that outlived its manager keeps the state it already holds.
        if (!this::state.isInitialized) {
            this.state = state
        }
        this.blurTransformation = blurTransformation
    }

    /**
     * A manager created again gets a new stream of play requests.
     */
    fun onCreate() {
        // A completed subject emits nothing more, so it is replaced; one still open is kept with
        // its subscribers.
        if (playRequests.hasComplete()) {
            playRequests = PublishSubject.create()
        }
    }

    /**
     * Ends the play requests of the manager being destroyed.
     */
    fun onDestroy() {
        // Subscribers of the manager being destroyed get onComplete and are let go.
        playRequests.onComplete()
    }

    /**
     * Plays the event, from its start; an event without video fails with "no event".
     */
    fun requestEvent(event: GaltalorTimelineEvent, configuration: CameraPlayerConfiguration?) {
        // Without a player configuration the request is dropped and the state is left as it is.
        if (configuration == null) return
        state.setConnecting(false)
        if (!event.hasMedia()) {
            // The previous video is stopped so it does not keep playing under the failure.
            releaseExoPlayer()
            state.setPlayModeWithFailReason(CameraPlayerState.MODE_EVENT, CameraPlayerState.FAIL_NO_EVENT)
            return
        }
        state.setPlayEvent(event)
        // Subscribers restart the player for the event now set in state.
        playRequests.onNext(true)
    }

    /**
     * A fresh snapshot of the camera, blurred, to show once the user is sent out of the live.
     */
    fun requestBlurredSnapshot(deviceVideo: GaltalorDeviceVideo, configuration: CameraPlayerConfiguration?): Single<Bitmap> {
        val blur = blurTransformation
        if (configuration == null || blur == null) {
            return Single.error(IllegalStateException("No camera player to show a snapshot on"))
        }
        // Decoding and blurring run on the computation scheduler and the bitmap is delivered on
        // the main thread.
        return Galtalor.getApi().video.requestSnapshot(deviceVideo)
                .observeOn(Schedulers.computation())
                .map { valid ->
                    val file = deviceVideo.validSnapshotFile
                    // decodeFile gives null for a file it cannot decode, which fails the Single
                    // like a missing snapshot.
                    val bitmap = if (valid && file != null) BitmapFactory.decodeFile(file.path) else null
                    blur.blur(bitmap ?: throw IllegalStateException("No snapshot of " + deviceVideo.deviceId))
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Keeps the position of an event or a recording, so a resume goes on from there.
     */
    fun pauseExoPlayer() {
        // A live has no position to resume from, so it is only paused.
        exoPlayerInstance.player?.let { player ->
            if (state.playerMode != CameraPlayerState.MODE_LIVE) {
                state.playerTimeWindow.savePosition(player.currentPosition)
            }
        }
        // Paused, not released, so the player keeps its media for a resume.
        exoPlayerInstance.play(false)
    }

    fun releaseExoPlayer() {
        exoPlayerInstance.release()
        // The state follows the release, so the views stop showing playback.
        state.setPlaybackState(Player.STATE_IDLE)
    }

    override fun onCleared() {
        super.onCleared()
        // Released when the view model goes for good; the state is not touched at this point.
        exoPlayerInstance.release()
    }

    /**
     * The one ExoPlayer of the camera manager.
     */
    inner class ExoPlayerInstance {

        var player: SimpleExoPlayer? = null
            private set

        val isPlayerNull: Boolean
            get() = player == null

        /**
         * Plays the url: an RTMP live stream, the HLS playlist of a recorded sequence (from the
         * saved position of the time window) or the video file of an event.
         */
        fun create(activity: Activity, url: String, isLive: Boolean, isSequence: Boolean, listener: Player.EventListener) {
            val uri = Uri.parse(url)
            val mediaSource = when {
                // Only a live with an rtmp URL gets the RTMP source; a live over another scheme
                // goes to the progressive source below.
                isLive && "rtmp" == uri.scheme -> ExtractorMediaSource.Factory(RtmpDataSourceFactory()).createMediaSource(uri)
                // The package name is used as the HTTP user agent.
                isSequence -> HlsMediaSource.Factory(DefaultHttpDataSourceFactory(activity.packageName)).createMediaSource(uri)
                else -> ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory(activity.packageName)).createMediaSource(uri)
            }
            val newPlayer = ExoPlayerFactory.newSimpleInstance(activity, DefaultTrackSelector())
            newPlayer.addListener(listener)
            newPlayer.prepare(mediaSource)
            if (isSequence) {
                // Seeks after prepare, so a sequence starts at the saved position; lives and
                // events start from their beginning.
                newPlayer.seekTo(state.playerTimeWindow.savedPosition)
            }
            newPlayer.setPlayWhenReady(true)
            player = newPlayer
        }

        fun play(playWhenReady: Boolean) {
            player?.setPlayWhenReady(playWhenReady)
        }

        fun seek(position: Long) {
            player?.seekTo(position)
        }

        fun release() {
            // A released player cannot be used again, so it is dropped; play and seek then do
            // nothing.
            player?.release()
            player = null
        }
    }
}
