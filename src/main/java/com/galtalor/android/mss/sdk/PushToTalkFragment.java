/*
 * Shows a bottom sheet that records a voice clip while the user holds the push-to-talk button,
 * then hands the clip to the host's recorder for upload. A press prepares the recorder and runs a
 * 450 ms start animation that tints and shrinks the button. If the press is still held when that
 * animation ends, recording starts and a 5 s progress ring fills. Releasing the button, cancelling
 * the gesture or filling the ring reverses the animation and stops the recorder 750 ms later.
 * mRecordingRequested ties these steps together, and the hosting activity must implement
 * GaltalorCameraPlayerHost.
 */
package com.galtalor.android.mss.sdk;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.galtalor.android.mss.sdk.analytics.AnalyticsInterface;
import com.galtalor.android.mss.sdk.analytics.AnalyticsProvider;

import java.io.IOException;

public class PushToTalkFragment extends BottomSheetDialogFragment implements View.OnTouchListener, Animator.AnimatorListener {

    static final String TAG = "PushToTalk";
    private static final String TAG_HEIGHT = "height";

    /**
     * Fraction removed from the button's scale at the end of the start animation, so full progress
     * gives 1 - 0.1 = 0.9.
     */
    private static final float ANIMATION_SCALE_MAX = 0.1f;
    /**
     * Length of the start animation; recording begins only when it ends, so a tap shorter than
     * this records nothing.
     */
    private static final long ANIMATION_START_DELAY = 450; //ms
    /**
     * Length of the progress animation; when it ends stopRecording runs, which caps a clip at 5 s.
     */
    private static final long RECORDING_MAX_DURATION = 5000; //ms
    /**
     * Wait between the button release and the call to the recorder's stop.
     */
    private static final long STOP_DELAY = 750; //ms

    //layout
    private ViewGroup mRoot;
    private ViewGroup mContainerPpt;
    private TextView mText;
    private CircleProgressView mProgressView;

    //pop up states
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private int mColorSecondary;
    private int mColorOrange;
    /**
     * Set after a successful prepare and cleared by stopRecording; onAnimationEnd and
     * isNotDraggable read it to know whether the button is still held.
     */
    private boolean mRecordingRequested = false;

    //animation
    private ValueAnimator mStartAnimator;
    private ValueAnimator mRecordingAnimator;
    private Handler mHandler;
    /**
     * Delayed stop scheduled by stopRecording; onStop removes it from the handler and runs it
     * before mHandler is nulled, so its own mHandler check still passes and the recorder is
     * stopped.
     */
    private Runnable mPendingStop;

