/*
 * Tracks what the camera player is doing: its mode (live, recorded sequence, event or idle), why
 * it cannot play, the player's playback state, the selected sequence or event with its time
 * window, and flags for camera actions still running. Mode switches go through setNewMode, which
 * clears the per-mode fields. Most mutators then call onChange so the single registered
 * StateChangeListener can redraw, and they skip that call when the value did not change.
 * setPlaybackState also reports a stream that ended or stopped while playing, before the general
 * change callback.
 */
package com.galtalor.android.mss.sdk;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.Player;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineSequence;

import java.util.concurrent.TimeUnit;

/**
 * Holds the player information: current playback mode, selected sequence/event, ...
 */
public class CameraPlayerState {
    private static final String TAG = "CameraPlayerState";

    static final int MODE_LIVE = 1;
    static final int MODE_CVR = 2;
    static final int MODE_EVENT = 3;
    static final int MODE_IDLE = 4;

    /**
     * FAIL_UNAVAILABLE is the reason every mode switch starts from; setPlayModeWithFailReason and
     * setFailReason replace it.
     */
    static final int FAIL_UNAVAILABLE = 10;
    static final int FAIL_SHUTTER_CLOSED = 11;
    static final int FAIL_REC_INPROGRESS = 12;
    static final int FAIL_NO_EVENT = 14;
    static final int FAIL_NO_SEQUENCE = 15;

    private String mSequenceId = "";
    private String mEventId = "";
    private int mPlayerMode;
    /**
     * Holds one of ExoPlayer's Player.STATE_* values; it starts idle and is reset to idle on every
     * mode switch without firing the stop callbacks.
     */
    private int mPlaybackState = Player.STATE_IDLE;
    private int mPlayerFailReason;
    private boolean mWaitUserChooseEvent;
    private int mPlayCount;
    private PlayerTimeWindow mPlayerTimeWindow = new PlayerTimeWindow();
    private boolean mIsWebRtcBackend = false;
    /**
     * Stays 0 until putLastLiveStreamSuccess records System.nanoTime(), and is kept across mode
     * switches.
     */
    private long mLastLiveStreamRequestNano = 0;
    /**
     * Not cleared by setNewMode, so the last snapshot survives later mode switches until it is
     * replaced.
     */
    private Bitmap mBlurredSnapshot;
    private boolean isWaitingForTimeout = false;

    /**
     * setNewMode leaves these in-progress flags alone, and each of their setters notifies only on
     * a real change.
     */
    private boolean mShutterActionInProgress = false;
    private boolean mMicActionInProgress = false;
    private boolean mVideoModeUpdateInProgress = false;
    private boolean mConnectInProgress = false;
    private boolean mLightActionInProgress = false;

    /**
     * onPlayerStreamEnd or onPlayerUnexpectedStop is sent from setPlaybackState just before the
     * matching onStateChanged.
     */
    interface StateChangeListener {
        void onStateChanged();
        void onPlayerStreamEnd();
        void onPlayerUnexpectedStop();
    }

    /**
     * Starts in live mode without notifying, since no listener can be registered yet.
     */
    CameraPlayerState() {
        setNewMode(MODE_LIVE);
    }

    /**
     * Resets everything tied to one playback session but does not notify: each caller sets its
     * mode-specific fields first and then calls onChange, so listeners never see a half-built
     * state.
     */
    private void setNewMode(int newMode) {
        this.mPlayerMode = newMode;
        this.mPlayerFailReason = FAIL_UNAVAILABLE;
        this.mPlaybackState = Player.STATE_IDLE;
        this.mSequenceId = "";
        this.mEventId = "";
        this.mPlayerTimeWindow = new PlayerTimeWindow();
        this.mWaitUserChooseEvent = false;
        this.mPlayCount = 0;
    }

