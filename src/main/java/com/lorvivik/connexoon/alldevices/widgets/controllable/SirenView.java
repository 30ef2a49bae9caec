/*
 * Builds a tappable siren control that shows a siren image, an on/off caption and a battery icon,
 * inflated from a layout resource into itself at construction. Callers configure it through
 * initializeWithAction, which stores the two drawable ids and the listener, draws the state and
 * sets the battery icon. Call setSteerType before that, because updateState and the battery
 * methods read the steer type at the moment they run. Taps on the centre image go through onClick,
 * which changes mState, redraws through updateState and reports each change to the listener. In
 * execution mode, switching on also schedules an automatic return to OFF after 5000 ms.
 */
package com.lorvivik.connexoon.alldevices.widgets.controllable;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.epos.device.EPOSDevicesStates.BatteryState;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.helper.PicassoHelper;
import com.lorvivik.connexoon.utils.ColorUtils;
import com.lorvivik.drarefen.enums.SteerType;

public class SirenView extends RelativeLayout implements OnClickListener {

    /**
     * Receives state changes made by taps and by the delayed reset, but not those made by direct
     * calls to updateState or initializeWithAction.
     */
    public interface SirenViewListener {
        void onStateChanged(OnOffState state);
    }

    private ImageView mImage;
    private TextView mStateString;
    private ImageView mBatteryImage;

    /**
     * Drawable ids drawn for OFF/UNKNOWN and for ON; initializeWithAction replaces these defaults.
     */
    private int steerOffImage = R.drawable.view_siren_indoor_off;
    private int steerOnImage = R.drawable.view_siren_indoor_on;

    /**
     * Read only when updateState draws ON, so it must be set before that call to affect the
     * current caption.
     */
    private boolean changeTextColor = false;
    private OnOffState mState = OnOffState.UNKNOWN;
    private SirenViewListener mListener = null;
    /**
     * Execution mode is the default; any other steer type hides caption and battery, skips the
     * auto-reset and blocks tapping back to OFF.
     */
    private SteerType mSteerType = SteerType.SteerTypeExecution;

    public SirenView(Context context) {
        super(context);
        init();
    }

    public SirenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SirenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the inflated children to this view, so the findViewById
        // calls below resolve against them.
        inflater.inflate(R.layout.device_siren_view, this, true);

        mImage = (ImageView) findViewById(R.id.image_center);
        mBatteryImage = (ImageView) findViewById(R.id.battery);
        mStateString = (TextView) findViewById(R.id.state_text);

        //Activate on click
        mImage.setOnClickListener(this);
    }

    public void initializeWithAction(OnOffState state, BatteryState batteryState, int siren_indoor_off, int siren_indoor_on, SirenViewListener listener) {
        steerOffImage = siren_indoor_off;
        steerOnImage = siren_indoor_on;

        mState = state;
        mListener = listener;

        updateState(state);
        // Passing false gives NORMAL, NO_DEFECT and FULL a visible icon (battery_spent or
        // battery_full) instead of hiding it.
        initBatteryStateForRTD(batteryState, false);
    }

    public void setSteerType(SteerType steerType) {
        mSteerType = steerType;
    }

    public void initBatteryStateForRTD(BatteryState batteryState) {
        // Passing true hides the icon for NORMAL, NO_DEFECT and FULL, so only DEAD, LOW and
        // MAINTENANCE_REQUIRED show one.
        this.initBatteryStateForRTD(batteryState, true);
    }

    /**
     * A result of -1 hides the battery icon; other results set the image and, in execution mode,
     * show the icon.
     */
    public void initBatteryStateForRTD(BatteryState batteryState, boolean showBatteryFull) {

        int batStateImageId = getBitmapForSirenIoBatteryState(batteryState, showBatteryFull);
        if (batStateImageId == -1) {
            mBatteryImage.setVisibility(View.GONE);
        } else {
            mBatteryImage.setImageResource(batStateImageId);
            // Outside execution mode visibility is left as is, so an icon hidden by updateState
            // stays hidden while its image still changes.
            if (mSteerType == SteerType.SteerTypeExecution)
                mBatteryImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_center) {

            // Example in execution mode: a tap while OFF gives ON and a listener call, then 5000
            // ms later OFF and a second call. UNKNOWN is not OFF, so it takes the else branch.
            if (mState == OnOffState.OFF) {
                mState = OnOffState.ON;
                updateState(mState);
                if (mListener != null) {
                    mListener.onStateChanged(mState);
                }

                // Outside execution mode ON persists and no reset is scheduled.
                if (mSteerType != SteerType.SteerTypeExecution) {
                    return;
                }

                // The runnable sets OFF and notifies again, whatever the state is when it fires.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mState = OnOffState.OFF;
                        updateState(mState);
                        if (mListener != null) {
                            mListener.onStateChanged(mState);
                        }
                    }
                }, 5000);
            } else {

                // Outside execution mode a tap while ON or UNKNOWN does nothing, so there tapping
                // can only switch the siren on.
                if (mSteerType != SteerType.SteerTypeExecution)
                    return;

                // Here the listener is told before the view redraws, the reverse of the ON path.
                mState = OnOffState.OFF;
                if (mListener != null) {
                    mListener.onStateChanged(mState);
                }
                updateState(mState);
            }

        }
    }

    public void updateState(OnOffState state) {

        // This hides both on every call outside execution mode; only initBatteryStateForRTD can
        // show the battery again.
        if (mSteerType != SteerType.SteerTypeExecution) {
            mStateString.setVisibility(View.GONE);
            mBatteryImage.setVisibility(View.GONE);
        }
        mState = state;

        // UNKNOWN is drawn like OFF; a state outside these three only updates mState and leaves
        // image and caption unchanged.
        if (state == OnOffState.OFF || state == OnOffState.UNKNOWN) {
            PicassoHelper.load(mImage, steerOffImage);
            String str = getResources().getString(R.string.tahoma_view_securekit_securekit_js_settings_test);
            mStateString.setText(str);
            mStateString.setTextColor(ColorUtils.getColorFromRes(R.color.seperator_grey));
        } else if (state == OnOffState.ON) {
            PicassoHelper.load(mImage, steerOnImage);
            String str = getResources().getString(R.string.tahoma_view_camera_camera_js_recordstop);
            mStateString.setText(str);
            mStateString.setTextColor(ColorUtils.getColorFromRes(changeTextColor ? R.color.white : R.color.red));
        }
    }

    public void setChangeTextColor(boolean test) {
        changeTextColor = test;
    }

    public OnOffState getCurrentState() {
        return mState;
    }

    /**
     * Maps a battery state to a drawable id, or to -1 for no icon. Example: FULL gives -1 when
     * showBatteryFull is true and battery_full when it is false; DEAD and MAINTENANCE_REQUIRED
     * share battery_dead. A null state throws NullPointerException at the switch.
     */
    public static int getBitmapForSirenIoBatteryState(BatteryState batteryState, boolean showBatteryFull) {
        switch (batteryState) {
            case DEAD:
                return R.drawable.battery_dead;
            case LOW:
                return R.drawable.battery_low;
            case MAINTENANCE_REQUIRED:
                return R.drawable.battery_dead;
            case NO_DEFECT:
            case NORMAL:
                return showBatteryFull ? -1 : R.drawable.battery_spent;
            case FULL:
                return showBatteryFull ? -1 : R.drawable.battery_full;
            default:
                return -1;
        }
    }
}