    /**
     * The height travels in the arguments and is applied to the root view on its first layout.
     */
    static PushToTalkFragment newInstance(int height) {
        Bundle arguments = new Bundle();
        arguments.putInt(TAG_HEIGHT, height);
        PushToTalkFragment fragment = new PushToTalkFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        final View view = inflater.inflate(R.layout.galtalor_sdk_fragment_pushtotalk, container, false);

        // Without arguments, or without the key, the sheet wraps its content.
        final int height = getArguments() != null ? getArguments().getInt(TAG_HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT) : ViewGroup.LayoutParams.WRAP_CONTENT;

        mRoot = view.findViewById(R.id.root);
        mText = view.findViewById(R.id.text);
        mContainerPpt = view.findViewById(R.id.container_ppt);
        mProgressView = view.findViewById(R.id.progress_circle);
        View mButtonClose = view.findViewById(R.id.close);

        mButtonClose.setOnClickListener(v -> dismiss());

        //bottom sheet expanded
        mRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Setting the height calls requestLayout, which fires this listener again; the flag
            // limits the work to the first layout, when mRoot already has a parent for
            // setupBehavior.
            private boolean done = false;
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!done) {
                    setupBehavior();
                    v.getLayoutParams().height = height;
                    v.requestLayout();
                    done = true;
                }
            }
        });

        // setButtonTint blends between these two colours: fraction 0 gives the secondary colour, 1
        // gives the primary colour.
        mColorSecondary = ContextCompat.getColor(requireContext(), R.color.secondary);
        mColorOrange = ContextCompat.getColor(requireContext(), R.color.primary);

        mContainerPpt.setOnTouchListener(this);

        // Drives tint and size from 0 to 1; stopRecording reverses it, and the reversed run also
        // ends in onAnimationEnd.
        mStartAnimator = ValueAnimator.ofFloat(0f, 1f);
        mStartAnimator.setDuration(ANIMATION_START_DELAY);
        mStartAnimator.addUpdateListener(valueAnimator -> {
            float animatedFraction = (float) valueAnimator.getAnimatedValue();
            setButtonTint(animatedFraction);
            setButtonSize(animatedFraction);
        });
        mStartAnimator.addListener(this);

        // Fills the progress ring over the maximum recording time.
        mRecordingAnimator = ValueAnimator.ofFloat(0f, 1f);
        mRecordingAnimator.setDuration(RECORDING_MAX_DURATION);
        mRecordingAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            mProgressView.setProgress(value);
        });
        mRecordingAnimator.addListener(this);

        // Applies the orientation rule once the view exists; onConfigurationChanged applies it
        // again on later changes.
        setLayoutConfiguration(getResources().getConfiguration().orientation);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //remove dim behind bottom sheet
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // A dim amount of 0 with FLAG_DIM_BEHIND set leaves the content behind the sheet
            // undarkened.
            attributes.dimAmount = 0;
            attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(attributes);
        }

        // Created here and nulled in onStop, so stopRecording does nothing while the fragment is
        // not started.
        mHandler = new Handler();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPendingStop != null && mHandler != null) {
            mHandler.removeCallbacks(mPendingStop);
            mPendingStop.run();
        }
        mHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns the button and ring to their resting look, whatever state they had when the
        // fragment left the screen.
        setButtonTint(0f);
        setButtonSize(0f);
        mProgressView.setProgress(0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the API requests tagged with TAG, the same tag the recorder's upload callback
        // returns.
        Galtalor.getApi().stopRequests(TAG);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutConfiguration(newConfig.orientation);
    }

    private void setLayoutConfiguration(int orientation) {
        // In landscape the whole sheet is hidden, not removed.
        int visibility = orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE;
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    private void setupBehavior() {
        if (mRoot.getParent() instanceof View) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) mRoot.getParent());
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // While a press is pending or the start animation runs, a drag is forced back
                    // to expanded so the sheet can't be dragged away mid-recording.
                    if (isNotDraggable() && newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    //NOP
                }
            });
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final AnalyticsInterface analytics = AnalyticsProvider.Companion.getAnalyticsInstance();
        //record while the button is held down
        if (view == mContainerPpt) {
            // Returning true on ACTION_DOWN makes the view receive the rest of the gesture,
            // including the UP or CANCEL that stops recording.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (analytics != null) {
                        analytics.event(R.string.Btn_CameraPlayer_PushToTalk);
                    }
                    beginRecording();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopRecording();
                    return true;

            }
        }
        return false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        //NOP
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The reversed start animator also ends here, but the flag is false by then, so only a
        // press still held starts recording.
        if (getManager() != null && mRecordingRequested && animator == mStartAnimator) {
            try {
                getManager().getPushToTalkRecorder().start(getContext());
                mRecordingAnimator.start();
                mText.setText(R.string.BV_002_pushToTalk_speakNow);
            } catch (IOException | IllegalStateException e) {
                // A failed start leaves mRecordingRequested true until the release calls
                // stopRecording, which then schedules the recorder's stop.
                displayError();
            }
        } else if (animator == mRecordingAnimator) {
            // Reached when the ring fills after 5 s, or when stopRecording ends it; in the second
            // case the flag is already false, so this stopRecording call returns at once.
            mProgressView.setProgress(0f);
            stopRecording();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        //NOP
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        //NOP
    }

    private CameraManagerFragment getManager() {
        // Null when the host has no manager; callers check for null before touching the recorder.
        return getCameraHost() != null ? getCameraHost().getManager() : null;
    }

    private CameraPlayerConfiguration getConfiguration() {
        return getManager() != null ? getManager().getPlayerConfiguration() : null;
    }

    private GaltalorCameraPlayerHost getCameraHost() {
        // The hosting activity must implement GaltalorCameraPlayerHost or this cast throws.
        return (GaltalorCameraPlayerHost) getActivity();
    }

    private void beginRecording() {
        if (getManager() == null) {
            return;
        }

        // Ignores a second press while one is pending; if prepare throws, the flag stays false and
        // no animation runs.
        if (!mRecordingRequested) {
            try {
                getManager().getPushToTalkRecorder().prepare(getContext());
                mRecordingRequested = true;
                mStartAnimator.start();
            } catch (IOException | IllegalStateException e) {
                displayError();
            }
        }
    }

    private void stopRecording() {
        // Needs both a pending press and a started fragment; otherwise the release is ignored.
        if (mRecordingRequested && mHandler != null) {
            // Cleared before end() so that any onAnimationEnd it triggers can't run this method a
            // second time.
            mRecordingRequested = false;
            mStartAnimator.reverse();
            mRecordingAnimator.end();
            mText.setText(R.string.BV_002_pushToTalk_desc);
            mPendingStop = () -> {
                mPendingStop = null;
                // Checks again after the delay, because the host, its configuration or the handler
                // may be gone by then.
                if (getConfiguration() != null && getManager() != null && mHandler != null) {
                    getManager().getPushToTalkRecorder().stop(getContext(), getConfiguration().getCameraDevice());
                }
            };
            mHandler.postDelayed(mPendingStop, STOP_DELAY);
        }
    }

    private boolean isNotDraggable() {
        // A press counts from the moment prepare succeeds, and the start animator also runs while
        // it reverses after release.
        return mRecordingRequested || mStartAnimator.isRunning();
    }

    private void setButtonTint( float fraction) {
        // For example, fraction 0.5 gives the colour halfway between secondary and primary.
        int tint = (int) mArgbEvaluator.evaluate(fraction, mColorSecondary, mColorOrange);
        DrawableCompat.setTint(DrawableCompat.wrap(mProgressView.getBackground()), tint);
    }

    private void setButtonSize(float fraction) {
        // For example, fraction 0.5 gives a scale of 1 - 0.05 = 0.95.
        float scale = 1f - (fraction * ANIMATION_SCALE_MAX);
        mProgressView.setScaleX(scale);
        mProgressView.setScaleY(scale);
    }

    private void displayError() {
        // A detached fragment shows no error; otherwise a short red snackbar appears on the
        // activity's content view.
        if (getActivity() != null) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.default_error_message, Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red));
            snackbar.show();
        }
    }
}
