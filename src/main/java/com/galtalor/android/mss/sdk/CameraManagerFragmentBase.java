/*
 * Runs a camera player for one device from a retained fragment that is added without a container
 * and owns an ExoPlayer through a view model, switching between live streaming, recorded sequences
 * (CVR) and single events. User actions and player callbacks lead into play(), which reads the
 * mode held in the shared CameraPlayerState and starts the matching stream. State changes come
 * back through onStateChanged and are pushed to the host's camera view on the main handler. Two
 * self-rescheduling runnables on that handler refresh the position display and renew the live
 * stream, and a ten-minute timer ends live viewing. Device commands, permission prompts and
 * downloads go through the shared API client and the host activity's configuration.
 */
package com.galtalor.android.mss.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.material.snackbar.Snackbar;
import com.galtalor.android.mss.sdk.analytics.AnalyticsProvider;
import com.galtalor.android.mss.sdk.model.ApiException;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineGenericEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineSequence;
import com.galtalor.android.mss.sdk.model.WsMsgDeviceSettingChange;
import com.galtalor.android.mss.sdk.model.WsMsgStreamReady;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Listens to four sources at once: ExoPlayer events (state, errors, first frame), player state
 * changes from CameraPlayerState, back stack changes (to pause while the download screen is up)
 * and API data pushes. Each listener is registered in onCreate, and all but the last
 * three-argument player listener are removed again in onDestroy.
 */
public abstract class CameraManagerFragmentBase extends Fragment implements Player.EventListener, VideoListener, CameraPlayerState.StateChangeListener, FragmentManager.OnBackStackChangedListener, ApiDataListener {

    // region Statics
    private static final String TAG = "camera.manager";
    /**
     * Key used both to find an existing manager in the activity's fragment manager and to remove
     * it in destroy, so only one manager exists per activity.
     */
    private static final String FRAGMENT_TAG = "galtalor_camera_manager";
    /**
     * Request code sent with every permission request here; results with any other code are
     * ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_GRANT_PERMISSIONS = 15897;
    /**
     * Enough for screenshots and event downloads.
     */
    private static final String[] WRITE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Push to talk needs storage as well as the microphone, so both are requested together and
     * togglePushToTalk checks both.
     */
    private static final String[] RECORD_AUDIO_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * The three action codes record which action to retry once a permission request succeeds.
     */
    private static final int ACTION_SCREENSHOT = 1;
    private static final int ACTION_DOWNLOAD_VIDEO = 2;
    private static final int ACTION_PUSH_TO_TALK = 3;
    /**
     * The live stream is renewed once the last successful stream request is more than 90,000 ms
     * old; the renewal task checks this every 10 s.
     */
    private static final int EXTEND_LIVE_STREAM_DELAY_MS = 90 * 1000; /*90 sec*/
    /**
     * 600,000 ms after playback first becomes ready, kickUserFromLive ends live viewing.
     */
    private static final int KICK_USER_FROM_LIVE_DELAY_MS = 10 * 60 /*10 min*/ * 1000;
    /**
     * Period of the position updater, so the progress display refreshes about twice a second.
     */
    private static final int ANNOUNCE_POSITION_DELAY_MS = 500;
    // endregion

    private LibraryFragment mLibraryFragment;
    /**
     * Main-thread handler created in onCreate and nulled in onDestroy; the runnables and posts
     * check it for null, so a null handler stops them from rescheduling.
     */
    private Handler mHandler;
    /**
     * One of the ACTION_ codes, set by askWritePermissions and read when the permission result
     * arrives.
     */
    private int mPermissionAction;
    /**
     * String resource for the failure dialog shown when a permission is refused.
     */
    private int mPermissionMessageFailureRes;
    /**
     * Permission result held until onResume, then run once and cleared.
     */
    private Runnable mCheckPermissionsResultRunnable;
    private PushToTalkRecorder mPushToTalkRecorder = new PushToTalkRecorder();

    /**
     * Holds the play subscription from onCreate; disposed in onDestroy.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Created in onCreate; holds the player state, the ExoPlayer wrapper and the blur
     * transformation used for snapshots.
     */
    private CameraManagerFragmentBaseViewModel viewModel = null;

    /**
     * Uses the activity's own fragment manager for the camera view's child fragments.
     */
    public static CameraManagerFragment createOrAttach(final AppCompatActivity activity) {
        return createOrAttach(activity, activity.getSupportFragmentManager());
    }

    /**
     * Returns the manager already registered under FRAGMENT_TAG, or adds a new one with empty
     * arguments. The view fragments are attached on every call as long as the host has a
     * configuration, even when the manager is reused. Throws at once if the activity does not
     * implement GaltalorCameraPlayerHost, since the fragment later casts its activity to that
     * type.
     */
    public static CameraManagerFragment createOrAttach(final AppCompatActivity activity, FragmentManager childFragmentManager) {
        if (!(activity instanceof GaltalorCameraPlayerHost))
            throw new RuntimeException("Calling Activity must implement GaltalorCameraPlayerHost.");

        GaltalorCameraPlayerHost host = (GaltalorCameraPlayerHost) activity;

        // The manager is always looked up in the activity's fragment manager, while
        // childFragmentManager only receives the camera view's fragments.
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(CameraManagerFragmentBase.FRAGMENT_TAG);

        CameraManagerFragment managerFragment;
        if (fragment instanceof CameraManagerFragment) {
            managerFragment = (CameraManagerFragment) fragment;
        } else {
            Bundle bundle = new Bundle();
            managerFragment = new CameraManagerFragment();
            managerFragment.setArguments(bundle);
            // commit() is asynchronous, so the new fragment's onCreate, which starts playback,
            // runs after this method returns.
            fm.beginTransaction().add(managerFragment, CameraManagerFragmentBase.FRAGMENT_TAG).commit();
        }

        if (host.getConfiguration() != null) {
            host.getConfiguration().getCameraPlayerView().attachFragments(childFragmentManager, host.getConfiguration().getCameraDevice().getVideoBackend());
        }
        return managerFragment;
    }

