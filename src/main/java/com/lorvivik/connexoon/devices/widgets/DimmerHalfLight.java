/*
 * Custom view that draws a dimmer indicator: up to six stacked bitmaps centered horizontally, with
 * a tinted circle on top. setColorAndBrightness is the single path behind setColor and
 * setPosition. It turns a position into a level from 0 to 6, rebuilds a white-to-color gradient,
 * and takes the circle's fill and border colors from that gradient. onMeasure computes the
 * circle's center and radius, and onDraw reads them on every draw.
 */
package com.lorvivik.connexoon.devices.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.utils.ImageCacheHelper;

public class DimmerHalfLight extends View {
    public String TAG = DimmerHalfLight.class.getName();
    private Paint mCirclePaint;
    private Paint mCircleBorderPaint;
    private Paint mLineBorderPaint;
    /**
     * Top y coordinate used for every dimmer bitmap in onDraw.
     */
    private float mStartHeight;
    private float density;
    private final float OFF_SET_Y = 10f;
    private final float OFF_SET_Y_LANDSCAPE = 10f;
    private final float RADIOUS_DP = 40f;
    private float mRadius;
    /**
     * Only the first 256 entries are filled, by setCustomColorForColor, and they are read at
     * indices 25 * position (at most 250) and 250.
     */
    private int[] mMainColors = new int[256 * 256];
    private int mColor;
    private boolean isLandscape = false;
    /**
     * Filled in init from Connexoon's static bitmaps when those exist, otherwise from
     * ImageCacheHelper. mDimmer6 holds view_dimming_1 and mDimmer1 holds view_dimming_6.
     */
    private Bitmap mDimmer6, mDimmer5, mDimmer4, mDimmer3, mDimmer2, mDimmer1;
    private int mBrightnessState;
    private int mPosition = 0;
    private Paint mBitmapPaint;
    private float mCenterY;
    private float mCenterX;

    public DimmerHalfLight(Context context) {
        super(context);
        init();
    }

    /**
     * Sets the level directly, bypassing the position mapping, so mPosition stays 0 and the
     * outline and bar are drawn. The paint color can only be set after init, because init creates
     * mCirclePaint.
     */
    public DimmerHalfLight(Context context, int color, int brightnessState) {
        super(context);
        mColor = color;
        mBrightnessState = brightnessState;
        init();
        mCirclePaint.setColor(mColor);
    }

    public DimmerHalfLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DimmerHalfLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Forces the layout height to 107dp (for example 214px at density 2), overriding any height
     * given in XML, and loads the six bitmaps.
     */
    private void init() {
        density = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (107 * density));
        setLayoutParams(layoutParams);
        isLandscape = false;
        if (Connexoon.mDimmer6 == null) {
            mDimmer6 = ImageCacheHelper.getBitmap(R.drawable.view_dimming_1);
        } else {
            mDimmer6 = Connexoon.mDimmer6;
        }
        if (Connexoon.mDimmer5 == null) {
            mDimmer5 = ImageCacheHelper.getBitmap(R.drawable.view_dimming_2);
        } else {
            mDimmer5 = Connexoon.mDimmer5;
        }
        if (Connexoon.mDimmer4 == null) {
            mDimmer4 = ImageCacheHelper.getBitmap(R.drawable.view_dimming_3);
        } else {
            mDimmer4 = Connexoon.mDimmer4;
        }
        if (Connexoon.mDimmer3 == null) {
            mDimmer3 = ImageCacheHelper.getBitmap(R.drawable.view_dimming_4);
        } else {
            mDimmer3 = Connexoon.mDimmer3;
        }
        if (Connexoon.mDimmer2 == null) {
            mDimmer2 = ImageCacheHelper.getBitmap(R.drawable.view_dimming_5);
        } else {
            mDimmer2 = Connexoon.mDimmer2;
        }
        if (Connexoon.mDimmer1 == null) {
            mDimmer1 = ImageCacheHelper.getBitmap(R.drawable.view_dimming_6);
        } else {
            mDimmer1 = Connexoon.mDimmer1;
        }

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleBorderPaint.setStyle(Paint.Style.STROKE);
        mCircleBorderPaint.setColor(Color.GRAY);
        mCircleBorderPaint.setStrokeWidth(1 * density);

