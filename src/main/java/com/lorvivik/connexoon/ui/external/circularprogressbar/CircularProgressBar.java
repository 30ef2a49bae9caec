package com.lorvivik.connexoon.ui.external.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Round busy spinner shown inside device views while a command runs; the owners only show and
 * hide it.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        // The theme's default progress bar style applies.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Always indeterminate: it shows that work is going on, never an amount done.
        setIndeterminate(true);
    }
}
