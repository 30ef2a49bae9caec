/*
 * Shows a draggable roller shutter plus a tappable low-speed (discrete) toggle, and builds one
 * closure command from both. init inflates the layout, registers this view as listener for both
 * the shutter and the toggle, and starts the toggle's tag at 0. initializeWithAction then loads
 * the position and toggle state from the device, or from a saved action when one is given. The
 * isChecked field holds the toggle state: setDiscreteChecked updates it together with the tag,
 * icon and text colour, and getCommand reads it to pick the command variant.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CPositionableRollerShutterWithLowSpeedManagement;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.helper.PicassoHelper;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;
import com.lorvivik.drarefen.view.rollershutter.RollerShutterView;
import com.lorvivik.drarefen.view.rollershutter.RollerShutterWidgetListener;

import java.util.ArrayList;

public class PositionableRollerShutterWithLowSpeedManagementView extends RelativeLayout implements
        DeviceView, View.OnClickListener, RollerShutterWidgetListener {

    private RollerShutterView mShutter;
    private ImageView mDiscrete;
    private LinearLayout mDiscreteLayout;
    private TextView mDiscreteText;
    
    /**
     * True while low-speed movement is selected; onClick flips it and getCommand reads it.
     */
    private boolean isChecked;

    SteerType mSteerType = SteerType.SteerTypeExecution;

    public PositionableRollerShutterWithLowSpeedManagementView(Context context) {
        super(context);
        init();
    }

    public PositionableRollerShutterWithLowSpeedManagementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PositionableRollerShutterWithLowSpeedManagementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.device_positionablerollershutterwithlowspeedmanagement_view, this, true);
        mDiscrete = (ImageView) findViewById(R.id.discrete);
        mDiscreteText = (TextView) findViewById(R.id.discreteText);
        mDiscreteLayout = (LinearLayout) findViewById(R.id.discreteLayout);

        mShutter = (RollerShutterView) findViewById(R.id.shutter);
        // Registers this view for onPositionChanged before initializeWithAction passes it to
        // initPosition as well.
        mShutter.setListener(this);

        mDiscreteLayout.setOnClickListener(this);

        // The tag mirrors the toggle state as 0 or 1, and starts at 0 to match the unchecked
        // state.
        mDiscreteLayout.setTag(0);
    }

    @Override
    public String getLabelActionGroup() {
        if (getPosition() == 100)
            return getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
        if (getPosition() == 0)
            return getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
        return getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + getPosition());
    }

    @Override
    public View initializeWithAction(Device device, Action action, SteerType mSteerType) {
        this.mSteerType = mSteerType;
        // Unchecked cast: any other device type throws ClassCastException here.
        CPositionableRollerShutterWithLowSpeedManagement dev = (CPositionableRollerShutterWithLowSpeedManagement) device;
        int position = -1;
        // With no action the live device state is shown. With an action, both the low-speed flag
        // and the position are read from that saved action.
        if (action == null) {
            isChecked = dev.isDiscrete();
            position = dev.getCurrentClosurePosition();
        } else {
            isChecked = dev.isDiscreteFromAction(action);
            position = dev.getClosurePositionFromAction(action);
        }

        // Runs before the shutter is positioned so the icon, text colour and tag match the loaded
        // flag.
        setDiscreteChecked(isChecked);
        if (mShutter != null)
            mShutter.initPosition(position, this, false);
        return this;
    }

    @Override
    public ArrayList<Command> getCommand() {
        // Unlike the plain shutter view, this always returns exactly one command, even if the user
        // never touched the control.
        ArrayList<Command> commands = new ArrayList<>(1);
        Command cmd;
        // Low speed selects the closure-with-linear-speed command, and otherwise the plain closure
        // or open/close command. Both receive the same position.
        if (isLowSpeedActivated())
            cmd = DeviceCommandUtils.getCommandForClosurePositionAndLinearSpeed(getPosition());
        else
            cmd = DeviceCommandUtils.getCommandForClosureOrOpenClose(getPosition());

        commands.add(cmd);

        return commands;
    }

    @Override
    public void clear() {
        if (mShutter != null) {
            mShutter.clear();
        }
    }

    @Override
    public void onPositionChanged(int newPosition) {
        // The parent must be a TouchLinearLayout, otherwise this cast throws ClassCastException.
        DeviceHelper.setTouchNotify((TouchLinearLayout) this.getParent());
        Log.d("PosRSWLSManagementView", "position " + newPosition);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.discreteLayout) {
            // Each tap inverts the current state, so two taps return it to where it was.
            setDiscreteChecked(!isChecked);
        }
    }

    private void setDiscreteChecked(boolean checked) {
        // The field, the tag, the icon and the text colour are updated together so they cannot
        // drift apart.
        isChecked = checked;

        if (checked) {
            mDiscreteLayout.setTag(1);
            PicassoHelper.load(mDiscrete, R.drawable.button_discrete_on);
            mDiscreteText.setTextColor(Color.parseColor("#f18613"));
        } else {
            mDiscreteLayout.setTag(0);
            PicassoHelper.load(mDiscrete, R.drawable.button_discrete_off);
            mDiscreteText.setTextColor(Color.parseColor("#bdbcbc"));
        }
    }

    public boolean isLowSpeedActivated() {
        return isChecked;
    }

    public int getPosition() {
        // -1 signals that no shutter widget was found in the inflated layout.
        if (mShutter == null)
            return -1;
        return mShutter.getPosition();
    }

    @Override
    public void consumeFirstTouch(boolean consume) {
        //Unusued implementation
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        //Implémentation non utilise
    }
}