        mLineBorderPaint = new Paint();
        mLineBorderPaint.setStyle(Paint.Style.STROKE);
        mLineBorderPaint.setColor(Color.GRAY);
        mLineBorderPaint.setStrokeWidth(5 * density);
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        setWillNotDraw(false);
    }

    /**
     * For a level such as 3, the fallthrough draws mDimmer3, mDimmer2 and mDimmer1, then the
     * circle. A level outside 0 to 6 draws nothing at all, not even the circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Cases fall through so every lower brightness level is drawn as well
        switch (mBrightnessState) {
            case 6:
                canvas.drawBitmap(mDimmer6,
                        (getWidth() - mDimmer6.getWidth()) / 2, mStartHeight,
                        mBitmapPaint);
            case 5:
                canvas.drawBitmap(mDimmer5,
                        (getWidth() - mDimmer5.getWidth()) / 2, mStartHeight,
                        mBitmapPaint);
            case 4:
                canvas.drawBitmap(mDimmer4,
                        (getWidth() - mDimmer4.getWidth()) / 2, mStartHeight,
                        mBitmapPaint);
            case 3:
                canvas.drawBitmap(mDimmer3,
                        (getWidth() - mDimmer3.getWidth()) / 2, mStartHeight,
                        mBitmapPaint);
            case 2:
                canvas.drawBitmap(mDimmer2,
                        (getWidth() - mDimmer2.getWidth()) / 2, mStartHeight,
                        mBitmapPaint);
            case 1:
                canvas.drawBitmap(mDimmer1,
                        (getWidth() - mDimmer1.getWidth()) / 2, mStartHeight,
                        mBitmapPaint);
            case 0:
                canvas.drawCircle(mCenterX, mCenterY, mRadius, mCirclePaint);
                // Positions 0 to 4 also get a gray outline and a thick horizontal bar 9dp above
                // the center, inset at each end by the outline's stroke width.
                if (mPosition < 5) {
                    canvas.drawCircle(mCenterX, mCenterY, mRadius,
                            mCircleBorderPaint);
                    canvas.drawLine(mCenterX - mRadius
                                    + mCircleBorderPaint.getStrokeWidth(),
                            mCenterY - (9 * density), mCenterX + mRadius
                                    - mCircleBorderPaint.getStrokeWidth(), mCenterY
                                    - (9 * density), mLineBorderPaint
                    );
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float newdensity = getResources().getDisplayMetrics().density;
        if (isLandscape) {
            mCenterY = OFF_SET_Y_LANDSCAPE * newdensity + mDimmer1.getHeight()
                    / 2f;
        } else {
            // The center sits 10dp below the bottom edge, so only the top of the circle shows. At
            // density 2 with height 214, the center is at y 234 and the radius is 80, so y 154 to
            // 214 is visible.
            mCenterY = OFF_SET_Y * newdensity + height;
        }
        // The integer division happens before the conversion to float, so an odd width drops half
        // a pixel.
        mCenterX = width / 2;
        mRadius = RADIOUS_DP * newdensity;
    }

    /**
     * Stores the color without updating the paints or redrawing; it only takes effect at the next
     * setPosition call, which reuses mColor.
     */
    public void setCol(int color) {
        mColor = color;
    }

    /**
     * Keeps the current position, so the level stays the same and only the tint changes.
     */
    public void setColor(int color) {
        setColorAndBrightness(color, mPosition);
    }

    public void setColorAndBrightness(int color, int position) {
        mCirclePaint.setColor(color);
        mColor = color;
        // A negative position keeps the previous position and level. Otherwise level = 6 *
        // position / 95, truncated: 50 gives 3.15, so 3; 95 gives 6. Any position from 111 upward
        // gives 7, which onDraw skips entirely.
        if (position >= 0) {
            mPosition = position;
            mBrightnessState = (int) (((6.0f * position) / 95.0f));
        }
        setCustomColorForColor(mColor);
        // For positions up to 10, the fill is a step on the white-to-color gradient: position 4
        // reads index 100. The outline and bar use index 250, which is nearly the full color.
        // Above 10 the fill stays the raw color and the border colors keep their previous values.
        if (position <= 10) {
            if (position >= 0)
                mCirclePaint.setColor(mMainColors[25 * position]);
            mCircleBorderPaint.setColor(mMainColors[250]);
            mLineBorderPaint.setColor(mMainColors[250]);
        }
        invalidate();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setColorAndBrightness(String colors, int position) {
        int color = Color.parseColor(colors);
        setColorAndBrightness(color, position);
    }

    /**
     * Blends each channel linearly from white at index 0 to the exact color at index 255. For a
     * channel of 0 at index 100: 255 - 255 * 100 / 255 = 155.
     */
    private void setCustomColorForColor(int color) {
        for (int i = 0; i < 256; i++) {
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            red = 255 - ((255 - red) * i / 255);
            blue = 255 - ((255 - blue) * i / 255);
            green = 255 - ((255 - green) * i / 255);
            mMainColors[i] = Color.rgb(red, green, blue);
        }
    }

    /**
     * Applies the new position using the stored mColor, including any color set through setCol.
     */
    public void setPosition(int position) {
        setColorAndBrightness(mColor, position);
    }
}
