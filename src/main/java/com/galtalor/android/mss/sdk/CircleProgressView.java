/*
 * Draws a circular progress ring made of short radial ticks, one every 4 degrees clockwise from
 * the top, up to the fraction set with setProgress. onSizeChanged precomputes tick geometry for
 * each whole degree from the view width, and onDraw only picks which ticks to stroke. The view
 * measures itself square and ignores touches.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

public class CircleProgressView extends View {

    private static final float INDICATOR_STROKE_DP = 1.8f;
    private static final int INDICATOR_OFFSET_START = 0;
    private static final int INDICATOR_OFFSET_END = 20;
    private static final float INDICATOR_DEGREE_STEP = 4f;

    /**
     * onDraw covers 360 * mProgress degrees.
     */
    private float mProgress; // 0 - 1
    /**
     * Keyed by whole degree from 0 to 360, and rebuilt whenever the size changes.
     */
    private SparseArray<ProgressIndicator> mProgressIndicators;
    private Paint mPaint;
    private int mMaxWidth;

    public CircleProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Reads maxWidth from the GaltalorMaxWidthLinearLayout styleable; with no attribute the width
        // is unbounded.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.GaltalorMaxWidthLinearLayout);
        mMaxWidth = a.getDimensionPixelSize(
                R.styleable.GaltalorMaxWidthLinearLayout_maxWidth, Integer.MAX_VALUE);

        a.recycle();

        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // Stroke width in pixels from 1.8 dp, truncated by dpToPx.
        mPaint.setStrokeWidth(dpToPx(getContext(), INDICATOR_STROKE_DP));

        mProgress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Walks whole degrees below 360 * mProgress and strokes every fourth, skipping 0; e.g.
        // progress 0.5 covers degrees 0 to 179 and draws ticks at 4, 8, ..., 176, which is 44
        // ticks, while progress 1 draws 89.
        for(int i = 0; i < 360 * mProgress; i++){
            if(i > 0 && i %INDICATOR_DEGREE_STEP == 0){
                mProgressIndicators.get(i).draw(canvas, mPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mProgressIndicators = new SparseArray<>();
        // Only the width is used; onMeasure makes it equal to the height.
        for(int i = 0; i <= 360; i++){
            mProgressIndicators.put(i, new ProgressIndicator(w, i));
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Square view, capped by mMaxWidth.
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // Spec modes are ignored and both sizes taken as given; e.g. 300 by 500 with maxWidth 250
        // measures 250 by 250.
        if (width > mMaxWidth) {
            width = mMaxWidth;
        }
        setMeasuredDimension(width, width);
    }

    public void setProgress(float progress) {
        // Values outside 0 to 1 are not clamped.
        mProgress = progress;
        invalidate();
    }

    private static int dpToPx(Context context, float dp) {
        // e.g. 1.8 dp at density 2.0 is 3.6 px, cast down to 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches to the parent or views underneath.
        return false;
    }

    /**
     * One radial tick: a line from the circle's edge to 20 px further inside.
     */
    private static class ProgressIndicator {
        PointF start;
        PointF end;

        ProgressIndicator(int w, float progress) {
            start = getPoint(w, progress, INDICATOR_OFFSET_START);
            end = getPoint(w, progress, INDICATOR_OFFSET_END);
        }

        void draw(Canvas canvas, Paint paint){
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }

        private PointF getPoint(int w, float progress, int offset){
            float radius = w/2f;
            float r = radius - offset;
            // Angles are degrees with 0 at the top: subtracting 90 rotates the usual 3 o'clock
            // start to 12, and because screen y grows downward, larger angles move clockwise; e.g.
            // w 200 at 90 degrees gives start (200, 100) and end (180, 100).
            double alpha = (progress - 90) * Math.PI / 180;
            float x = r * (float) Math.cos(alpha);
            float y = r * (float) Math.sin(alpha);
            // Moves the point from centre-origin to view coordinates by adding the radius.
            return new PointF(x+ radius, y + radius);
        }

    }

}