    /**
     * Tells the backend to stop the device stream before removing the manager. The API call's
     * result is ignored through an empty callback.
     */
    public static void destroy(final AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(CameraManagerFragmentBase.FRAGMENT_TAG);
        if (fragment instanceof CameraManagerFragment) {
            CameraManagerFragment cameraManagerFragment = (CameraManagerFragment) fragment;
            if (cameraManagerFragment.getPlayerConfiguration() != null) {
                Galtalor.getApi().user.deviceAction(
                        cameraManagerFragment.getPlayerConfiguration().getCameraDevice().getSiteId(),
                        cameraManagerFragment.getPlayerConfiguration().getCameraDevice().getDeviceId(),
                        "stream_stop")
                        .subscribe(new ApiCallback<Object>() {
                        });
            }

            // A finishing activity tears its fragments down itself; commitAllowingStateLoss lets
            // removal succeed even after the activity state was saved.
            if (!activity.isFinishing()) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    // region Fragment life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because of setRetainInstance(true), this runs once per fragment instance and not again
        // on configuration changes, so the setup below is not repeated on rotation.
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(CameraManagerFragmentBaseViewModel.class);
        // The view model must be initialised before getState() is used on the following lines.
        viewModel.init(new CameraPlayerState(), new BlurTransformation(getContext()));
        viewModel.getState().setBackend((GaltalorCameraPlayerHost) getActivity());
        viewModel.onCreate();

        // Play requests from the view model are handled on a new thread and observed on the main
        // thread, so play() and the player work it starts stay on the UI thread.
        disposable.add(viewModel.getPlay()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playWhenReady -> play()));

        setRetainInstance(true);
        mHandler = new Handler();
        // Both runnables start right away and then repost themselves on the same handler.
        mHandler.post(mCurrentPositionUpdater);
        mHandler.post(mExtendLiveTask);

        // Registered after the handler exists, because onStateChanged posts view refreshes through
        // it.
        viewModel.getState().setOnChangeListener(this);

        if (getFragmentManager() != null) {
            getFragmentManager().addOnBackStackChangedListener(this);
        }

        Galtalor.getApi().registerApiDataListener(this);

        // Binds any player the view model already holds to the current video fragment and
        // refreshes the view before resuming playback.
        attachExoPlayer();
        provokeInvalidateCameraPlayerView();

        // resume exoplayer
        resumeExoPlayer();
    }

    /**
     * Unregisters listeners and stops pending API requests tagged with TAG, so callbacks do not
     * reach a destroyed fragment. Nulling mHandler stops both periodic runnables, as each checks
     * it before posting again. The player is released only after its video listener has been
     * removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getFragmentManager() != null) getFragmentManager().removeOnBackStackChangedListener(this);
        if (viewModel.getExoPlayerInstance().getPlayer() != null) {
            viewModel.getExoPlayerInstance().getPlayer().removeVideoListener(this);
        }
        viewModel.onDestroy();
        Objects.requireNonNull(viewModel.getState()).setOnChangeListener(null);
        Galtalor.getApi().unregisterApiDataListener(this);
        Galtalor.getApi().stopRequests(TAG);

        mLibraryFragment = null;
        if (mHandler != null) {
            mHandler.removeCallbacks(mCurrentPositionUpdater);
            mHandler = null;
        }

        viewModel.releaseExoPlayer();
        disposable.dispose();
    }

    @Override
    public void onResume() {
        // A permission result received earlier runs here, once the fragment is resumed, so the
        // dialogs and fragment transactions it may start happen in the resumed state.
        super.onResume();

        if (mCheckPermissionsResultRunnable != null) {
            mCheckPermissionsResultRunnable.run();
            mCheckPermissionsResultRunnable = null;
        }
    }
    // endregion

    // region Fragment manager back stack management

    void resumeExoPlayer() {
        // Only a VideoFragment is resumed here; for other kinds of video fragment this does
        // nothing.
        AbstractVideoFragment videoFragment = getPlayerConfiguration() != null
                ? getPlayerConfiguration().getCameraPlayerView().getVideoFragment()
                : null;
        if (videoFragment instanceof VideoFragment) {
            GaltalorLog.d(TAG, "Resume exoplayer " + viewModel.getState().getPlayerTimeWindow().getSavedPosition());
            // With no saved position (zero or less) a fresh play is started, which for live mode
            // requests a new stream; otherwise the player seeks back to the saved position and
            // resumes.
            if (viewModel.getState().getPlayerTimeWindow().getSavedPosition() <= 0) {
                play();
            } else {
                viewModel.getExoPlayerInstance().seek(viewModel.getState().getPlayerTimeWindow().getSavedPosition());
                viewModel.getExoPlayerInstance().play(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused on both pause and stop; nothing restarts it here on resume, that is
        // left to resumeExoPlayer and the back stack listener.
        viewModel.pauseExoPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.pauseExoPlayer();
    }

    @Override
    public void onBackStackChanged() {
        // Pauses the player while the download screen is on the back stack and resumes it on any
        // other back stack change.
        if (getFragmentManager() != null && DownloadFragment.isShown(getFragmentManager())) {
            GaltalorLog.d(TAG, "Download shown, pause exo player.");
            viewModel.getExoPlayerInstance().play(false);
        } else {
            GaltalorLog.d(TAG, "Download not shown, resume exo player.");
            viewModel.getExoPlayerInstance().play(true);
        }
    }
    // endregion

    // region Permissions management
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // The result is not handled at once; it is wrapped in a runnable that onResume runs later.
        mCheckPermissionsResultRunnable = () -> {
            if (requestCode == REQUEST_GRANT_PERMISSIONS) {
                boolean success = true;
                // All results must be granted. An empty grantResults array leaves success true, so
                // the stored action is retried.
                for (int grantResult : grantResults) {
                    success &= grantResult == PackageManager.PERMISSION_GRANTED;
                }

                if (success) {
                    // Retries the action that asked for permission; each action checks the
                    // permissions again before going on.
                    switch (mPermissionAction) {
                        case ACTION_SCREENSHOT:
                            takeScreenshot();
                            break;
                        case ACTION_DOWNLOAD_VIDEO:
                            downloadAction();
                            break;
                        case ACTION_PUSH_TO_TALK:
                            togglePushToTalk();
                            break;
                    }
                } else {
                    // Shown with the failure message stored by askWritePermissions.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
                    builder.setTitle(R.string.AndroidPermission_storageLimited_title2);
                    builder.setMessage(mPermissionMessageFailureRes);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(dialogInterface -> {
                        //   nothing to do...
                    });
                    builder.show();
                }
            }
        };
    }
    // endregion

    private void createExoPlayer(String url, boolean isLive, boolean isSequence) {
        // Any previous player is released before a new one is built, so only one player plays at a
        // time; this fragment is passed as its listener.
        viewModel.getExoPlayerInstance().release();
        viewModel.getExoPlayerInstance().create(Objects.requireNonNull(getActivity()), url, isLive, isSequence, this);

        // The new player has to be bound to the video fragment again, or no video would render.
        attachExoPlayer();
    }

    // region Invalidate player and components
    private void attachExoPlayer() {
        // Needs both a player and a video fragment; when either is missing nothing is attached and
        // no video listener is added.
        AbstractVideoFragment videoFragment = getPlayerConfiguration() != null
                ? getPlayerConfiguration().getCameraPlayerView().getVideoFragment()
                : null;
        if (viewModel.getExoPlayerInstance().getPlayer() != null && videoFragment != null) {
            videoFragment.attachExoPlayer(viewModel.getExoPlayerInstance().getPlayer());
            viewModel.getExoPlayerInstance().getPlayer().addVideoListener(this);
        }
    }

    /**
     * Does nothing when the host has no configuration.
     */
    void provokeInvalidateCameraPlayerView() {
        if (getPlayerConfiguration() != null) {
            CameraViewComponent component = getPlayerConfiguration().getCameraPlayerView();
            provokeInvalidate(component);
        }
    }

