package com.lorvivik.connexoon.ui.external.circularprogressbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that turns into a progress ring. The state follows the progress value:
 * 0 idle (text on the idle color), 1..99 in progress (a ring in the stroke color, spinning in
 * indeterminate mode), 100 complete (text on the idle color), -1 error (text on red).
 */
public class CircularProgressButton extends Button {

    /**
     * Shown as the background whenever the progress is exactly -1.
     */
    private static final int ERROR_COLOR = Color.parseColor("#e53935");
    /** Degrees per second of the indeterminate ring. */
    private static final int SPIN_SPEED = 360;

    private int mProgress = 0;
    private boolean mIndeterminateProgressMode = false;
    private ColorStateList mIdleColorState;
    private GradientDrawable mBackground;
    private Paint mRingPaint;
    private final RectF mRingRect = new RectF();

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // A plain color background from the layout becomes the idle color.
        Drawable background = getBackground();
        // Any other background (a shape, a state list, none) is dropped and the idle color falls
        // back to gray.
        int idleColor = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.GRAY;
        mIdleColorState = ColorStateList.valueOf(idleColor);

        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        // The ring uses the idle color until setStrokeColor is called.
        mRingPaint.setColor(idleColor);

        mBackground = new GradientDrawable();
        mBackground.setCornerRadius(4 * density);
        // From here on the button's background is always mBackground; updateBackground only
        // recolors it.
        setBackground(mBackground);
        // Must run after mBackground is assigned, since updateBackground dereferences it.
        updateBackground();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        updateBackground();
        invalidate();
    }

    /**
     * Does not invalidate; the mode is read at the next draw.
     */
    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
    }

    /** Color of the progress ring. */
    public void setStrokeColor(int color) {
        mRingPaint.setColor(color);
        invalidate();
    }

    /** Background colors of the idle and complete states, per pressed/enabled state. */
    public void setIdleColorState(ColorStateList idleColorState) {
        mIdleColorState = idleColorState;
        updateBackground();
    }

    /** Sets the idle color, keeping the button's own background. */
    @Override
    public void setBackgroundColor(int color) {
        setIdleColorState(ColorStateList.valueOf(color));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Also called from the super constructor, before the fields exist.
        if (mBackground != null)
            updateBackground();
    }

    private boolean isInProgress() {
        // 100 counts as complete, not in progress; 0, -1 and any other value out of 1..99 also
        // fall outside.
        return mProgress > 0 && mProgress < 100;
    }

    private void updateBackground() {
        int color;
        // Only -1 gives the error color; other values outside 1..99, such as 150 or -5, get the
        // idle color.
        if (mProgress == -1)
            color = ERROR_COLOR;
        else if (isInProgress())
            color = Color.TRANSPARENT;
        else
            color = mIdleColorState.getColorForState(getDrawableState(), mIdleColorState.getDefaultColor());
        mBackground.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInProgress()) {
            // Outside 1..99 the Button draws its text; during progress neither text nor
            // super.onDraw is drawn, only the ring.
            super.onDraw(canvas);
            return;
        }
        float inset = mRingPaint.getStrokeWidth();
        // Inset by a full stroke width so the stroke, centered on the path, stays inside the view.
        // A 200x60 view at density 2 has a 6 px stroke and a 24 px radius.
        float radius = Math.min(getWidth(), getHeight()) / 2f - inset;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRingRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (mIndeterminateProgressMode) {
            // Long arithmetic before the modulo: 2500 ms gives 900, so the arc starts at 180
            // degrees.
            float start = (SystemClock.uptimeMillis() * SPIN_SPEED / 1000) % 360;
            canvas.drawArc(mRingRect, start, 90, false, mRingPaint);
            // Asks for the next frame, so the ring keeps spinning while it stays in progress.
            postInvalidateOnAnimation();
        } else {
            // Starts at the top (-90) and sweeps clockwise; progress 25 sweeps 90 degrees.
            canvas.drawArc(mRingRect, -90, 360f * mProgress / 100, false, mRingPaint);
        }
    }
}
