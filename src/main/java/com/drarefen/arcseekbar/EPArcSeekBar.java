package com.drarefen.arcseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Seek bar along a half circle: the right half of a circle centred in the view. The progress is
 * the angle in degrees from the top end (0) down to the bottom end (180). Only touches near the
 * arc move the thumb, so views under the middle of the circle stay touchable. The listener hears
 * of touch changes only, not of setProgress.
 */
public class EPArcSeekBar extends View {

    public interface OnEPArcSeekBarChangedListener {
        void onProgressChanged(EPArcSeekBar seekBar, float progress);

        void onStopTrackingTouch(EPArcSeekBar seekBar);
    }

    /** Progress at the bottom end of the arc. */
    private static final float MAX_PROGRESS = 180f;

    /**
     * Always between 0 and 180, since every write goes through setProgress.
     */
    protected float mProgress = 0;
    /** Centre and radius of the arc, set when the view is sized. */
    protected float mCenterX;
    protected float mCenterY;
    protected float mRadius;

    private Drawable mThumb;
    private OnEPArcSeekBarChangedListener mListener;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    /** Half width of the band around the arc where a touch grabs the thumb. */
    private final float mTouchBand;
    /**
     * True from an ACTION_DOWN inside the touch band until ACTION_UP or ACTION_CANCEL. Moves only
     * change the progress while it is set.
     */
    private boolean mTracking = false;

    public EPArcSeekBar(Context context) {
        this(context, null);
    }

    public EPArcSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPArcSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // 24 dp on each side of the arc. At density 2, a touch within 48 px of the circle grabs
        // the thumb.
        mTouchBand = 24 * density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setStrokeWidth(4 * density);
        mTrackPaint.setColor(Color.parseColor("#E0E0E0"));
    }

    public void setOnProgressChangedListener(OnEPArcSeekBarChangedListener listener) {
        mListener = listener;
    }

    /**
     * @param progress 0 (top end) to 180 (bottom end)
     */
    public void setProgress(float progress) {
        // Out-of-range values are clamped, not rejected: -5 gives 0 and 200 gives 180.
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public void setThumb(int drawableRes) {
        mThumb = ContextCompat.getDrawable(getContext(), drawableRes);
        // Before layout the width and height are 0, which gives a meaningless radius.
        // onSizeChanged computes the geometry again once the view is sized.
        updateGeometry(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGeometry(w, h);
    }

    private void updateGeometry(int w, int h) {
        // The radius gives up half the thumb's larger side, so the thumb stays inside the padding
        // at any angle. With no thumb, one stroke width is kept as a margin.
        float thumbHalf = mThumb == null ? mTrackPaint.getStrokeWidth() : Math.max(mThumb.getIntrinsicWidth(), mThumb.getIntrinsicHeight()) / 2f;
        mCenterX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        mCenterY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        // Example: 300 x 200 px of content and a 48 px thumb give a radius of 100 - 24 = 76.
        mRadius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f - thumbHalf;
        mArcRect.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A sweep of 180 degrees from -90 draws the right half: top, rightmost point, bottom.
        canvas.drawArc(mArcRect, -90, MAX_PROGRESS, false, mTrackPaint);
        if (mThumb != null) {
            // Canvas angles start at the right and turn clockwise, so the top end is -90 degrees.
            double angle = Math.toRadians(mProgress - 90);
            // Example: progress 90 gives angle 0, which puts the thumb at (mCenterX + mRadius,
            // mCenterY).
            int x = (int) (mCenterX + mRadius * Math.cos(angle));
            int y = (int) (mCenterY + mRadius * Math.sin(angle));
            int halfWidth = mThumb.getIntrinsicWidth() / 2;
            int halfHeight = mThumb.getIntrinsicHeight() / 2;
            mThumb.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
            mThumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - mCenterX;
        float dy = event.getY() - mCenterY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false leaves the gesture to the views beneath. That happens when the
                // touch is off the circle by more than the band, or more than the band left of the
                // centre.
                if (Math.abs(Math.hypot(dx, dy) - mRadius) > mTouchBand || dx < -mTouchBand)
                    return false;
                mTracking = true;
                // Stops a scrolling parent from taking over the drag once the thumb is grabbed.
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTracking)
                    trackTouch(dx, dy);
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    if (mListener != null)
                        mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    private void trackTouch(float dx, float dy) {
        // A finger on the left of the centre holds the nearer end.
        float angle = dx < 0 ? (dy < 0 ? -90 : 90) : (float) Math.toDegrees(Math.atan2(dy, dx));
        // On the right half atan2 gives -90 to 90, so adding 90 gives 0 to 180. Example: straight
        // above the centre, -90 becomes progress 0.
        setProgress(angle + 90);
        if (mListener != null)
            mListener.onProgressChanged(this, mProgress);
    }
}
