/*
 * Lets a TextureView be pinch-zoomed, panned and reset by a tap, all expressed as one Matrix that
 * scales the content by mScaleFactor around the pivot (mOffsetX, mOffsetY). onTouch passes each
 * event to the scale detector, the tap detector and the drag handler, which update those three
 * values, and then rebuilds and sets the matrix. Resets to scale 1 run through a 350 ms animator
 * that drives the matrix while it runs, and touches are ignored until it ends.
 */
package com.galtalor.android.mss.sdk;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ZoomableTextureView extends TextureView implements View.OnTouchListener {

    /**
     * Pinches are clamped to this range, so the view can shrink a little below 1 but never under
     * 0.8 or over 8.
     */
    private static final float MIN_ZOOM = 0.8f;
    private static final float MAX_ZOOM = 8f;

    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDoubleTapDetector;
    private float mScaleFactor= 1;
    /**
     * This is the pivot of the scale, not a translation: content x maps to s·x − (s − 1)·offsetX,
     * so moving the pivot has no visible effect at scale 1.
     */
    private float mOffsetX = 0;
    private float mOffsetY = 0;
    private float mLastX = 0;
    private float mLastY = 0;
    private boolean mSmoothZoomInProgress = false;
    /**
     * True from a one-finger down until up or a second finger; pinches are ignored while it is
     * set.
     */
    private boolean mSurfaceIsMoving = false;

    public ZoomableTextureView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mDoubleTapDetector = new GestureDetector(context, new GestureDoubleTap());
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed while the animator runs, so gestures cannot
        // fight it.
        if (mSmoothZoomInProgress) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        mDoubleTapDetector.onTouchEvent(event);
        moveGestureDetector(event);
        // A detector callback may have just started a smooth zoom, in which case the animator
        // applies the scale instead.
        if (!mSmoothZoomInProgress) {
            applyCurrentScale();
        }
        return true;
    }

    private void applyCurrentScale() {
        // Rebuilt from scratch each time, so the matrix depends only on the current scale and
        // pivot.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor, mOffsetX, mOffsetY);
        setTransform(mMatrix);
    }

    private void smoothZoom(float current, float target) {
        // A request made during an animation is ignored, not queued.
        if (mSmoothZoomInProgress) {
            return;
        }
        ValueAnimator animation = ValueAnimator.ofFloat(current, target);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(350);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScaleFactor = (float)animation.getAnimatedValue();
                applyCurrentScale();
            }
        });
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Raised when the animator starts, which blocks touches and direct matrix updates
                // until the end callback clears it.
                mSmoothZoomInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mSmoothZoomInProgress = false;
                // Reapplies the final value once the flag is cleared.
                applyCurrentScale();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation.start();
    }

    private boolean moveGestureDetector(MotionEvent event) {
        // getAction is compared unmasked, so only plain one-pointer down, move and up events drive
        // panning; any event with more pointers ends it.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            mLastX = event.getX();
            mLastY = event.getY();
            mSurfaceIsMoving = true;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && mSurfaceIsMoving) {
            // Finger travel is divided by scale/3 + 1 and reversed. At scale 3, a 30 px drag to
            // the right moves the pivot 15 px left, which shifts the zoomed content (3 − 1)·15 =
            // 30 px right, along with the finger.
            mOffsetX += (mLastX - event.getX()) / ((mScaleFactor / 3) + 1);
            mOffsetY += (mLastY - event.getY()) / ((mScaleFactor / 3) + 1);
            // Keeps the pivot inside the view: 0 to width and 0 to height.
            mOffsetX = Math.min(Math.max(mOffsetX, 0), getWidth());
            mOffsetY = Math.min(Math.max(mOffsetY, 0), getHeight());
            mLastX = event.getX();
            mLastY = event.getY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
            mSurfaceIsMoving = false;
            return true;
        } else if (event.getPointerCount() > 1) {
            mSurfaceIsMoving = false;
        }
        return false;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float mScaleBegin;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Scale at pinch start; onScaleEnd uses it to detect a pinch that shrank.
            mScaleBegin = mScaleFactor;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!mSurfaceIsMoving) {
                // Multiplies by the detector's step and clamps; the focus point becomes the pivot,
                // so the zoom centres between the fingers.
                mScaleFactor *= detector.getScaleFactor();
                mScaleFactor = Math.max(MIN_ZOOM, Math.min(mScaleFactor, MAX_ZOOM));
                mOffsetX = detector.getFocusX();
                mOffsetY = detector.getFocusY();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Snaps back to 1 when the pinch ends below 1.2 or smaller than it began: 1 to 1.1
            // resets, 3 to 2.5 resets, and 1 to 2 stays at 2.
            if (mScaleFactor < 1.2f || mScaleBegin > mScaleFactor) {
                smoothZoom(mScaleFactor, 1);
            }
        }
    }

    private class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector confirms a single tap only once a double tap is ruled out; the tap
            // then animates the scale back to 1 unless a pan is flagged.
            if (!mSurfaceIsMoving) {
                smoothZoom(mScaleFactor, 1);
                return true;
            } else {
                return false;
            }
        }
    }
}