    private StateChangeListener mListener;
    void setOnChangeListener(StateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Without a listener, changes are recorded silently.
     */
    private void onChange() {
        if(mListener != null)
            mListener.onStateChanged();
    }

    // ACCESSORS

    int getPlayerMode() { return mPlayerMode; }
    int getPlayerFailReason() { return mPlayerFailReason; }
    String getSequenceId() { return mSequenceId; }
    String getEventId() { return mEventId; }
    PlayerTimeWindow getPlayerTimeWindow() { return mPlayerTimeWindow; }
    boolean isBuffering() { return mPlaybackState == Player.STATE_BUFFERING; }
    /**
     * Buffering counts as playing here, so a stalled stream still reports true.
     */
    boolean isPlayingVideo() { return mPlaybackState == Player.STATE_READY || mPlaybackState == Player.STATE_BUFFERING; }
    boolean isEventControlsShown() { return mWaitUserChooseEvent; }
    boolean isWebRtcBackend() { return mIsWebRtcBackend; }

    int getPlayCount() { return mPlayCount; }
    boolean isShutterActionInProgress() { return mShutterActionInProgress; }
    boolean isMicActionInProgress() { return mMicActionInProgress; }
    boolean isToggleLightActionInProgress() { return mLightActionInProgress; }
    boolean isConnecting() { return mConnectInProgress; }
    boolean isVideoModeUpdateInProgress() { return mVideoModeUpdateInProgress; }
    /**
     * Uses the monotonic nanoTime clock, so wall-clock changes do not affect it; the conversion
     * truncates, e.g. 1,499,999,999 ns gives 1499 ms.
     */
    long getDurationMilliSinceLastLiveStream() { return TimeUnit.MILLISECONDS.convert(System.nanoTime() - mLastLiveStreamRequestNano, TimeUnit.NANOSECONDS); }

    Bitmap getBlurredSnapshot() {
        return mBlurredSnapshot;
    }

    // MUTATORS
    void setPlayModeWithFailReason(int playerMode, int reason) {
        // The reset sets the fail reason to FAIL_UNAVAILABLE, so the requested reason must be
        // written after it; listeners are notified even when nothing changed.
        setNewMode(playerMode);
        this.mPlayerFailReason = reason;
        onChange();
    }

    void setPlayLive() {
        GaltalorLog.d(TAG, "setPlayLive");
        // Calling this while already live does nothing, so the current live session keeps its time
        // window and play count.
        if (this.mPlayerMode != MODE_LIVE) {
            setNewMode(MODE_LIVE);
            onChange();
        }
    }

    void setLiveTimeout(Bitmap blurredSnapshot) {
        // Only a live player can time out; in any other mode the snapshot is dropped and nothing
        // changes.
        if (this.mPlayerMode == MODE_LIVE) {
            isWaitingForTimeout = false;
            setNewMode(MODE_IDLE);
            // The snapshot is stored before onChange so listeners drawing the idle screen can read
            // it through getBlurredSnapshot.
            setBlurredSnapshot(blurredSnapshot);
            onChange();
        }
    }

    void setPlaySequence(GaltalorTimelineSequence sequence, long selectedTime) {
        // Always restarts, even for the same sequence, so picking a new time inside it rebuilds
        // the window; sequence must not be null.
        setNewMode(MODE_CVR);
        mSequenceId = sequence.getId();
        mPlayerTimeWindow = new PlayerTimeWindow(sequence, selectedTime);
        GaltalorLog.d(TAG, "setPlaySequence: " + mSequenceId + " " + mPlayerTimeWindow);
        onChange();
    }

    void setPlayEvent(GaltalorTimelineEvent event) {
        GaltalorLog.d(TAG, "setPlayEvent");
        // Selecting the event already chosen does nothing. Every mode switch clears mEventId, so
        // choosing the same event again after leaving event mode restarts it; event must not be
        // null.
        if (!mEventId.equals(event.getId())) {
            setNewMode(MODE_EVENT);
            mEventId = event.getId();
            mPlayerTimeWindow = new PlayerTimeWindow(event);
            onChange();
        }
    }

    void setBlurredSnapshot(Bitmap blurredSnapshot) {
        mBlurredSnapshot = blurredSnapshot;
    }

    void setWaitingForTimeout() {
        isWaitingForTimeout = true;
    }

    boolean isWaitingForTimeout() {
        return isWaitingForTimeout;
    }

    void setPlaybackState(int state) {
        // wasPlaying comes from the old state before it is overwritten: BUFFERING to IDLE gives
        // unexpectedStop, READY to ENDED gives hasEnded, and IDLE to ENDED gives neither.
        boolean wasPlaying = mPlaybackState == Player.STATE_READY || mPlaybackState == Player.STATE_BUFFERING;
        boolean hasEnded = wasPlaying && state == Player.STATE_ENDED;
        boolean unexpectedStop = wasPlaying && state == Player.STATE_IDLE;

        GaltalorLog.d(TAG, "setPlaybackState " + state + "(wasPlaying" + wasPlaying + ")" + "(hasEnded: " + hasEnded + ")" + "(unexpectedStop: " + unexpectedStop );
        // A repeated state does nothing, so each transition fires its callbacks once.
        if (this.mPlaybackState != state) {
            this.mPlaybackState = state;
            if (mListener != null && hasEnded) {
                mListener.onPlayerStreamEnd();
            } else if (mListener != null && unexpectedStop) {
                mListener.onPlayerUnexpectedStop();
            }
            onChange();
        }
    }

    void setFailReason(int failReason) {
        GaltalorLog.d(TAG, "setFailReason " + failReason);
        if (this.mPlayerFailReason != failReason) {
            this.mPlayerFailReason = failReason;
            onChange();
        }
    }

    void setBackend(GaltalorCameraPlayerHost host) {
        // True only when every link of the host's configuration chain is present and the video
        // backend is exactly "webrtc"; this setter does not notify listeners.
        this.mIsWebRtcBackend = host != null
                && host.getConfiguration() != null
                && host.getConfiguration().getCameraDevice() != null
                && host.getConfiguration().getCameraDevice().getVideoBackend() != null
                && host.getConfiguration().getCameraDevice().getVideoBackend().equals("webrtc");
    }

    void newTimeWindowLiveNow() {
        // Replaces the window with one anchored at the current wall-clock time, without notifying.
        this.mPlayerTimeWindow = new PlayerTimeWindow(System.currentTimeMillis());
    }

    void incrementPlayCount() {
        // Notifies on every call, since the count always changes.
        this.mPlayCount += 1;
        onChange();
    }

    void clearPlayCount() {
        // Clearing a count that is already zero does not notify.
        if (this.mPlayCount != 0) {
            this.mPlayCount = 0;
            onChange();
        }
    }

    void showEventControls() {
        // This and hideEventControls only set the flag; listeners see it on the next change that
        // calls onChange.
        this.mWaitUserChooseEvent = true;
    }

    void hideEventControls() {
        this.mWaitUserChooseEvent = false;
    }

    void setShutterActionInProgress(boolean inProgress) {
        if (this.mShutterActionInProgress != inProgress) {
            this.mShutterActionInProgress = inProgress;
            onChange();
        }
    }

    void setMicActionInProgress(boolean inProgress) {
        if (this.mMicActionInProgress != inProgress) {
            this.mMicActionInProgress = inProgress;
            onChange();
        }
    }

    void setConnecting(boolean inProgress) {
        if (this.mConnectInProgress != inProgress) {
            this.mConnectInProgress = inProgress;
            onChange();
        }
    }

    void setVideoModeUpdateInProgress(boolean inProgress) {
        if (this.mVideoModeUpdateInProgress != inProgress) {
            this.mVideoModeUpdateInProgress = inProgress;
            onChange();
        }
    }

    void setLightActionInProgress(boolean inProgress) {
        if (this.mLightActionInProgress != inProgress) {
            this.mLightActionInProgress = inProgress;
            onChange();
        }
    }

    boolean shouldRestartAfterEvent = false;

    void putLastLiveStreamSuccess() {
        // Read back by getDurationMilliSinceLastLiveStream.
        mLastLiveStreamRequestNano = System.nanoTime();
    }

    @Override
    public String toString() {
        return "playermode:"
                + mPlayerMode
                + " - failreason:"
                + mPlayerFailReason + " - sequence:"
                + mSequenceId + " - event:"
                + mEventId + " - exoplayer: " + mPlaybackState + " - player_window:"
                + mPlayerTimeWindow + " - event_ui_controls: "
                + mWaitUserChooseEvent + " - play count:"
                + mPlayCount + " - shutterTask:"
                + mShutterActionInProgress + " - micTask:"
                + mMicActionInProgress + " - videoModeUpdateTask:"
                + mVideoModeUpdateInProgress + " - lightActionInProgress:"
                + mLightActionInProgress + " - connectTask:"
                + mConnectInProgress;
    }
}