    /**
     * The refresh is posted, not run inline, so it happens on the main looper after the current
     * work. Whether the component is still usable is checked when the post runs, not when it is
     * queued. Nothing is posted without a device or after onDestroy has nulled the handler.
     */
    void provokeInvalidate(CameraViewComponent component) {
        GaltalorDeviceVideo deviceVideo = getPlayerConfiguration() != null ? getPlayerConfiguration().getCameraDevice() : null;
        if (deviceVideo != null && mHandler != null) {
            mHandler.post(() -> {
                if (CameraPlayerView.Companion.isComponentSafe(component)) {
                    component.invalidate(viewModel.getState(), deviceVideo);
                }
            });
        }
    }

    /**
     * Refreshes the library only while its dialog is attached to an activity and added.
     */
    void invalidateLibrary() {
        if (mLibraryFragment != null && mLibraryFragment.getActivity() != null && mLibraryFragment.isAdded()) {
            mLibraryFragment.refresh();
        }
    }
    // endregion

    // region Helpers methods
    boolean isPlaying() {
        // CVR sequence mode is not counted.
        return viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_EVENT || viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_LIVE;
    }
    // endregion

    // region Progress bar
    private void updatePlayerPositionComponents() {
        // Skipped until both a window start time and a player position above zero exist, so
        // nothing is shown before the first frame plays.
        long startTime = viewModel.getState().getPlayerTimeWindow().getStartTime();
        long playerPosition = getCurrentPlayerPosition();
        if (startTime > 0 && playerPosition > 0) {
            // Sends the absolute time, window start plus player position, not the raw player
            // position.
            updatePlayerPositionComponents(getCurrentPlayerTime());
        }
    }

    /**
     * Passes the given time on to the camera view's position components; ignored without a
     * configuration.
     */
    private void updatePlayerPositionComponents(long currentPosition) {
        if (getPlayerConfiguration() != null) {
            getPlayerConfiguration().getCameraPlayerView().updatePlayerPositionComponents(currentPosition);
        }
    }

    private int getContainerControlsHeight() {
        // Returns 0 without a configuration; throws if the configuration exists but its controls
        // container is null.
        return getPlayerConfiguration() != null ? Objects.requireNonNull(getPlayerConfiguration().getCameraPlayerView().getContainerControls()).getHeight() : 0;
    }
    // endregion

    // region Record permission
    private void askWritePermissions(final int action, final String[] permissions, final int message, final int failure) {
        // Stores the action and failure message for onRequestPermissionsResult, then shows an
        // explanation first.
        mPermissionAction = action;
        mPermissionMessageFailureRes = failure;

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setTitle(R.string.AndroidPermission_storageNeeded_title2);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        // The system request is made on dismiss, so it follows whether the user taps OK or
        // dismisses the dialog.
        builder.setOnDismissListener(dialogInterface -> requestPermissions(permissions, REQUEST_GRANT_PERMISSIONS));
        builder.show();
    }
    // endregion

    // region Play & play on the same window
    private void play() {
        // Ignored while a connection is in progress, so repeated calls cannot start overlapping
        // streams. Callers that want to force a new start clear the connecting flag first.
        if (!viewModel.getState().isConnecting() && getPlayerConfiguration() != null) {

            viewModel.getState().hideEventControls();
            // Each attempt raises the play count, which onPlayerError reads to limit retries and
            // which STATE_READY clears.
            viewModel.getState().incrementPlayCount();
            GaltalorLog.d(TAG, "Play with " + viewModel.getState() + " on " + getPlayerConfiguration().getCameraDevice());
            switch (viewModel.getState().getPlayerMode()) {
                case CameraPlayerState.MODE_LIVE:
                    startLive(getPlayerConfiguration().getCameraDevice());
                    break;
                case CameraPlayerState.MODE_CVR:
                    // A mode other than these three starts nothing, even though event controls
                    // were hidden and the count was raised.
                    startCvrSequence(getPlayerConfiguration().getCameraDevice(), viewModel.getState().getSequenceId());
                    break;
                case CameraPlayerState.MODE_EVENT:
                    startPlayEvent(getPlayerConfiguration().getCameraDevice(), viewModel.getState().getEventId());
                    break;
            }
        }
    }

    private void startLive(GaltalorDeviceVideo deviceVideo) {
        GaltalorLog.d(TAG, "Start live");
        // An offline camera or closed shutter fails right away and sends no request.
        if (!deviceVideo.getStatus().isOnlineWithShutterOpen()) {
            setPlayerInFailure(CameraPlayerState.MODE_LIVE, CameraPlayerState.FAIL_UNAVAILABLE);
            return;
        }

        // With the WebRTC backend no stream URL or ExoPlayer is used; the state is only marked
        // ready.
        if (viewModel.getState().isWebRtcBackend()) {
            viewModel.getState().setPlaybackState(Player.STATE_READY);
            return;
        }

        // Set before the request so play() ignores further calls until the stream answers, fails
        // or renders its first frame.
        viewModel.getState().setConnecting(true);
        Galtalor.getApi()
                .video
                .liveStream(deviceVideo.getSiteId(), deviceVideo.getDeviceId())
                .subscribe(new ApiCallback<WsMsgStreamReady>() {
                    @Override
                    public void onApiError(ApiException e) {
                        // Both callbacks check that the mode is still live, so a reply arriving
                        // after the user switched to a recording is dropped.
                        if (viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_LIVE) {
                            setPlayerInFailure();
                        }
                    }

                    @Override
                    public void onApiSuccess(WsMsgStreamReady data) {
                        if (viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_LIVE) {
                            // Records the success time that mExtendLiveTask uses to decide when to
                            // renew the stream.
                            viewModel.getState().putLastLiveStreamSuccess();
                            GaltalorLog.d(TAG, "onStreamStart " + data.getStreamUrl());
                            createExoPlayer(data.getStreamUrl(), true, false);
                        }
                    }

                    @Override
                    public String getTag() {
                        return TAG;
                    }
                });
    }

