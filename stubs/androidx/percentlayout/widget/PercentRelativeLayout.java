// Stand-in for androidx.percentlayout (not served by any registry): only what this app uses. A RelativeLayout whose
// children may give app:layout_widthPercent / app:layout_heightPercent (e.g. "50%" of this layout's size); the two
// attributes are declared in src/main/res/values/stubs.xml.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof PercentLayoutParams) {
                PercentLayoutParams params = (PercentLayoutParams) child.getLayoutParams();
                if (params.mWidthPercent >= 0) {
                    // Unlike androidx, which restores each child's own width and height after
                    // layout, this stub overwrites them with the percent size for good.
                    params.width = Math.round(width * params.mWidthPercent);
                }
                if (params.mHeightPercent >= 0) {
                    params.height = Math.round(height * params.mHeightPercent);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static class PercentLayoutParams extends LayoutParams {
        private float mWidthPercent = -1f;
        private float mHeightPercent = -1f;

        PercentLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Only the width and height percents are read here; androidx also reads percent
            // margins and an aspect ratio.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("layout_widthPercent".equals(attrs.getAttributeName(i))) {
                    mWidthPercent = fraction(attrs.getAttributeValue(i));
                } else if ("layout_heightPercent".equals(attrs.getAttributeName(i))) {
                    mHeightPercent = fraction(attrs.getAttributeValue(i));
                }
            }
        }

        /** "50%" (or "50.0%") gives 0.5. */
        private static float fraction(String value) {
            return Float.parseFloat(value.replace("%", "").trim()) / 100f;
        }
    }
}
