package com.lorvivik.drarefen.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small popup shown next to a view, listing the lines added to it (for instance the failure of a
 * device). A tap outside it or the back key closes it.
 */
public class QuickAction {

    /** Animation style: the popup grows from its centre. Any other style shows it without animation. */
    public static final int ANIM_GROW_FROM_CENTER = 3;

    private final Context mContext;
    private final PopupWindow mWindow;
    /** Column holding the lines of the popup. */
    private final LinearLayout mTrack;
    private boolean mAnimateTrack = true;
    /**
     * The default style grows the popup from its centre.
     */
    private int mAnimStyle = ANIM_GROW_FROM_CENTER;

    public QuickAction(Context context) {
        mContext = context;
        float density = context.getResources().getDisplayMetrics().density;

        mTrack = new LinearLayout(context);
        mTrack.setOrientation(LinearLayout.VERTICAL);
        // 10 dp in pixels. At density 2 this is 20 px.
        int padding = (int) (10 * density);
        mTrack.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // The alpha byte E6 is 230 of 255, about 90% opaque.
        background.setColor(Color.parseColor("#E6333333"));
        background.setCornerRadius(6 * density);
        mTrack.setBackground(background);

        // Focusable, so that the back key reaches the popup and closes it.
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Before Android 6.0, a PopupWindow with no background does not close on an outside touch
        // or on back. A transparent background leaves only the track's rounded one visible.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
    }

    /**
     * @param animateTrack true to fade the lines in one after the other when the popup shows
     */
    public void animateTrack(boolean animateTrack) {
        mAnimateTrack = animateTrack;
    }

    public void setAnimStyle(int animStyle) {
        mAnimStyle = animStyle;
    }

    /** Adds a line telling a failure. */
    public void addFailure(String failure) {
        TextView line = new TextView(mContext);
        line.setText(failure);
        line.setTextColor(Color.WHITE);
        mTrack.addView(line);
    }

    /** Shows the popup under the anchor, or above it when there is no room below. */
    public void show(View anchor) {
        if (mAnimateTrack) {
            Animation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            // This plays the next time the track is laid out. Each line fades in over 200 ms, and
            // by the controller's default delay of half the duration, each line starts 100 ms
            // after the one before.
            mTrack.setLayoutAnimation(new LayoutAnimationController(fadeIn));
        }
        // 0 shows and hides the popup with no animation. Animation_Dialog is the platform's dialog
        // animation.
        mWindow.setAnimationStyle(mAnimStyle == ANIM_GROW_FROM_CENTER ? android.R.style.Animation_Dialog : 0);
        mWindow.showAsDropDown(anchor);
    }
}
