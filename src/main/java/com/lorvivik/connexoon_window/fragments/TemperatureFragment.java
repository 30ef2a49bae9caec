/*
 * Sensor screen for temperature sensors. deviceIsInstance limits it to TemperatureSensor devices,
 * and the edit action opens the temperature protection list only when the current gateway is up to
 * date.
 */
package com.lorvivik.connexoon_window.fragments;

import android.app.AlertDialog;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSensorFragment;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.fragments.ifthen.TemperatureProtectionList;

public class TemperatureFragment extends ConnexoonSensorFragment {

    public TemperatureFragment() {}

    public TemperatureFragment(String name, String mDeviceId, int type) {
        super(name, mDeviceId, type);
        setSensorBackground(R.drawable.sl_icon_protection_temperature_default);
    }

    @Override
    protected void onHomeEditClicked() {
        // Without a device URL the edit action does nothing. With a missing or outdated gateway it
        // shows an alert with a single OK button instead of opening the configuration.
        if (mDeviceUrl == null) return;

        // Launch configuration only if Gateway is up to date
        Gateway gateWay = GatewayManager.getInstance().getCurrentGateWay();
        if (gateWay != null && gateWay.isUpToDate()) {
            replaceFragment(new TemperatureProtectionList(), true,
                    FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Connexoon");
            builder.setMessage(R.string.core_errors_js_configurationnogateway);
            builder.setNeutralButton(R.string.config_common_js_ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();
       }
    }

    @Override
    protected boolean deviceIsInstance(Device device) {
        // Used as the type filter, so only TemperatureSensor devices match.
        return device instanceof TemperatureSensor;
    }

    @Override
    protected void onDisableFence() {/*not used*/}
}
