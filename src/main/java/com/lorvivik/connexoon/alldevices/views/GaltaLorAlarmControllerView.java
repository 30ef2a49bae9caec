/*
 * Shows a GaltaLor alarm as three radio choices and a matching image, and turns the chosen state
 * into a command list and label for execution or an action group. initializeWithAction loads the
 * device status through setState. From then on each radio change goes through onCheckedChanged and
 * setState into mAlarmState, which getCommand and getLabelActionGroup both read.
 * initializeWithAction must run before getCommand, or the command list reflects only the initial
 * UNKNOWN state.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.GaltaLorAlarmState;
import com.drarefen.epos.device.overkiz.GaltaLorAlarmController;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CGaltaLorAlarmController;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.helper.PicassoHelper;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

/**
 * Device view for a GaltaLor alarm with three radio choices: total, night and off. The checked choice
 * becomes the command for execution or an action group.
 */
public class GaltaLorAlarmControllerView extends RelativeLayout implements DeviceView, RadioGroup.OnCheckedChangeListener {
    public static String TAG = GaltaLorAlarmControllerView.class.getSimpleName();

    /**
     * Single state read by getCommand and getLabelActionGroup; while it stays UNKNOWN, getCommand
     * returns an empty list.
     */
    private GaltaLorAlarmState mAlarmState = GaltaLorAlarmState.UNKNOWN;
    /**
     * Execution steering until initializeWithAction stores the caller's type; the disarm rules in
     * isDisarmSupportedForSteer depend on it.
     */
    private SteerType mSteerType = SteerType.SteerTypeExecution;

    private RadioGroup mRadioGroup;
    private ImageView mSteerImage;

    public GaltaLorAlarmControllerView(Context paramContext) {
        super(paramContext);
        init();
    }

    public GaltaLorAlarmControllerView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }

    public GaltaLorAlarmControllerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        init();
    }

    /**
     * Every constructor calls this, so the inflated children and the radio listener exist before
     * any state is set.
     */
    private void init() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.device_myfoxalarmcontroller_view, this, true);
        mSteerImage = (ImageView) findViewById(R.id.iv_steer);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_alarm);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.rb_total) {
            setState(GaltaLorAlarmState.ARMED);
            DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
        } else if (checkedId == R.id.rb_night) {
            setState(GaltaLorAlarmState.PARTIAL);
            DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
        } else if (checkedId == R.id.rb_off){
            setState(GaltaLorAlarmState.DISARMED);
            DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
        }
    }

    @Override
    public View initializeWithAction(Device paramEPOSDevice, Action paramAction, SteerType paramSteerType) {
        // The device must be a GaltaLorAlarmController; its status is stored and shown before the
        // steer type is updated.
        setState(mAlarmState = ((GaltaLorAlarmController) paramEPOSDevice).getStatus());
        mSteerType = paramSteerType;
        // The radio group's child at index 2 can only be chosen under execution or scenario
        // steering.
        mRadioGroup.getChildAt(2).setEnabled(isDisarmSupportedForSteer());
        return this;
    }

    /**
     * Disarm is allowed only for execution and scenario steering; both this and getCommand use the
     * check.
     */
    private boolean isDisarmSupportedForSteer() {
        return mSteerType == SteerType.SteerTypeExecution || mSteerType == SteerType.SteerTypeScenario;
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener paramIDeviceViewListener) {

    }

    /**
     * Keeps mAlarmState, the checked button and the image in step; UNKNOWN changes neither the
     * state nor the buttons and only shows the off image.
     */
    private void setState(GaltaLorAlarmState state) {
        switch (state) {
            case ARMED:
                mAlarmState = GaltaLorAlarmState.ARMED;
                mRadioGroup.check(R.id.rb_total);
                PicassoHelper.load(mSteerImage, R.drawable.steer_control_galtalor_alarm_total);
                break;
            case DISARMED:
                mAlarmState = GaltaLorAlarmState.DISARMED;
                mRadioGroup.check(R.id.rb_off);
                PicassoHelper.load(mSteerImage, R.drawable.steer_control_galtalor_alarm_off);
                break;
            case PARTIAL:
                mAlarmState = GaltaLorAlarmState.PARTIAL;
                mRadioGroup.check(R.id.rb_night);
                PicassoHelper.load(mSteerImage, R.drawable.steer_control_galtalor_alarm_night);
                break;
            case UNKNOWN:
                PicassoHelper.load(mSteerImage, R.drawable.steer_control_galtalor_alarm_off);
                break;
        }
    }

    @Override
    public ArrayList<Command> getCommand() {
        ArrayList<Command> localArrayList = new ArrayList<Command>(1);
        Command localCommand = null;
        switch(mAlarmState) {
            case ARMED:
                localCommand = DeviceCommandUtils.getCommandForArm();
                break;
            case DISARMED:
                if(isDisarmSupportedForSteer())
                    localCommand = DeviceCommandUtils.getCommandForDisarm();
                break;
            case PARTIAL:
                localCommand = DeviceCommandUtils.getCommandForPartial();
                break;
            default:
                break;
        }
        if(localCommand != null)
            localArrayList.add(localCommand);
        return localArrayList;
    }

    /**
     * Label text comes from CGaltaLorAlarmController for the current state.
     */
    public String getLabelActionGroup() {
        return CGaltaLorAlarmController.getCommandLabel(mAlarmState);
    }

    public GaltaLorAlarmState getAlarmState() {
        return mAlarmState;
    }

    @Override
    public void clear() {

    }

    @Override
    public void consumeFirstTouch(boolean b) {

    }
}