    /**
     * Nothing starts if the sequence id is not found, and the connecting flag stays as it was.
     */
    private void startCvrSequence(GaltalorDeviceVideo deviceVideo, String sequenceId) {
        GaltalorTimelineSequence mySequence = TimelineEventsManager.getSequenceById(deviceVideo, sequenceId);
        if (mySequence != null) {
            // The window times are in milliseconds and are divided by 1000 for the URL; for
            // example a start of 62,000 ms becomes 62 s.
            String url = BaseData.getStreamUrl(mySequence, deviceVideo, viewModel.getState().getPlayerTimeWindow().getStartTime() / 1000L, viewModel.getState().getPlayerTimeWindow().getEndTime() / 1000L);
            GaltalorLog.i(TAG, "Start sequence " + url);
            viewModel.getState().setConnecting(true);
            createExoPlayer(url, false, true);
        }
    }

    /**
     * Nothing starts if the event id is not found; otherwise the event's video media URL is played
     * as a non-live, non-sequence stream.
     */
    private void startPlayEvent(GaltalorDeviceVideo deviceVideo, String eventId) {
        GaltalorTimelineEvent myEvent = TimelineEventsManager.getEventById(deviceVideo, eventId);
        if (myEvent != null) {
            String url = BaseData.getMediaUrl(myEvent, deviceVideo, "video");
            GaltalorLog.i(TAG, "Start event " + url);
            viewModel.getState().setConnecting(true);
            createExoPlayer(url, false, false);
        }
    }
    // endregion

    // region Player time & position
    private long getCurrentPlayerPosition() {
        // Position within the current media in milliseconds, or 0 while there is no player.
        return viewModel.getExoPlayerInstance().getPlayer() != null ? viewModel.getExoPlayerInstance().getPlayer().getCurrentPosition() : 0;
    }

    private long getCurrentPlayerTime() {
        // Converts player position to absolute time; for example a window start of 50,000 ms with
        // a position of 12,000 ms gives 62,000 ms.
        return viewModel.getState().getPlayerTimeWindow().getStartTime() + getCurrentPlayerPosition();
    }
    // endregion

    // region Live Stream Monitoring
    /**
     * Closes the live player when the shutter is closed, and restarts it when the shutter is open again.
     */
    void checkLiveStreamAndShutterStatus() {
        // Only acts in live mode. A closed shutter while video plays releases the player; an
        // online camera with an open shutter and no video playing starts live again through
        // play().
        if (viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_LIVE
                && getPlayerConfiguration() != null
                && getPlayerConfiguration().getCameraDevice().getStatus().isPrivacyEnabled()
                && viewModel.getState().isPlayingVideo()) {
            GaltalorLog.d(TAG, "Shutter has been closed, close live player.");
            viewModel.releaseExoPlayer();
        } else if (viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_LIVE
                && getPlayerConfiguration() != null
                && getPlayerConfiguration().getCameraDevice().getStatus().isOnlineWithShutterOpen()
                && !viewModel.getState().isPlayingVideo()) {
            GaltalorLog.d(TAG, "Shutter has been open, open live player.");
            play();
        }
    }

    /**
     * Runs every 10 s on the main handler and, while a live non-WebRTC stream is playing and
     * connected, renews it once the last success is over 90,000 ms old. For example, a stream last
     * confirmed 95 s ago is renewed on the next tick, but one at exactly 90,000 ms is not, as the
     * test is strictly greater.
     */
    private final Runnable mExtendLiveTask = new Runnable() {
        // Set while a renewal request is in flight and cleared by either callback, so at most one
        // renewal is pending.
        private boolean lockTask = false;

        @Override
        public void run() {
            boolean isLiveMode = viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_LIVE;
            boolean isValidForRefresh = isLiveMode && !viewModel.getState().isConnecting() && viewModel.getState().isPlayingVideo()
                    && getPlayerConfiguration() != null && !getPlayerConfiguration().getCameraDevice().getVideoBackend().equals("webrtc");
            boolean canExtendLiveDuration = viewModel.getState().getDurationMilliSinceLastLiveStream() > EXTEND_LIVE_STREAM_DELAY_MS;
            if (!lockTask && isValidForRefresh && canExtendLiveDuration && getPlayerConfiguration() != null) {
                GaltalorLog.d(TAG, "Extend live streaming...");
                lockTask = true;
                Galtalor.getApi()
                        .video
                        .liveStream(getPlayerConfiguration().getCameraDevice().getSiteId(), getPlayerConfiguration().getCameraDevice().getDeviceId())
                        .subscribe(new ApiCallback<WsMsgStreamReady>() {
                            @Override
                            public void onApiSuccess(WsMsgStreamReady data) {
                                GaltalorLog.d(TAG, "Live streaming extended!");
                                viewModel.getState().putLastLiveStreamSuccess();
                                lockTask = false;
                            }

                            @Override
                            public void onApiError(ApiException e) {
                                GaltalorLog.e(TAG, "Live streaming extend error.", e);
                                lockTask = false;
                            }

                            @Override
                            public String getTag() {
                                return TAG;
                            }
                        });
            }

            // Reposts itself whatever the outcome; the chain stops only once onDestroy nulls the
            // handler.
            if (mHandler != null) mHandler.postDelayed(mExtendLiveTask, 10000);
        }
    };
    // endregion

    // region Player position updates
    private final Runnable mCurrentPositionUpdater = new Runnable() {
        @Override
        public void run() {
            boolean isPlaying = !viewModel.getExoPlayerInstance().isPlayerNull() && viewModel.getState().isPlayingVideo();
            switch (viewModel.getState().getPlayerMode()) {
                case CameraPlayerState.MODE_EVENT:
                case CameraPlayerState.MODE_CVR:
                    if (isPlaying) updatePlayerPositionComponents();
                    break;
                case CameraPlayerState.MODE_LIVE:
                    // In live mode with no playing video and no connection under way, the display
                    // is fed the wall clock so it still shows the current time.
                    if (isPlaying) {
                        updatePlayerPositionComponents();
                    } else if (!viewModel.getState().isConnecting()) {
                        updatePlayerPositionComponents(System.currentTimeMillis());
                    }
                    break;
            }

            if (mHandler != null) mHandler.postDelayed(mCurrentPositionUpdater, ANNOUNCE_POSITION_DELAY_MS);
        }
    };
    // endregion

