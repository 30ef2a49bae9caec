/*
 * Lists the temperature-sensor automations and opens TemperatureProtection to add a new rule or
 * edit an existing one. Only TemperatureSensor devices that also pass
 * LocalDeviceManager.isValidSensor are offered, and activation follows the base list rules.
 */
package com.lorvivik.connexoon_window.fragments.ifthen;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSmartAutomationListFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.models.SmartAutomationItem;
import com.lorvivik.connexoon_window.R;

public class TemperatureProtectionList extends ConnexoonSmartAutomationListFragment {

    public TemperatureProtectionList() {
        super(R.string.connexoon_protection_thermic);
    }

    @Override
    protected void onEditClicked(int position, SmartAutomationItem item) {
        // Editing reopens the editor from the item's stored trigger.
        replaceFragment(TemperatureProtection.newInstance(item.getTrigger()), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    @Override
    protected void onAddClicked(Device device) {
        replaceFragment(TemperatureProtection.newInstance(device), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    @Override
    protected boolean isInstanceOf(Device device) {
        // Both the sensor type and LocalDeviceManager.isValidSensor must hold for the device to be
        // offered.
        return device instanceof TemperatureSensor && LocalDeviceManager.isValidSensor(device);
    }
}
