/*
 * Shows the second add-device step for the family picked on the selection screen: sensors and Hue
 * get a single instruction page, and actuators get a pager of three remote kinds. The family
 * arrives as the fragmentType string argument. onCreateView uses it to choose the title,
 * description and drawables, and onActivityCreated applies them after the superclass setup. On OK,
 * sensor and Hue go straight to AddDeviceIOConfigFragment. Actuators go to AddDeviceStep2Fragment
 * for two-way and one-way remotes, or directly to the config screen when there is no remote.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;

public class AddDeviceStep1Fragment extends ConnexoonDevicePagerFragment {
    private static final int[] hueDrawable = {R.drawable.icon_hue_key};
    private static final int messageActuators = R.string.config_protocol_io_workflow_js_stepselect_actuator;
    private static final int messageHue = R.string.config_protocol_philipshue_workflow_js_steps_bridgeprog;
    private static final int messageSensors = R.string.config_protocol_io_workflow_js_stepprog_presskeyio;
    private static final int[] sensorDrawable = {R.drawable.icon_sensor_prog};
    private static final int titleActuator = R.string.config_protocol_io_workflow_js_workflowtitle_actuator;
    private static final int titleHue = R.string.config_protocol_io_workflow_js_workflowtitle_huebridge;
    private static final int titleSensor = R.string.config_protocol_io_workflow_js_workflowtitle_sensor;
    /**
     * Indexed by pager position in onOkClicked: 0 two-way, 1 one-way, 2 no remote.
     */
    private static final int[] twoWayDrawables = {R.drawable.icon_two_way_remote, R.drawable.icon_one_way_remote, R.drawable.icon_no_remote};
    /**
     * Both stay -1 when no arguments were given and are passed to setTitle and setDescription that
     * way.
     */
    private int description = -1;
    private int title = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Any value other than SENSOR or ACTUATOR, HUE included, takes the Hue branch below.
            ConnexoonAddDeviceFragment.FragmentType fragmentType = ConnexoonAddDeviceFragment.FragmentType.fromString(getArguments().getString("fragmentType"));
            if (fragmentType == ConnexoonAddDeviceFragment.FragmentType.SENSOR) {
                this.description = messageSensors;
                this.title = titleSensor;
                setDrawables(sensorDrawable);
            } else if (fragmentType == ConnexoonAddDeviceFragment.FragmentType.ACTUATOR) {
                this.description = messageActuators;
                this.title = titleActuator;
                setDrawables(twoWayDrawables);
            } else {
                this.title = titleHue;
                this.description = messageHue;
                setDrawables(hueDrawable);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the values chosen in onCreateView, which runs earlier in the fragment lifecycle
        // than onActivityCreated.
        setTitle(this.title);
        setStep(1);
        setDescription(this.description);
    }

    @Override
    protected void onOkClicked() {
        Bundle args = new Bundle();
        // Sensor and Hue skip the remote-type choice and open the config screen as step 3.
        if (this.fragmentType == ConnexoonAddDeviceFragment.FragmentType.SENSOR) {
            args.putString("deviceType", ConnexoonAddDeviceFragment.DeviceType.fromState(ConnexoonAddDeviceFragment.DeviceType.SENSOR));
            args.putInt("step", 3);
            AddDeviceIOConfigFragment frag = new AddDeviceIOConfigFragment();
            frag.isPop(false);
            frag.setArguments(args);
            replaceFragment(frag, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        } else if (this.fragmentType == ConnexoonAddDeviceFragment.FragmentType.HUE) {
            args.putString("deviceType", ConnexoonAddDeviceFragment.DeviceType.fromState(ConnexoonAddDeviceFragment.DeviceType.HUE));
            args.putInt("step", 3);
            AddDeviceIOConfigFragment frag = new AddDeviceIOConfigFragment();
            frag.setArguments(args);
            frag.isPop(false);
            replaceFragment(frag, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        } else {
            // For actuators the pager position picks the remote kind. Positions 0 (two-way) and 1
            // (one-way) continue to AddDeviceStep2Fragment without a step argument, 2 (no remote)
            // jumps to the config screen at step 3, and any other position does nothing.
            int pos = getPagerPosition();
            if (pos != 0) {
                if (pos != 1) {
                    if (pos == 2) {
                        args.putString("deviceType", ConnexoonAddDeviceFragment.DeviceType.fromState(ConnexoonAddDeviceFragment.DeviceType.NO_WAY));
                        args.putInt("step", 3);
                        AddDeviceIOConfigFragment frag = new AddDeviceIOConfigFragment();
                        frag.setArguments(args);
                        frag.isPop(false);
                        replaceFragment(frag, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                        return;
                    }
                    return;
                }
                Bundle oneWayArgs = new Bundle();
                oneWayArgs.putString("deviceType", ConnexoonAddDeviceFragment.DeviceType.fromState(ConnexoonAddDeviceFragment.DeviceType.ONE_WAY));
                AddDeviceStep2Fragment frag = new AddDeviceStep2Fragment();
                frag.setArguments(oneWayArgs);
                replaceFragment(frag, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                return;
            }
            args.putString("deviceType", ConnexoonAddDeviceFragment.DeviceType.fromState(ConnexoonAddDeviceFragment.DeviceType.TWO_WAY));
            AddDeviceStep2Fragment frag = new AddDeviceStep2Fragment();
            frag.setArguments(args);
            replaceFragment(frag, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        }
    }
}