    // region Actions
    void toggleLibrary(long lastElementTimestamp, LibraryFragment.LibraryListener listener) {
        // Opens the library sized to the control area's height, starting from
        // lastElementTimestamp, and remembers it so invalidateLibrary can refresh it.
        AnalyticsProvider.event(R.string.Btn_CameraPlayer_Library_Expand);
        try {
            mLibraryFragment = LibraryFragment.Companion.newInstance(getContainerControlsHeight(), lastElementTimestamp);
            mLibraryFragment.setListener(listener);
            if (getFragmentManager() != null)
                mLibraryFragment.show(getFragmentManager(), "lib");
        } catch (IllegalStateException e) {
            // the library cannot be shown in the current fragment state
        }
    }

    /**
     * Push to talk management
     */
    void togglePushToTalk() {
        // Both storage and microphone must be granted. Otherwise both are requested, and a
        // successful result calls this method again through ACTION_PUSH_TO_TALK.
        int writePermission = ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int micPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        if (writePermission == PackageManager.PERMISSION_GRANTED && micPermission == PackageManager.PERMISSION_GRANTED) {
            PushToTalkFragment pushToTalkFragment = PushToTalkFragment.newInstance(getPushToTalkHeight());
            if (getFragmentManager() != null)
                pushToTalkFragment.show(getFragmentManager(), "ptt");
        } else {
            askWritePermissions(ACTION_PUSH_TO_TALK,
                    RECORD_AUDIO_PERMISSIONS,
                    R.string.AndroidPermission_microNeeded_text1,
                    R.string.AndroidPermission_microLimited_text1);
        }
    }

