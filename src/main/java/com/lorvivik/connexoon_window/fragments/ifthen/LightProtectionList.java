/*
 * Lists the luminance-sensor automations and opens LightProtection to add a new rule or edit an
 * existing one. Unlike the contact and temperature lists, it offers every LuminanceSensor and adds
 * no activation check of its own.
 */
package com.lorvivik.connexoon_window.fragments.ifthen;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSmartAutomationListFragment;
import com.lorvivik.connexoon.models.SmartAutomationItem;
import com.lorvivik.connexoon_window.R;

public class LightProtectionList extends ConnexoonSmartAutomationListFragment {

    public LightProtectionList() {
        super(R.string.connexoon_protection_sun);
    }

    @Override
    protected void onEditClicked(int position, SmartAutomationItem item) {
        // Editing reopens the editor from the item's stored trigger.
        replaceFragment(LightProtection.newInstance(item.getTrigger()), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    @Override
    protected void onAddClicked(Device device) {
        replaceFragment(LightProtection.newInstance(device), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    @Override
    protected boolean isInstanceOf(Device device) {
        // Only the type is checked; there is no LocalDeviceManager.isValidSensor filter here.
        return device instanceof LuminanceSensor;
    }

}
