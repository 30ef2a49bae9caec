package com.lorvivik.connexoon.ui.external.viewpageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Line under the current page of a ViewPager, one page wide, following the pager as it scrolls.
 * Once the pager rests, the line waits the fade delay and then fades out over the fade length.
 * It listens to the pager itself and passes every page event on to the listener set with
 * setOnPageChangeListener.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int FADE_FRAME_MS = 30;
    private static final int OPAQUE = 0xFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private int mCurrentPage;
    private float mPositionOffset;
    private int mFadeDelay = 300;
    /**
     * Default fade of 400 ms: 13 frames give 19 per frame, so the fade takes 14 frames, about 420
     * ms.
     */
    private int mFadeBy = OPAQUE / (400 / FADE_FRAME_MS);

    private final Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops at 0, and no further frame is posted.
            int alpha = Math.max(mPaint.getAlpha() - mFadeBy, 0);
            mPaint.setAlpha(alpha);
            invalidate();
            if (alpha > 0)
                postDelayed(this, FADE_FRAME_MS);
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager != null)
            mViewPager.removeOnPageChangeListener(this);
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
        startFade();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setSelectedColor(int selectedColor) {
        mPaint.setColor(selectedColor);
        invalidate();
    }

    /** Time in ms the line stays after the pager comes to rest. */
    public void setFadeDelay(int fadeDelay) {
        mFadeDelay = fadeDelay;
    }

    /** Time in ms the line takes to fade out. */
    public void setFadeLength(int fadeLength) {
        // At least one frame, so there is no division by zero; lengths under 30 ms fade in one
        // step. 600 ms gives 20 frames of 12.
        mFadeBy = OPAQUE / Math.max(fadeLength / FADE_FRAME_MS, 1);
    }

    /** Shows the line at full strength and fades it after the delay. */
    private void startFade() {
        // Only one fade chain runs at a time.
        removeCallbacks(mFadeRunnable);
        mPaint.setAlpha(OPAQUE);
        postDelayed(mFadeRunnable, mFadeDelay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null || mViewPager.getAdapter() == null)
            return;
        int count = mViewPager.getAdapter().getCount();
        if (count == 0)
            return;
        // Each page gets an equal share of the content width.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPositionOffset = positionOffset;
        // Between pages the line stays opaque; back at rest and not dragged, the fade restarts.
        if (positionOffsetPixels > 0) {
            removeCallbacks(mFadeRunnable);
            mPaint.setAlpha(OPAQUE);
        } else if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
            startFade();
        }
        invalidate();
        // The listener gets every event after this view has handled it.
        if (mListener != null)
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // During a scroll onPageScrolled already tracks the position; only a selection made at
        // rest moves the line here.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPositionOffset = 0;
            invalidate();
            startFade();
        }
        if (mListener != null)
            mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null)
            mListener.onPageScrollStateChanged(state);
    }
}
