/*
 * Draws a hue and saturation wheel with a ring marking the chosen color, all kept in one HSV array
 * that drawing, setColor and touch handling share. onSizeChanged builds the wheel shader from the
 * centre and radius. onDraw places the marker at the hue angle, at a distance of saturation times
 * radius. onTouchEvent turns each touch point back into hue and saturation, redraws, and reports
 * the color built from that array.
 */
package com.drarefen.epcolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Color wheel: the angle around the centre gives the hue, the distance from the centre the
 * saturation (white in the middle, full color at the rim); the brightness is always full.
 * Dragging tells the listener each new color, and the color where the finger lifts as the finished one.
 */
public class EPBasicColorPicker extends View {

    public interface ColorPickerListener {
        void onColorChanged(int color);

        void onColorChangeFinish(int color);
    }

    private static final int DEFAULT_SIZE_DP = 200;
    /**
     * Red is repeated at the end so the sweep meets itself without a seam. With null positions,
     * the seven colors are spread evenly, 60 degrees apart.
     */
    private static final int[] HUE_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mSelectorRadius;
    /** Hue, saturation, value of the chosen color. */
    private final float[] mHsv = {0f, 0f, 1f};
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private ColorPickerListener mListener;

    public EPBasicColorPicker(Context context) {
        this(context, null);
    }

    public EPBasicColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPBasicColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mSelectorRadius = 10 * density;
        mSelectorPaint.setStyle(Paint.Style.STROKE);
        mSelectorPaint.setStrokeWidth(3 * density);
        mSelectorPaint.setColor(Color.WHITE);
    }

    public void setColorPickerListener(ColorPickerListener listener) {
        mListener = listener;
    }

    /** Shows the hue and saturation of the color; its brightness is not kept. */
    public void setColor(int color) {
        Color.colorToHSV(color, mHsv);
        // Value is forced to 1 so that getColor matches the wheel, which shows only
        // full-brightness colors.
        mHsv[2] = 1f;
        invalidate();
    }

    private int getColor() {
        return Color.HSVToColor(mHsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 200 dp unless the parent's spec sets an exact size or a smaller limit.
        // At density 2, 400 px is asked for, and an AT_MOST limit of 300 gives 300.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        mCenterY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        // The selector radius is taken off so that at full saturation the marker ring still fits
        // inside the padded area.
        mRadius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f
                - mSelectorRadius;
        // RadialGradient rejects a radius that is not positive, so when padding leaves no room,
        // the shader from an earlier size stays.
        if (mRadius <= 0)
            return;
        // The sweep puts hue h at h degrees clockwise from the right, as atan2 measures a touch.
        Shader hue = new SweepGradient(mCenterX, mCenterY, HUE_COLORS, null);
        // The gradient runs from opaque white at the centre to transparent white at the rim. Drawn
        // over the hue sweep, it gives saturation 0 in the middle and the pure hue at the edge.
        Shader saturation = new RadialGradient(mCenterX, mCenterY, mRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        mWheelPaint.setShader(new ComposeShader(hue, saturation, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mWheelPaint);
        double angle = Math.toRadians(mHsv[0]);
        float distance = mHsv[1] * mRadius;
        canvas.drawCircle((float) (mCenterX + distance * Math.cos(angle)),
                (float) (mCenterY + distance * Math.sin(angle)), mSelectorRadius, mSelectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - mCenterX;
        float dy = event.getY() - mCenterY;
        // atan2 returns -180..180 degrees, so adding 360 and taking the remainder maps it to
        // 0..360. A touch straight above the centre (dx 0, dy -50) gives -90, then 270, because y
        // grows downward.
        mHsv[0] = ((float) Math.toDegrees(Math.atan2(dy, dx)) + 360f) % 360f;
        // The distance is divided by the radius and capped at 1, so touches beyond the rim pick
        // the rim color. With radius 100, a touch 150 px out gives 1.
        mHsv[1] = (float) Math.min(1.0, Math.hypot(dx, dy) / mRadius);
        invalidate();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag once it has started on this
                // view.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (mListener != null)
                    mListener.onColorChanged(getColor());
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null)
                    mListener.onColorChangeFinish(getColor());
                break;
        }
        // Every event is consumed, including the down anywhere in the view, so the move and up
        // events keep coming. ACTION_CANCEL still changes the color but calls no listener.
        return true;
    }
}