    private int getPushToTalkHeight() {
        // In landscape the push-to-talk panel takes the full content view height; otherwise, or
        // without an activity, it takes the controls container height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && getActivity() != null) {
            return getActivity().findViewById(android.R.id.content).getHeight();
        } else {
            return getContainerControlsHeight();
        }
    }

    /**
     * The recorder is created with the fragment and lives as long as it.
     */
    public PushToTalkRecorder getPushToTalkRecorder() {
        return mPushToTalkRecorder;
    }

    /**
     * Download event or sequence according to player mode
     */
    void downloadAction() {
        // Needs storage permission first. Events are downloaded at once with a short confirmation;
        // CVR opens the download popup at the current absolute player time; live mode does
        // nothing.
        int permissionCheck = ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            askWritePermissions(ACTION_DOWNLOAD_VIDEO,
                    WRITE_PERMISSIONS,
                    R.string.AndroidPermission_storageNeeded_text2,
                    R.string.AndroidPermission_storageLimited_text2);
        } else {
            if (getPlayerConfiguration() != null) {
                if (viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_EVENT) {
                    downloadEvent(getPlayerConfiguration().getCameraDevice(), viewModel.getState().getEventId());
                    if (getActivity() != null) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content),
                                R.string.CamDLprogressDL,
                                Snackbar.LENGTH_SHORT)
                                .show();
                    }
                } else if (viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_CVR && getFragmentManager() != null) {
                    DownloadFragment.showPopup(getFragmentManager(), getCurrentPlayerTime());
                }
            }
        }
    }

    /**
     * Queues the event's video media URL with the system download manager; does nothing if the
     * event is unknown or the fragment has no context.
     */
    private void downloadEvent(GaltalorDeviceVideo deviceVideo, String eventId) {
        GaltalorTimelineEvent myEvent = TimelineEventsManager.getEventById(deviceVideo, eventId);
        Context context = getContext();
        if (myEvent != null && context != null) {
            String url = BaseData.getMediaUrl(myEvent, deviceVideo, "video");
            Utils.downloadManagerAddFile(
                    Uri.parse(url),
                    context,
                    "Lorvivik Videos",
                    getDownloadEventFilename(context, deviceVideo, myEvent.getStartTime() * 1000)
            );
        }
    }

    /**
     * Builds "label date.mp4" using the configured locale (or the device default) and the camera's
     * time zone. If that exceeds 127 characters, for example with a 120-character label, it falls
     * back to "label.mp4".
     */
    private String getDownloadEventFilename(Context context, GaltalorDeviceVideo deviceVideo, long startTime) {
        String dateString = Utils.getDateTimeFilenameFormat(
                context,
                getPlayerConfiguration() != null ? getPlayerConfiguration().getLocale() : Locale.getDefault(),
                deviceVideo.getTimezone()
        ).format(new Date(startTime));
        String filename = deviceVideo.getLabel() + " " + dateString + ".mp4";
        String backupFilename = deviceVideo.getLabel() + ".mp4";
        if (filename.length() > 127) return backupFilename;
        else return filename;
    }

    /**
     * Toggle SOC light
     */
    void toggleSocLight() {
        // The in-progress flag blocks repeat taps until the request ends; it is cleared on both
        // success and error. The value sent is the opposite of the lighting state the device
        // currently reports.
        if (getPlayerConfiguration() != null && !viewModel.getState().isToggleLightActionInProgress()) {
            viewModel.getState().setLightActionInProgress(true);
            boolean socLightValue = !getPlayerConfiguration().getCameraDevice().getStatus().getLightingState();
            GaltalorLog.d(TAG, "toggle soc light " + socLightValue);
            Galtalor.getApi()
                    .video
                    .toggleLight(socLightValue, getPlayerConfiguration().getCameraDevice().getSiteId(), getPlayerConfiguration().getCameraDevice().getDeviceId())
                    .subscribe(new ApiCallback<Object>() {
                        @Override
                        public void onApiError(ApiException e) {
                            GaltalorLog.d(TAG, "soc light change failure");
                            viewModel.getState().setLightActionInProgress(false);
                        }

                        @Override
                        public void onApiSuccess(Object data) {
                            GaltalorLog.d(TAG, "soc light change success");
                            viewModel.getState().setLightActionInProgress(false);
                        }

                        @Override
                        public String getTag() {
                            return TAG;
                        }
                    });
        }
    }

    /**
     * Toggle the camera microphone (sound recording)
     */
    void toggleMute() {
        // Guarded by its own in-progress flag, cleared on both outcomes. The value sent is the
        // negation of the current global sound-recording setting.
        if (getPlayerConfiguration() != null && !viewModel.getState().isMicActionInProgress()) {
            viewModel.getState().setMicActionInProgress(true);
            boolean muteValue = !getPlayerConfiguration().getCameraDevice().getSettings().getGlobal().isSoundRecordingEnabled();
            GaltalorLog.d(TAG, "toggleMute " + muteValue);
            Galtalor.getApi()
                    .video
                    .toggleMic(muteValue,
                            getPlayerConfiguration().getCameraDevice().getSiteId(),
                            getPlayerConfiguration().getCameraDevice().getDeviceId())
                    .subscribe(new ApiCallback<Object>() {
                        @Override
                        public void onApiError(ApiException e) {
                            GaltalorLog.d(TAG, "mic change failure");
                            viewModel.getState().setMicActionInProgress(false);
                        }

                        @Override
                        public void onApiSuccess(Object data) {
                            GaltalorLog.d(TAG, "mic change success");
                            viewModel.getState().setMicActionInProgress(false);
                        }

                        @Override
                        public String getTag() {
                            return TAG;
                        }
                    });
        }
    }

    /**
     * Toggle Shutter status.
     */
    void toggleShutter() {
        // Requests the opposite of the current shutter state. The in-progress flag is driven by
        // the callback's loading notifications, not set here.
        if (getPlayerConfiguration() != null && !viewModel.getState().isShutterActionInProgress()) {
            boolean shutterNewState = !getPlayerConfiguration().getCameraDevice().getStatus().isShutterOpen();
            Galtalor.getApi()
                    .video
                    .toggleShutter(shutterNewState,
                            getPlayerConfiguration().getCameraDevice().getSiteId(),
                            getPlayerConfiguration().getCameraDevice().getDeviceId())
                    .subscribe(new ApiCallback<Object>() {
                        @Override
                        public void onApiLoading(boolean isLoading) {
                            viewModel.getState().setShutterActionInProgress(isLoading);
                        }

                        @Override
                        public void onApiSuccess(Object data) {
                            // After a successful change the live player is closed or restarted to
                            // match the shutter state.
                            checkLiveStreamAndShutterStatus();
                        }

                        @Override
                        public String getTag() {
                            return TAG;
                        }
                    });
        }
    }

    /**
     * Generate a screenshot
     */
    void takeScreenshot() {
        // Asks for storage permission if needed; ACTION_SCREENSHOT retries this method after a
        // grant. Without a configuration or video fragment nothing happens.
        int permissionCheck = ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            askWritePermissions(ACTION_SCREENSHOT,
                    WRITE_PERMISSIONS,
                    R.string.AndroidPermission_storageNeeded_text2,
                    R.string.AndroidPermission_storageLimited_text2);
        } else if (getPlayerConfiguration() != null &&
                getPlayerConfiguration().getCameraPlayerView().getVideoFragment() != null) {
            getPlayerConfiguration().getCameraPlayerView().getVideoFragment().takeScreenshot(true, true);
        }
    }

    /**
     * Change video mode
     */
    void toggleVideoMode(String newVideoMode) {
        // Skipped while another mode change is pending or when the camera already uses the
        // requested mode.
        if (getPlayerConfiguration() != null && !viewModel.getState().isVideoModeUpdateInProgress() &&
                !getPlayerConfiguration().getCameraDevice().getVideoMode().equals(newVideoMode)) {
            GaltalorLog.d(TAG, "toggleVideoMode " + newVideoMode);
            viewModel.getState().setVideoModeUpdateInProgress(true);
            Galtalor.getApi()
                    .video
                    .setVideoMode(getPlayerConfiguration().getCameraDevice(), newVideoMode)
                    .subscribe(new ApiCallback<WsMsgDeviceSettingChange>() {
                        @Override
                        public void onApiError(ApiException e) {
                            GaltalorLog.e(TAG, "toggleVideoMode failure", e);
                            viewModel.getState().setVideoModeUpdateInProgress(false);
                        }

                        @Override
                        public void onApiSuccess(WsMsgDeviceSettingChange data) {
                            GaltalorLog.d(TAG, "toggleVideoMode success");
                            viewModel.getState().setVideoModeUpdateInProgress(false);
                        }

                        @Override
                        public String getTag() {
                            return TAG;
                        }
                    });
        }
    }
    // endregion

    // region Public actions
    // Request the sequence or event at the given time
    void requestPlayback(GaltalorDeviceVideo deviceVideo, long requestedPosition) {
        // Both lookups use the requested absolute time in milliseconds. The camera's CVR span
        // decides which mode any failure is reported in.
        GaltalorTimelineSequence seq = TimelineEventsManager.getSequenceByTime(deviceVideo, requestedPosition);
        GaltalorTimelineEvent evt = TimelineEventsManager.getEventByTime(deviceVideo, requestedPosition);
        boolean withCVR = deviceVideo.getCvrSpan() > 0;
        int errorMode = withCVR ? CameraPlayerState.MODE_CVR : CameraPlayerState.MODE_EVENT;

        // A shutter-close event fails playback, as does a closed shutter during a time with no
        // events.
        boolean failCVRNotAvailable = evt != null && evt.getType() == GaltalorTimelineGenericEvent.EVENT_TYPE_SHUTTER_CLOSE;
        // check here if we are within a privacy period or not
        boolean isWithinPrivacyPeriod = TimelineEventsManager.hasZeroEvents(deviceVideo);
        boolean failShutterClosed = deviceVideo.getStatus().isPrivacyEnabled();
        // Order of checks: a shutter-close event or a closed shutter with no events fails first;
        // then a CVR sequence wins over an event; then an event with media; otherwise a failure
        // reason is chosen. For example, a CVR camera asked for a time after its last sequence end
        // reports recording in progress.
        if (failCVRNotAvailable || (isWithinPrivacyPeriod && failShutterClosed)) {
            setPlayerInFailure(errorMode, CameraPlayerState.FAIL_SHUTTER_CLOSED);
        } else if (withCVR && seq != null) {
            requestSequence(seq, requestedPosition);
        } else if (evt != null && evt.hasMedia() && viewModel != null) {
            viewModel.requestEvent(evt, getPlayerConfiguration());
        } else {
            if (!withCVR) {
                setPlayerInFailure(errorMode, CameraPlayerState.FAIL_NO_EVENT);
            } else {
                // Sequence end times are in seconds, so they are scaled to milliseconds before
                // comparing with requestedPosition; a result of 0 means no end time and leads to
                // FAIL_NO_SEQUENCE.
                long device_last_seq_end = TimelineEventsManager.getLastEndTime(Galtalor.getData().getCameraSequences(deviceVideo.getDeviceId())) * 1000;
                if (device_last_seq_end > 0 && requestedPosition > device_last_seq_end) {
                    setPlayerInFailure(errorMode, CameraPlayerState.FAIL_REC_INPROGRESS);
                } else {
                    setPlayerInFailure(errorMode, CameraPlayerState.FAIL_NO_SEQUENCE);
                }
            }
        }
    }

    private void requestSequence(GaltalorTimelineSequence mySequence, long requestedPosition) {
        // Cleared first so play(), which ignores calls while connecting, can start the new
        // sequence.
        viewModel.getState().setConnecting(false);
        // Seeking is only allowed within the same, non-empty sequence whose time window holds the
        // requested time and while video plays; otherwise the player is rebuilt.
        boolean isSameSequence = mySequence.getId().equals(viewModel.getState().getSequenceId())
                && !viewModel.getState().getSequenceId().isEmpty();
        boolean canSeek = viewModel.getState().getPlayerTimeWindow().isTimeSeekable(requestedPosition)
                && viewModel.getState().isPlayingVideo();
        // In case requested position is in the current sequence, do not re-create a player and user can seek within the progress bar.
        if (isSameSequence && canSeek) {
            GaltalorLog.i(TAG, "Seek within same sequence " + viewModel.getState().getPlayerTimeWindow() + " : " + requestedPosition);
            // The absolute time is converted to a position within the player's current window.
            viewModel.getExoPlayerInstance().seek(viewModel.getState().getPlayerTimeWindow().convertTimeToPosition(requestedPosition));
        } else {
            GaltalorLog.i(TAG, "Request new sequence " + mySequence + " " + requestedPosition);
            viewModel.getState().setPlaySequence(mySequence, requestedPosition);
            play();
        }
    }

    // Continue with the sequence at the current time, else the next sequence, else live
    private void requestNextSequence(GaltalorDeviceVideo deviceVideo) {
        // Does nothing if the current sequence id is no longer found.
        GaltalorTimelineSequence curr = TimelineEventsManager.getSequenceById(deviceVideo, viewModel.getState().getSequenceId());
        GaltalorTimelineSequence currToSeqAtCurrentTimeToSeek = TimelineEventsManager.getSequenceByTime(deviceVideo, getCurrentPlayerTime());
        if (curr != null) {
            GaltalorTimelineSequence next = TimelineEventsManager.getSequenceAfter(deviceVideo, curr);
            if (currToSeqAtCurrentTimeToSeek != null) {
                GaltalorLog.i(TAG, "Request same sequence different window : " + getCurrentPlayerTime());
                // The current absolute time is still covered by a sequence, so playback continues
                // there, usually in a new window.
                requestSequence(currToSeqAtCurrentTimeToSeek, getCurrentPlayerTime());
            } else if (next != null) {
                GaltalorLog.i(TAG, "Request next sequence..." + next);
                // The next sequence is requested with -1 as its position, which is passed on
                // unchanged to setPlaySequence.
                requestSequence(next, -1L);
            } else {
                GaltalorLog.i(TAG, "Request live because no next sequence found");
                requestLive();
            }
        }
    }

    /**
     * Looks the event up by id and hands it to the view model; unknown ids are ignored.
     */
    public void requestEvent(GaltalorDeviceVideo deviceVideo, String eventId) {
        GaltalorTimelineEvent myEvent = TimelineEventsManager.getEventById(deviceVideo, eventId);
        if (myEvent != null && viewModel != null) {
            viewModel.requestEvent(myEvent, getPlayerConfiguration());
        }
    }

    /**
     * Same as requestEvent by id, for callers that already have the event.
     */
    void requestEvent(GaltalorTimelineEvent myEvent) {
        if (viewModel != null) {
            viewModel.requestEvent(myEvent, getPlayerConfiguration());
        }
    }

    // Request live
    void requestLive() {
        // When live mode is selected but neither playing nor connecting, play again. Otherwise the
        // connecting flag is cleared, and play() runs only when switching from another mode; a
        // live stream that is playing or connecting is left alone.
        if (viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_LIVE && !viewModel.getState().isPlayingVideo() && !viewModel.getState().isConnecting()) {
            play();
        } else {
            viewModel.getState().setConnecting(false);
            if (viewModel.getState().getPlayerMode() != CameraPlayerState.MODE_LIVE) {
                viewModel.getState().setPlayLive();
                viewModel.getState().shouldRestartAfterEvent = true;
                play();
            }
        }
    }

    /**
     * Runs from the delayed timer set in onPlayerStateChanged. It acts only if still in live mode
     * when it fires, replacing live with a blurred snapshot, or with null if the snapshot fails.
     */
    private void kickUserFromLive() {
        if (viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_LIVE) {
            // Analytics are sent only while the fragment is resumed.
            if (AnalyticsProvider.Companion.getAnalyticsInstance() != null && isResumed()) {
                AnalyticsProvider.Companion.getAnalyticsInstance().event(R.string.Screen_CameraPlayer_LiveKick);
            }
            GaltalorDeviceVideo deviceVideo = null;
            if (getPlayerConfiguration() != null)
                deviceVideo = getPlayerConfiguration().getCameraDevice();

            if (deviceVideo != null) {
                viewModel.requestBlurredSnapshot(deviceVideo, getPlayerConfiguration()).subscribe(new ApiCallback<Bitmap>() {
                    @Override
                    public void onApiSuccess(Bitmap data) {
                        viewModel.getState().setLiveTimeout(data);
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        viewModel.getState().setLiveTimeout(null);
                    }

                    @Override
                    public String getTag() {
                        return TAG;
                    }
                });
            }
        }
    }

    // Request the event before the current one
    void requestPreviousEvent() {
        // Does nothing without a configuration, when the current event is not found, or when there
        // is no earlier event.
        if (getPlayerConfiguration() == null) return;
        GaltalorLog.i(TAG, "Request prev event " + viewModel.getState().getEventId());
        GaltalorTimelineEvent myCurrentEvent = TimelineEventsManager.getEventById(getPlayerConfiguration().getCameraDevice(), viewModel.getState().getEventId());
        if (myCurrentEvent != null) {
            GaltalorTimelineEvent prevEvent = TimelineEventsManager.getEventBefore(getPlayerConfiguration().getCameraDevice(), myCurrentEvent);
            if (prevEvent != null && viewModel != null) {
                viewModel.requestEvent(prevEvent, getPlayerConfiguration());
            }
        }
    }

    // Replay the current event
    void requestSameEvent() {
        // Clears connecting so play() is not ignored and the current event starts again from
        // scratch.
        viewModel.getState().setConnecting(false);
        GaltalorLog.i(TAG, "Request same event " + viewModel.getState().getEventId());
        play();
    }

    // Request the event after the current one
    void requestNextEvent() {
        // Does nothing without a configuration, when the current event is not found, or when it is
        // the last one.
        if (getPlayerConfiguration() == null) return;
        GaltalorTimelineEvent myCurrentEvent = TimelineEventsManager.getEventById(getPlayerConfiguration().getCameraDevice(), viewModel.getState().getEventId());
        if (myCurrentEvent != null) {
            GaltalorTimelineEvent nextEvent = TimelineEventsManager.getEventAfter(getPlayerConfiguration().getCameraDevice(), myCurrentEvent);
            if (nextEvent != null && viewModel != null) {
                viewModel.requestEvent(nextEvent, getPlayerConfiguration());
            }
        }
    }

    /**
     * Keeps the current mode and marks it unavailable after releasing the player.
     */
    private void setPlayerInFailure() {
        viewModel.releaseExoPlayer();
        viewModel.getState().setConnecting(false);
        viewModel.getState().setFailReason(CameraPlayerState.FAIL_UNAVAILABLE);
    }

    /**
     * Releases the player and either switches to the given mode carrying the reason, or, when
     * already in that mode, only sets the reason.
     */
    private void setPlayerInFailure(int mode, int reason) {
        GaltalorLog.d(TAG, "setPlayerInFailure " + mode + " " + reason);

        viewModel.releaseExoPlayer();
        viewModel.getState().setConnecting(false);
        if (viewModel.getState().getPlayerMode() != mode) {
            viewModel.getState().setPlayModeWithFailReason(mode, reason);
        } else {
            viewModel.getState().setFailReason(reason);
        }
    }
    // endregion

    // region Player callbacks
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Logging only; loading changes do not affect the state.
        GaltalorLog.d(TAG, "onLoadingChanged " + isLoading);
    }

    @Override
    public void onRenderedFirstFrame() {
        // The first rendered frame ends the connecting phase; a live stream also gets a new time
        // window starting now.
        viewModel.getState().setConnecting(false);
        if (viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_LIVE) {
            viewModel.getState().newTimeWindowLiveNow();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        GaltalorLog.d(TAG, "State changed to " + playbackState);
        // Every state is copied into CameraPlayerState, which in turn calls onStateChanged.
        viewModel.getState().setPlaybackState(playbackState);
        if (playbackState == Player.STATE_READY) {
            // Reaching READY resets the retry count, so onPlayerError's limit applies to
            // consecutive failures only.
            viewModel.getState().clearPlayCount();
            // The kick timer is armed once, through the waiting flag, and not in live preview
            // mode. It is armed in any play mode, and kickUserFromLive checks the mode when it
            // fires.
            if (mHandler != null && !viewModel.getState().isWaitingForTimeout() && getPlayerConfiguration() != null && !getPlayerConfiguration().getCameraPlayerView().getLivePreviewMode()) {
                viewModel.getState().setWaitingForTimeout();
                mHandler.postDelayed(this::kickUserFromLive, KICK_USER_FROM_LIVE_DELAY_MS);
            }
        }
    }

    @Override
    public void onStateChanged() {
        GaltalorLog.d(TAG, "onStateChanged" + viewModel.getState().toString());
        boolean isLive = viewModel.getState().getPlayerMode() == CameraPlayerState.MODE_LIVE;
        // The live listener gets true only in live mode with video playing and no connection under
        // way; the camera view is refreshed on every change.
        boolean isConnectedAndPlayOnline = !viewModel.getState().isConnecting() && viewModel.getState().isPlayingVideo();
        if (getPlayerConfiguration() != null && getPlayerConfiguration().getPlayerLiveListener() != null)
            getPlayerConfiguration().getPlayerLiveListener().onPlayerLiveStatusUpdate(isLive && isConnectedAndPlayOnline);
        provokeInvalidateCameraPlayerView();
    }

    @Override
    public void onPlayerUnexpectedStop() {
        // An unexpected stop is treated as a player error, so it goes through the same retry
        // count.
        onPlayerError(null);
    }

    @Override
    public void onPlayerStreamEnd() {
        // End of stream means different things per mode: live counts as an error and retries, CVR
        // moves on to the following sequence, and an event either continues into the recording or
        // shows event controls.
        switch (viewModel.getState().getPlayerMode()) {
            case CameraPlayerState.MODE_LIVE:
                onPlayerError(null);
                break;
            case CameraPlayerState.MODE_CVR:
                if (getPlayerConfiguration() != null) requestNextSequence(getPlayerConfiguration().getCameraDevice());
                break;
            case CameraPlayerState.MODE_EVENT:
                // continue with the recording when the camera has CVR
                if (getPlayerConfiguration() != null && getPlayerConfiguration().getCameraDevice().getCvrSpan() > 0 && !viewModel.getExoPlayerInstance().isPlayerNull()) {
                    requestPlayback(getPlayerConfiguration().getCameraDevice(), getCurrentPlayerTime());
                } else {
                    viewModel.getState().showEventControls();
                }
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Connecting is cleared first, or play() would ignore the retry.
        viewModel.getState().setConnecting(false);
        GaltalorLog.e(TAG, "Player error (" + viewModel.getState().getPlayCount() + ")", error);
        // Retries while fewer than three plays were counted since the last READY; since play()
        // raises the count, starting from zero gives three attempts before failing.
        if (viewModel.getState().getPlayCount() < 3) {
            play();
        } else {
            setPlayerInFailure();
        }
    }

    private GaltalorCameraPlayerHost getCameraHost() {
        // The host is the activity, which createOrAttach requires to implement
        // GaltalorCameraPlayerHost; it is null while detached.
        return (GaltalorCameraPlayerHost) getActivity();
    }

    /**
     * Null when the fragment is detached or the host has no configuration; most methods check this
     * before using the device or view.
     */
    CameraPlayerConfiguration getPlayerConfiguration() {
        return getCameraHost() != null ? getCameraHost().getConfiguration() : null;
    }
    // endregion

    // region DataListeners
    // endregion
}
