/*
 * Shows the remote-programming step for actuators, with an image and instruction chosen from the
 * inherited deviceType in onActivityCreated. On OK it passes that type on as step 3: TWO_WAY and
 * NO_WAY continue to AddDeviceTransferKeyFragment, ONE_WAY goes straight to
 * AddDeviceIOConfigFragment, and any other type does nothing.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.os.Bundle;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;

public class AddDeviceStep2Fragment extends ConnexoonDeviceNormalFragment {
    private static final int oneDrawable = R.drawable.icon_remote_one_way_prog;
    private static final int twoDrawable = R.drawable.icon_remote_key;
    private static final int messsageOneway = R.string.config_protocol_io_workflow_js_stepprog_actuator_general_1w;
    private static final int messsageTwoway = R.string.config_protocol_io_workflow_js_stepprog_actuator_general_2w;
    private int message = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.config_protocol_io_workflow_js_workflowtitle_actuator);
        setStep(2);
        // Only TWO_WAY and ONE_WAY set values; for any other type, drawable and message stay -1
        // when passed to setImage and setDescription.
        int drawable = -1;
        switch (deviceType) {
            case TWO_WAY:
                drawable = twoDrawable;
                this.message = messsageTwoway;
                break;
            case ONE_WAY:
                drawable = oneDrawable;
                this.message = messsageOneway;
                break;
        }
        setImage(drawable);
        setDescription(this.message);
    }

    @Override
    protected void onOkClicked() {
        Bundle args = new Bundle();
        // TWO_WAY and NO_WAY share the key-transfer path, while ONE_WAY skips to configuration.
        // isPop(false) is called before the transfer screen is shown so that it starts the
        // transfer when its activity is created.
        switch (deviceType) {
            case TWO_WAY:
            case NO_WAY:
                args.putString("deviceType", ConnexoonAddDeviceFragment.DeviceType.fromState(deviceType));
                args.putInt("step", 3);
                AddDeviceTransferKeyFragment transferKeyFragment = new AddDeviceTransferKeyFragment();
                transferKeyFragment.isPop(false);
                transferKeyFragment.setArguments(args);
                replaceFragment(transferKeyFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                return;
            case ONE_WAY:
                args.putString("deviceType", ConnexoonAddDeviceFragment.DeviceType.fromState(deviceType));
                args.putInt("step", 3);
                AddDeviceIOConfigFragment frag = new AddDeviceIOConfigFragment();
                frag.setArguments(args);
                frag.isPop(false);
                replaceFragment(frag, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                return;
            default:
                return;
        }
    }
}
