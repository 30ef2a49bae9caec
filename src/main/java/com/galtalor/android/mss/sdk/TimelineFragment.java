/*
 * Shows a camera's event timeline with a back-to-live button, a zoom button and a zoom seekbar,
 * and links the timeline to the player through the manager that the host activity provides. While
 * the view exists, the timeline API is polled every 30 seconds. The shared mTimelineApiWorking
 * flag keeps polling and user-driven refreshes from overlapping. The shared currentPosition is
 * updated by scrolling, player updates and the date picker, and it is the position sent to the API
 * and to playback requests. Zoom-bar auto-hiding runs on a Handler loop, and slide animations
 * toggle the visibility of the whole view.
 */
package com.galtalor.android.mss.sdk;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.galtalor.android.mss.sdk.analytics.AnalyticsInterface;
import com.galtalor.android.mss.sdk.analytics.AnalyticsProvider;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineGenericEvent;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimelineFragment extends Fragment implements TimelineView.TimelineListener, Animation.AnimationListener, CameraViewComponent {
    private static final String TAG = "TimelineFragment";

    /**
     * A user position within this margin of now counts as live in onNewUserPosition. For example,
     * with now at 1,000,000 ms, a position of 995,000 is at least 990,000, so live is requested
     * instead of playback.
     */
    private static final long MARGIN_TIME_BACK_TO_LIVE = 10 * 1000; // +10s

    private TimelineView mTimeline;
    private FrameLayout mContainerBacktoLive;
    private FrameLayout mContaineSeekbar;
    private FrameLayout mContainerZoom;
    private ProgressBar progressSpinner;
    private SeekBar mSeekbar;

    /**
     * The polling subscription is created in onCreateView through startCollectTimeline and
     * disposed in onDestroyView.
     */
    private Disposable mTimelineApiTask;
    /**
     * Set in onSubscribe of each timeline request and cleared on success or error; while it is
     * true, both the poller and onNewUserPosition skip new requests.
     */
    private boolean mTimelineApiWorking = false;
    private Animation mAnimationEnter, mAnimationExit;
    /**
     * True from onAnimationStart to onAnimationEnd; slideUp and slideDown do nothing in that
     * window, and no request is queued.
     */
    private boolean mAnimating = false;
    /**
     * Position in epoch milliseconds that is used for API calls, playback requests and the "today"
     * test in shouldExtendEndDate.
     */
    private long currentPosition = System.currentTimeMillis();

    /**
     * Sent as the third timeline argument and cleared after the first successful load by either
     * observer.
     */
    private boolean firstLoad = true;

    /**
     * Refreshed when the zoom bar opens and on each zoom change; the auto-dismiss task measures
     * idle time from it.
     */
    private long mLastZoomChange;
    /**
     * Created in onCreateView and nulled in onDestroyView, after which the auto-dismiss task no
     * longer re-posts itself.
     */
    private Handler mHandler;
    private static final long ZOOM_AUTO_DISMISS_DELAY = 2 * 1000; // 2s

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.galtalor_sdk_fragment_timeline, container, false);

        mTimeline = v.findViewById(R.id.timeline);
        mContaineSeekbar = v.findViewById(R.id.container_seekbar);
        mContainerBacktoLive = v.findViewById(R.id.container_backtolive);
        mContainerZoom = v.findViewById(R.id.container_zoom);
        progressSpinner = v.findViewById(R.id.progress_spinner);

        ViewGroup overTimelineContainer = v.findViewById(R.id.container_over_timeline);

        mSeekbar = v.findViewById(R.id.seekbar);

        // Moves both the player marker and the scroll position to now before asking for live, so
        // the timeline and the date listener show the jump; the analytics event is sent only when
        // an analytics instance exists.
        mContainerBacktoLive.setOnClickListener(view -> {
            AnalyticsInterface analyticsInterface = AnalyticsProvider.Companion.getAnalyticsInstance();
            if (analyticsInterface != null) {
                analyticsInterface.event(R.string.Btn_CameraPlayer_ReturnToLive);
            }
            if (getManager() != null) {
                long millis = Calendar.getInstance().getTimeInMillis();
                onPlayerPositionUpdate(millis);
                onScrolling(millis);
                getManager().requestLive();
            }
        });

        mContainerZoom.setOnClickListener(view -> {
            AnalyticsInterface analyticsInterface = AnalyticsProvider.Companion.getAnalyticsInstance();
            if (analyticsInterface != null) {
                analyticsInterface.event(R.string.Btn_CameraPlayer_ScaleTimeline);
            }
            showZoomBar();
        });

        // Every progress change feeds changeZoom, including progress set by the touch handler
        // below, and releasing the thumb hides the bar.
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                changeZoom();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideZoomBar();
            }
        });

        // While the zoom bar is visible, this layer over the timeline takes every touch, so
        // dragging anywhere sets zoom instead of scrolling the timeline.
        overTimelineContainer.setOnTouchListener(new View.OnTouchListener() {
            private boolean isMovingForZooming = false;

            // Maps x to 0..1 from the left edge and width of the seekbar container. For example,
            // with left 100 and width 400, x of 300 gives 0.5, which is progress 50; x past the
            // right edge clamps to 1.
            private float getProgress(float x) {
                if (x <= mContaineSeekbar.getLeft()) return 0;
                else return Math.min((x - mContaineSeekbar.getLeft()) / mContaineSeekbar.getWidth(), 1.0f);
            }

            public boolean onTouch(View v, MotionEvent event) {
                if (isZoomBarVisible()) {
                    // Only ACTION_DOWN arms dragging, so a MOVE without a preceding DOWN is
                    // consumed but changes nothing.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isMovingForZooming = true;
                    } else if (isMovingForZooming && event.getAction() == MotionEvent.ACTION_MOVE) {
                        mSeekbar.setProgress((int) (getProgress(event.getX()) * 100));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        isMovingForZooming = false;
                        hideZoomBar();
                    }
                    return true;
                } else {
                    // Returning false lets the touch reach the views below when the zoom bar is
                    // hidden.
                    return false;
                }
            }
        });
        progressSpinner.setVisibility(View.GONE); // Start hidden

        mTimeline.setTimelineListener(this);
        mHandler = new Handler();
        setLayoutConfiguration(getResources().getConfiguration().orientation);
        setupAnimations();
        // Interval polling starts with no initial delay, so the first request goes out right away.
        startCollectTimeline();

        if (getManager() != null) {
            getManager().provokeInvalidate(this);
        }
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutConfiguration(newConfig.orientation);
    }

    @Override
    public void onDestroyView() {
        // The listener is detached and the handler dropped before super, and disposing stops the
        // 30-second polling.
        mTimeline.setTimelineListener(null);
        mHandler = null;
        if (mTimelineApiTask != null) {
            mTimelineApiTask.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onNewUserPosition(long position) {
        currentPosition = position;
        if (dateChangeListener != null) {
            dateChangeListener.onDateChanged(position);
        }
        if (mTimelineApiWorking || getGaltalorCamera() == null) {
            GaltalorLog.d(TAG, "Timeline collect task: already working...");
        } else {
            if (getGaltalorCamera() != null && getManager() != null) {
                if (position >= System.currentTimeMillis() - MARGIN_TIME_BACK_TO_LIVE)
                    getManager().requestLive();
                else {
                    // Playback starts at once, and refreshTimeline then loads data for this
                    // position and requests playback again on success.
                    getManager().requestPlayback(getGaltalorCamera(), currentPosition);
                    refreshTimeline();
                }
            }
        }
    }

    /**
     * A one-off load with its own observer; unlike the poller it shows the spinner, requests
     * playback at currentPosition after success, and hands currentPosition to removeLoadedDays on
     * error.
     */
    private void refreshTimeline() {
        if (getGaltalorCamera() != null)
            Galtalor.getApi().video.timeline(getGaltalorCamera(), currentPosition, firstLoad).subscribe(new SingleObserver<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Setting the flag at subscribe time makes any poller tick that arrives before
                    // completion skip its request.
                    mTimelineApiWorking = true;
                    progressSpinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(Object timelinePager) {
                    firstLoad = false;
                    mTimeline.invalidate();
                    extendLastEventEndDateIfNeeded();
                    if (getManager() != null) {
                        getManager().invalidateLibrary();
                        getManager().requestPlayback(getGaltalorCamera(), currentPosition);
                    }
                    mTimelineApiWorking = false;
                    progressSpinner.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {
                    GaltalorLog.e(TAG, "Timeline collect onError", e);
                    ApiRequestsVideoHelper.INSTANCE.removeLoadedDays(currentPosition);
                    mTimelineApiWorking = false;
                    progressSpinner.setVisibility(View.GONE);
                }
            });
    }

    @Override
    public void onScrolling(long position) {
        currentPosition = position;
        if (dateChangeListener != null) {
            dateChangeListener.onDateChanged(position);
        }
    }

    @Override
    public void invalidate(CameraPlayerState cameraPlayerState, GaltalorDeviceVideo device) {
        boolean isLiveMode = cameraPlayerState.getPlayerMode() == CameraPlayerState.MODE_LIVE;
        boolean isVideoPlaying = cameraPlayerState.isPlayingVideo();
        boolean isConnecting = cameraPlayerState.isConnecting();

        // The button is enabled in playback mode, or in live mode when nothing is playing or
        // connecting. For example, live and playing disables it, while live, idle and not
        // connecting enables it.
        boolean enableBackToLive = !isLiveMode || (!isVideoPlaying && !isConnecting);
        mContainerBacktoLive.setEnabled(enableBackToLive);
    }

    /**
     * Player-driven updates move the timeline marker without starting any request.
     */
    public void onPlayerPositionUpdate(long position) {
        currentPosition = position;
        mTimeline.setCurrentPosition(position);
    }

    public void setCurrentPositionFromPicker(long position) {
        currentPosition = position;
        mTimeline.setCurrentPositionFromPicker(position);
    }

    private void startCollectTimeline() {
        // Ticks come at 0, 30, 60 seconds and so on, and observeOn delivers them on the main
        // thread, where the flag check and the request start run.
        mTimelineApiTask = Observable.interval(0, 30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> {
                    if (mTimelineApiWorking || getGaltalorCamera() == null) {
                        GaltalorLog.d(TAG, "Timeline collect task: already working...");
                    } else {
                        // Each tick reuses the single shared mTimelineObserver.
                        Galtalor.getApi().video.timeline(getGaltalorCamera(), currentPosition, firstLoad).subscribe(mTimelineObserver);
                    }
                });
    }

    /**
     * Observer for polling: unlike refreshTimeline, it shows no spinner and requests no playback,
     * and only redraws the timeline and invalidates the library.
     */
    private final SingleObserver<Object> mTimelineObserver = new SingleObserver<Object>() {
        @Override
        public void onSubscribe(Disposable d) {
            GaltalorLog.d(TAG, "Timeline collect onSubscribe");
            mTimelineApiWorking = true;
        }

        @Override
        public void onSuccess(Object timelinePager) {
            GaltalorLog.d(TAG, "Timeline collect onSuccess");
            firstLoad = false;
            extendLastEventEndDateIfNeeded();
            mTimeline.invalidate();
            if (getManager() != null) {
                getManager().invalidateLibrary();
            }
            mTimelineApiWorking = false;
        }

        @Override
        public void onError(Throwable e) {
            GaltalorLog.e(TAG, "Timeline collect onError", e);
            mTimelineApiWorking = false;
        }
    };

    /**
     * Takes the last event in the camera's stored event list and, if it qualifies, sets its end
     * time to now in whole seconds; for example, 5,999 ms becomes 5. An empty list leaves
     * everything unchanged.
     */
    private void extendLastEventEndDateIfNeeded() {
        if (getGaltalorCamera() != null) {
            List<GaltalorTimelineEvent> events = Galtalor.getData().getCameraEvents(getGaltalorCamera().getDeviceId());
            if (events.size() > 0) {
                GaltalorTimelineEvent lastEvent = events.get(events.size() - 1);
                if (shouldExtendEndDate(lastEvent)) {
                    lastEvent.setEndTime((int) TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS));
                }
            }
        }
    }

    private boolean shouldExtendEndDate(GaltalorTimelineEvent lastEvent) {
        // Only a shutter-close event that is last on today's timeline, with privacy on, is stretched
        // up to now, so the timeline shows it as still ongoing.
        return DateUtils.isToday(currentPosition) && getGaltalorCamera() != null && getGaltalorCamera().getStatus().isPrivacyEnabled() && lastEvent.getType() == GaltalorTimelineGenericEvent.EVENT_TYPE_SHUTTER_CLOSE;
    }

    /**
     * Both animations report to this fragment, so onAnimationStart and onAnimationEnd can switch
     * visibility and mAnimating.
     */
    private void setupAnimations() {
        mAnimationEnter = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom);
        mAnimationEnter.setAnimationListener(this);
        mAnimationExit = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_bottom);
        mAnimationExit.setAnimationListener(this);
    }

    void slideUp() {
        if (getView() != null && !mAnimating) {
            getView().startAnimation(mAnimationEnter);
        }
    }

    void slideDown() {
        if (getView() != null && !mAnimating) {
            getView().startAnimation(mAnimationExit);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The enter animation shows the view at its start so the slide-in is visible; the exit
        // animation hides the view only when it ends.
        if (animation == mAnimationEnter && getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
        mAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == mAnimationExit && getView() != null) {
            getView().setVisibility(View.GONE);
        }
        mAnimating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    /**
     * Landscape hides the whole fragment view and any other orientation shows it; nothing happens
     * while getView() is null.
     */
    private void setLayoutConfiguration(int layoutConfig) {
        int visibility = View.VISIBLE;
        if (layoutConfig == Configuration.ORIENTATION_LANDSCAPE)
            visibility = View.GONE;
        if (getView() != null)
            getView().setVisibility(visibility);
    }

    /**
     * Swaps both buttons for the seekbar and starts the auto-dismiss loop right away via post.
     */
    private void showZoomBar() {
        mContaineSeekbar.setVisibility(View.VISIBLE);
        mContainerBacktoLive.setVisibility(View.INVISIBLE);
        mContainerZoom.setVisibility(View.INVISIBLE);
        mLastZoomChange = System.currentTimeMillis();
        if (mHandler != null) {
            mHandler.post(mZoomAutoDismissTask);
        }
    }

    private void changeZoom() {
        // Progress is divided by 100, so 50 gives zoom 0.5; refreshing mLastZoomChange afterwards
        // postpones auto-dismiss.
        mTimeline.setZoom(mSeekbar.getProgress() / 100f);
        mLastZoomChange = System.currentTimeMillis();
    }

    /**
     * Hiding does not cancel the auto-dismiss loop; the loop ends by itself on its next run once
     * the bar is no longer visible.
     */
    private void hideZoomBar() {
        mContaineSeekbar.setVisibility(View.INVISIBLE);
        mContainerBacktoLive.setVisibility(View.VISIBLE);
        mContainerZoom.setVisibility(View.VISIBLE);
    }

    private boolean isZoomBarVisible() {
        return mContaineSeekbar.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs every 250 ms while the bar is visible and hides it after 2 s without changes. With a
     * last change at t=0, the run at t=2000 hides the bar, then re-posts once, and that next run
     * sees the bar hidden and stops.
     */
    private Runnable mZoomAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            if (isZoomBarVisible()) {
                if (System.currentTimeMillis() - mLastZoomChange >= ZOOM_AUTO_DISMISS_DELAY)
                    hideZoomBar();
                if (mHandler != null)
                    mHandler.postDelayed(mZoomAutoDismissTask, 250);
            }
        }
    };


    private GaltalorCameraPlayerHost getCameraHost() {
        // Throws ClassCastException if the hosting activity does not implement
        // GaltalorCameraPlayerHost; returns null while detached.
        return ((GaltalorCameraPlayerHost) getActivity());
    }

    /**
     * Part of a null-safe chain, host to manager to configuration to camera device, where any
     * missing link yields null.
     */
    private CameraManagerFragment getManager() {
        return (getCameraHost() != null) ? getCameraHost().getManager() : null;
    }

    private CameraPlayerConfiguration getConfiguration() {
        return (getManager() != null) ? getManager().getPlayerConfiguration() : null;
    }

    private GaltalorDeviceVideo getGaltalorCamera() {
        return (getConfiguration() != null) ? getConfiguration().getCameraDevice() : null;
    }

    /**
     * Notified by onScrolling and onNewUserPosition when set; null means no one is notified.
     */
    DateChangeListener dateChangeListener;

    interface DateChangeListener {
        void onDateChanged(long date);
    }
}
