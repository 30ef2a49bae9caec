/*
 * Shows the first add-device screen, a pager of device families whose icons and titles depend on
 * Connexoon.APP_TYPE. On OK it turns the pager position into a FragmentType and opens the next
 * screen. Actuators and sensors always continue to AddDeviceStep1Fragment, and Hue goes straight
 * to AddDeviceIOConfigFragment when a bridge is already set up. Door locks go to a login screen,
 * and Lorvivik Protect either runs device discovery behind a progress dialog or asks for login.
 * The confirmed position is kept in the static PRE_SELECT_POSITION so that a new instance of this
 * screen reopens on the same entry, and mProgress is shared by the discovery start, its callbacks
 * and onDestroyView.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.app.Dialog;
import android.os.Bundle;

import com.drarefen.epos.configurator.LorvivikProtectConfigurator;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.HueBridge;
import com.drarefen.epos.listeners.LorvivikProtectConfiguratorDevicesListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.EPError;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.addDevice.opendoors.OpenDoorsLoginFragment;
import com.lorvivik.connexoon.fragments.addDevice.lorvivikProtect.LorvivikProtectDeviceAddedFragment;
import com.lorvivik.connexoon.fragments.addDevice.lorvivikProtect.LorvivikProtectLoginFragment;
import com.lorvivik.connexoon.manager.TGaltaLorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddDeviceStep0Fragment extends ConnexoonDevicePagerFragment {
    /**
     * The drawable and title arrays are paired by index within each app type, and onOkClicked
     * depends on that order: for ACCESS there is no sensor entry, so index 1 is Hue, 2 the door
     * lock and 3 Lorvivik Protect.
     */
    private static final int[] accessDrawables = {R.drawable.sl_pairing_selection_device_access, R.drawable.sl_pairing_selection_hue, R.drawable.device_state_doorlock_opendoors_unknown_pairing, R.drawable.sl_pairing_selection_lorvivik_protect};
    private static final String[] accessTitle = {"io-homecontrol  " + getStringFromRes(R.string.config_protocol_io_workflow_js_devicefamily_actuators), "PHILIPS hue", getStringFromRes(R.string.connexoon_configure_doorlock_label), getStringFromRes(R.string.config_protocol_othersomfy_workflow_js_galtalor)};
    private static final int message = R.string.connexoon_adddevice_step_choosedevice;
    /**
     * Pager position to restore on the next onActivityCreated, or -1 for none. It is static, so it
     * outlives this fragment being replaced and recreated, and every instance shares it.
     */
    public static int PRE_SELECT_POSITION = -1;
    private static final int[] terraceDrawables = {R.drawable.sl_pairing_selection_device_terrace, R.drawable.sl_pairing_selection_sensor_terrace, R.drawable.sl_pairing_selection_hue};
    private static final String[] terraceTitle = {"io-homecontrol  " + getStringFromRes(R.string.config_protocol_io_workflow_js_devicefamily_actuators), "io-homecontrol  " + getStringFromRes(R.string.config_protocol_io_workflow_js_devicefamily_sensors), "PHILIPS hue"};
    private static final int title = R.string.config_common_js_selecttype_title;
    private static final int[] windowDrawables = {R.drawable.sl_pairing_selection_device, R.drawable.sl_pairing_selection_sensor, R.drawable.sl_pairing_selection_hue, R.drawable.device_state_doorlock_opendoors_unknown_pairing, R.drawable.sl_pairing_selection_lorvivik_protect};
    private static final String[] windowTitle = {"io-homecontrol  " + getStringFromRes(R.string.config_protocol_io_workflow_js_devicefamily_actuators), "io-homecontrol  " + getStringFromRes(R.string.config_protocol_io_workflow_js_devicefamily_sensors), "PHILIPS hue", getStringFromRes(R.string.connexoon_configure_doorlock_label), getStringFromRes(R.string.config_protocol_othersomfy_workflow_js_galtalor)};
    private Dialog mProgress;

    /**
     * Picks the entry list for the build's app type and returns at once, so only one list is set;
     * an app type other than the three listed sets no drawables or texts.
     */
    public AddDeviceStep0Fragment() {
        switch (Connexoon.APP_TYPE) {
            case WINDOW:
                setDrawables(windowDrawables);
                setTexts(windowTitle);
                return;
            case TERRACE:
                setDrawables(terraceDrawables);
                setTexts(terraceTitle);
                return;
            case ACCESS:
                setDrawables(accessDrawables);
                setTexts(accessTitle);
                return;
            default:
                return;
        }
    }

    /**
     * Clears the remembered position so the next onActivityCreated selects nothing.
     */
    public void reset() {
        PRE_SELECT_POSITION = -1;
    }

    @Override
    protected void initialize() {
        setDescription(message);
        setTitle(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The position is applied before super.onActivityCreated and then cleared, so it is used
        // only once; a later instance starts without it unless onOkClicked stores one again.
        int i = PRE_SELECT_POSITION;
        if (i != -1) {
            setSelectedPosition(i);
            PRE_SELECT_POSITION = -1;
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onOkClicked() {
        // Stored before navigating away so that returning to this screen reselects the entry just
        // confirmed.
        PRE_SELECT_POSITION = getPagerPosition();
        ConnexoonAddDeviceFragment.FragmentType fragmentType = ConnexoonAddDeviceFragment.FragmentType.ACTUATOR;
        // Positions follow the app type's list. In WINDOW, 0 is actuator, 1 sensor, 2 Hue, 3 door
        // lock and 4 Protect; in ACCESS, 1 is Hue, 2 door lock and 3 Protect. Any other position
        // keeps the ACTUATOR default.
        int pos = getPagerPosition();
        if (pos != 0) {
            if (pos != 1) {
                if (pos != 2) {
                    if (pos == 3) {
                        fragmentType = Connexoon.APP_TYPE == Connexoon.Type.ACCESS ? ConnexoonAddDeviceFragment.FragmentType.LORVIVIK_PROTECT : ConnexoonAddDeviceFragment.FragmentType.OPENDOORS;
                    } else if (pos == 4) {
                        fragmentType = ConnexoonAddDeviceFragment.FragmentType.LORVIVIK_PROTECT;
                    }
                } else if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
                    fragmentType = ConnexoonAddDeviceFragment.FragmentType.OPENDOORS;
                } else {
                    fragmentType = ConnexoonAddDeviceFragment.FragmentType.HUE;
                }
            } else if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
                fragmentType = ConnexoonAddDeviceFragment.FragmentType.HUE;
            } else {
                fragmentType = ConnexoonAddDeviceFragment.FragmentType.SENSOR;
            }
        }
        openFragmentForType(fragmentType);
    }

    /**
     * Routes HUE, OPENDOORS and LORVIVIK_PROTECT to their own screens. Anything not handled,
     * including HUE when no bridge is set up, goes to AddDeviceStep1Fragment.
     */
    private void openFragmentForType(ConnexoonAddDeviceFragment.FragmentType fType) {
        final ConnexoonAddDeviceFragment.FragmentType type = fType;
        boolean result = false;
        if (type == ConnexoonAddDeviceFragment.FragmentType.HUE) {
            // Takes the first set-up device whose widget name contains HueBridge's simple class
            // name. With no match the loop just ends, result stays false and Hue falls through to
            // AddDeviceStep1Fragment.
            Iterator<Device> it = DeviceManager.getInstance().getAllSetupDevices().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Device setup = it.next();
                if (setup.getWidget().contains(HueBridge.class.getSimpleName())) {
                    result = true;
                    Bundle args = new Bundle();
                    args.putString("deviceType", ConnexoonAddDeviceFragment.DeviceType.fromState(ConnexoonAddDeviceFragment.DeviceType.HUE));
                    // Step 2 here because the Hue step of AddDeviceStep1Fragment is skipped; that
                    // screen passes step 3 to the same config fragment.
                    args.putInt("step", 2);
                    AddDeviceIOConfigFragment fragment = new AddDeviceIOConfigFragment();
                    fragment.setArguments(args);
                    fragment.isPop(false);
                    fragment.setCurrentHueBridge(setup);
                    replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                    break;
                }
            }
        } else if (type == ConnexoonAddDeviceFragment.FragmentType.OPENDOORS) {
            result = true;
            replaceFragment(new OpenDoorsLoginFragment(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        } else if (type == ConnexoonAddDeviceFragment.FragmentType.LORVIVIK_PROTECT) {
            result = true;
            Device myDevice = TGaltaLorManager.Companion.getInstance().getFirstGaltaLorDevice();
            if (myDevice != null) {
                // The dialog is kept in mProgress so that both discovery callbacks and
                // onDestroyView can dismiss it.
                this.mProgress = showProgress(getActivity());
                this.mProgress.show();
                // The configurator is given the gateway id with the "LORVIVIK_PROTECT-" prefix
                // removed.
                LorvivikProtectConfigurator.getInstance().startDiscoverDevices(myDevice.getDeviceGateway().replace("LORVIVIK_PROTECT-", ""), new LorvivikProtectConfiguratorDevicesListener() {
                    // On success the discovered device list is handed to the result screen, with
                    // popNum 2.
                    public void onLorvivikProtectDevicesDiscoverySuccess(List<String> addedDevices) {
                        if (AddDeviceStep0Fragment.this.mProgress != null) {
                            AddDeviceStep0Fragment.this.mProgress.dismiss();
                        }
                        LorvivikProtectDeviceAddedFragment galtaLorDeviceFragment = new LorvivikProtectDeviceAddedFragment();
                        galtaLorDeviceFragment.setAddedDevices(addedDevices);
                        galtaLorDeviceFragment.setPopNum(2);
                        AddDeviceStep0Fragment.this.replaceFragment(galtaLorDeviceFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                    }

                    // An error leads to the same result screen as success, with popNum 2 but an
                    // empty list, so no error message is shown here.
                    public void onLorvivikProtectDevicesDiscoveryError(EPError ePError) {
                        if (AddDeviceStep0Fragment.this.mProgress != null) {
                            AddDeviceStep0Fragment.this.mProgress.dismiss();
                        }
                        LorvivikProtectDeviceAddedFragment galtaLorDeviceFragment = new LorvivikProtectDeviceAddedFragment();
                        galtaLorDeviceFragment.setAddedDevices(new ArrayList<>());
                        galtaLorDeviceFragment.setPopNum(2);
                        AddDeviceStep0Fragment.this.replaceFragment(galtaLorDeviceFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                    }
                });
            } else {
                // No Lorvivik Protect device is known yet, so the user must log in first.
                replaceFragment(new LorvivikProtectLoginFragment(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
            }
        }
        if (!result) {
            Bundle args = new Bundle();
            // The FragmentType travels as its string form; AddDeviceStep1Fragment turns it back
            // with fromString in onCreateView.
            args.putString("fragmentType", ConnexoonAddDeviceFragment.FragmentType.fromState(type));
            AddDeviceStep1Fragment fragment = new AddDeviceStep1Fragment();
            fragment.setArguments(args);
            replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        }
    }

    @Override
    public void onDestroyView() {
        // A progress dialog still showing when the view is torn down, for instance when leaving
        // during discovery, is dismissed here so it does not stay on screen after this fragment.
        Dialog dialog = this.mProgress;
        if (dialog != null && dialog.isShowing()) {
            this.mProgress.dismiss();
        }
        super.onDestroyView();
    }
}
