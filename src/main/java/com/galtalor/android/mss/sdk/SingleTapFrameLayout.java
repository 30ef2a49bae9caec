/*
 * FrameLayout that reports confirmed single taps to an optional listener while child views still
 * get every touch. Each constructor builds the gesture detector through init, and
 * dispatchTouchEvent feeds it each event before normal dispatch.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SingleTapFrameLayout extends FrameLayout {

    private GestureDetector mTapDetector;
    private OnSingleTapListener mListener;

    public SingleTapFrameLayout(Context context) {
        super(context);
        init();
    }

    public SingleTapFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleTapFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SingleTapFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes and its result is ignored, so taps are seen even when a child
        // consumes the event.
        mTapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void init() {
        mTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Fires only after the double-tap timeout passes with no second tap, so a double tap
            // never reports. The false return has no effect because the detector's result is
            // discarded.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (mListener != null) {
                    mListener.onSingleTap();
                }
                return false;
            }
        });
    }

    void setSingleTapListener(OnSingleTapListener listener) {
        mListener = listener;
    }

    interface OnSingleTapListener {
        void onSingleTap();
    }

}
