package com.lorvivik.connexoon.alldevices.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.drarefen.arcseekbar.EPArcSeekBar;
import com.lorvivik.connexoon.R;

/**
 * Arc on which the level (0..100) of an exterior heater is chosen: 0 at the top end of the arc,
 * 100 at the bottom end.
 */
public class DimmerExteriorHeatingWidget extends EPArcSeekBar implements EPArcSeekBar.OnEPArcSeekBarChangedListener {

    public interface OnIntensityChangeListener {
        void onIntensityChange(int intensity);
    }

    /**
     * Progress runs 0..180 for levels 0..100.
     */
    private static final float ARC_DEGREES = 180f;

    private OnIntensityChangeListener mListener;

    public DimmerExteriorHeatingWidget(Context context) {
        this(context, null);
    }

    public DimmerExteriorHeatingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThumb(R.drawable.hue_seek_thumb);
        setOnProgressChangedListener(this);
    }

    public void setOnIntensityChangeListener(OnIntensityChangeListener listener) {
        mListener = listener;
    }

    /**
     * Puts the thumb at this level (not told to the listener).
     */
    public void setPathFromPosition(int level) {
        // For example, level 50 puts the thumb at 90.
        setProgress(level * ARC_DEGREES / 100);
    }

    public int getLevel() {
        // Rounded to the nearest level: progress 91 gives 50.56, so 51.
        return Math.round(mProgress * 100 / ARC_DEGREES);
    }

    @Override
    public void onProgressChanged(EPArcSeekBar seekBar, float progress) {
        // A listener is optional. When set, it hears every progress change as a level, 0..100.
        if (mListener != null) {
            mListener.onIntensityChange(getLevel());
        }
    }

    @Override
    public void onStopTrackingTouch(EPArcSeekBar seekBar) {
    }
}
