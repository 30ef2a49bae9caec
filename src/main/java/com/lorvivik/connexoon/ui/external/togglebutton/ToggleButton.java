/*
 * Draws a switch whose track colour blends from the off colour to the on colour and whose knob
 * slides along the track; mFraction drives both. setToggle changes the state at once and then
 * either animates mFraction to 0 or 1 with a ValueAnimator or sets it directly, and each change
 * redraws. The preferred size is 50 x 30 dp plus padding.
 */
package com.lorvivik.connexoon.ui.external.togglebutton;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap does not flip it by itself: the
 * owner's click listener calls toggle(), so it can refuse the change first.
 * toggleOn()/toggleOff()/toggle(true) slide the knob; setToggleOn()/setToggleOff() jump.
 */
public class ToggleButton extends View {

    private static final int ANIM_DURATION_MS = 200;

    /**
     * The logical state changes at once, even while the knob is still sliding.
     */
    private boolean mToggleOn = false;
    private int mOnColor;
    private int mOffColor = Color.parseColor("#dadbda");
    /** Knob position: 0 at the off (left) end, 1 at the on (right) end. */
    private float mFraction = 0f;
    /**
     * Kept so that a new change can cancel the slide still running.
     */
    private ValueAnimator mAnimator;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final ArgbEvaluator mArgb = new ArgbEvaluator();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The on color follows the theme's accent color.
        TypedValue value = new TypedValue();
        // The accent is used only when it resolves to a colour value; any other kind of value
        // falls back to the fixed green.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
            mOnColor = value.data;
        else
            mOnColor = Color.parseColor("#4ebb7f");
    }

    public boolean isToggleOn() {
        return mToggleOn;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        setToggle(!mToggleOn, animate);
    }

    public void toggleOn() {
        setToggle(true, true);
    }

    public void toggleOff() {
        setToggle(false, true);
    }

    public void setToggleOn() {
        setToggle(true, false);
    }

    public void setToggleOff() {
        setToggle(false, false);
    }

    public void setOffColor(int color) {
        mOffColor = color;
        invalidate();
    }

    /**
     * Cancelling first stops the old slide from writing mFraction after the new one starts. The
     * new slide starts from the knob's current place, so a quick second toggle turns it back
     * smoothly.
     */
    private void setToggle(boolean on, boolean animate) {
        mToggleOn = on;
        if (mAnimator != null)
            mAnimator.cancel();
        float target = on ? 1f : 0f;
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(mFraction, target);
            mAnimator.setDuration(ANIM_DURATION_MS);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mFraction = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize lets an exact or smaller at-most size from the parent win; at density 2 with
        // no padding the view asks for 100 x 60 px.
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Half the inner height, so the track's ends are semicircles and the knob fits them.
        float radius = (bottom - top) / 2f;

        // At a fraction of 0.5 the track is halfway between the off and on colours.
        mPaint.setColor((Integer) mArgb.evaluate(mFraction, mOffColor, mOnColor));
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float inset = radius / 8f;
        // The knob's centre runs from left + radius to right - radius; an inner 100 x 60 px with
        // fraction 0.5 puts it at left + 50.
        float knobX = left + radius + mFraction * (right - left - 2 * radius);
        mPaint.setColor(Color.WHITE);
        // Shrinking by radius / 8 leaves a ring of track colour around the knob; a 30 px radius
        // draws a 26.25 px knob.
        canvas.drawCircle(knobX, top + radius, radius - inset, mPaint);
    }
}
