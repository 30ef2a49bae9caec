/*
 * Wraps an inflated SirenView and listens to it, turning the siren's on/off toggle into device
 * actions and commands. initializeWithAction stores the device and steer type. It then gives the
 * SirenView the device's current siren and battery state, an off image and an on image, picking
 * the alarm image whenever the steer type is not execution. When the user switches the siren on,
 * onStateChanged notifies the parent and, only in execution mode, rings the device right away.
 * getCommand builds a ring command from the view's current state.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.IOSiren;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CIOSiren;
import com.lorvivik.connexoon.alldevices.widgets.controllable.SirenView;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class IOSirenView extends RelativeLayout implements DeviceView, SirenView.SirenViewListener {

    private IOSiren mSiren;
    private SirenView mSirenView;
    /**
     * Defaults to execution mode until initializeWithAction replaces it. onStateChanged reads it
     * to decide whether to ring immediately.
     */
    private SteerType mSteerType = SteerType.SteerTypeExecution;

    public IOSirenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IOSirenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public IOSirenView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.device_siren_io_view, this, true);
        mSirenView = (SirenView) findViewById(R.id.siren);
    }

    @Override
    public void consumeFirstTouch(boolean consume) {
        // NOP
    }

    @Override
    public void clear() {

    }

    @Override
    public ArrayList<Command> getCommand() {
        // Returns null rather than an empty list when the siren view is off.
        if (mSirenView.getCurrentState() == EPOSDevicesStates.OnOffState.OFF) return null;

        ArrayList<Command> commands = new ArrayList<>(1);
        // Uses its own fixed sequence arguments, separate from the immediate ring in
        // onStateChanged.
        commands.add(DeviceCommandUtils.getCommandForRingWithSingleSequence(120000, 75, 2, EPOSDevicesStates.SirenVolumeType.MEMORIZED_VOLUME.toString()));
        return commands;
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        //NOP
    }

    @Override
    public View initializeWithAction(Device device, Action stateAction, SteerType steerType) {
        mSiren = ((IOSiren) device);
        mSteerType = steerType;
        mSirenView.setSteerType(mSteerType);
        mSirenView.initializeWithAction(mSiren.getCurrentSirenState(), mSiren.getCurrentBatteryState(), R.drawable.view_siren_indoor_off, steerType != SteerType.SteerTypeExecution ?  R.drawable.view_siren_indoor_on_alarm : R.drawable.view_siren_indoor_on, this);
        return this;
    }

    @Override
    public void onStateChanged(EPOSDevicesStates.OnOffState state) {
        // Runs for every state change, off included, before the switch. The parent must be a
        // TouchLinearLayout for the cast to succeed.
        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
        switch (state) {

            case ON:
                // Ring directly only in execution mode
                if (mSteerType == SteerType.SteerTypeExecution) {
                mSiren.setRingWithSingleSimpleSequence(2000, 50, 2,
                        EPOSDevicesStates.SirenVolumeType.MEMORIZED_VOLUME.toString(), getLabelActionGroup());
                }
                break;
            default:
                break;

        }

    }

    @Override
    public String getLabelActionGroup() {
        // Reads mSiren, so it depends on initializeWithAction having run. The label follows the
        // siren view's current on/off state.
        return DeviceHelper.getLabelForDeviceView(mSiren, CIOSiren.getCommandLabel(mSirenView.getCurrentState(), false));
    }
}
