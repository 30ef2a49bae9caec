/*
 * Sizes the layout to a 16:9 shape by deriving one dimension from the other.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    private static final float ASPECT_RATIO = 16f / 9f;

    /**
     * True keeps the width and derives the height.
     */
    private boolean mApplyToHeight = true;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // By default the width follows the height; otherwise the height follows the width
        float newWidth = height * ASPECT_RATIO;
        float newHeight = height;

        // When the flag is set or no height is given, the width is kept and the height derived, so
        // 1600 wide gives 900 high; otherwise 900 high gives 1600 wide. Both sizes are forced
        // EXACTLY, whatever the parent's mode.
        if (mApplyToHeight || height == 0) {
            newWidth = width;
            newHeight = width / ASPECT_RATIO;
        }

        super.onMeasure(
                MeasureSpec.makeMeasureSpec((int) newWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) newHeight, MeasureSpec.EXACTLY));
    }

    public void setApplyRatioToWidth() {
        this.mApplyToHeight = false;
    }

    public void setApplyRatioToHeight() {
        this.mApplyToHeight = true;
    }
}
