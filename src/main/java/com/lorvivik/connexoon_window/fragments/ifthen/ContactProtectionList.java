/*
 * Lists the contact-sensor automations and opens ContactProtection to add or edit one. Only
 * ContactSensor devices that also pass LocalDeviceManager.isValidSensor are offered. Switching a
 * rule to any mode other than inactive is refused when WindowProtectionHelper reports detectors
 * with satisfied states.
 */
package com.lorvivik.connexoon_window.fragments.ifthen;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.models.SetupTrigger;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSmartAutomationListFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.models.SmartAutomationItem;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.helper.WindowProtectionHelper;

public class ContactProtectionList extends ConnexoonSmartAutomationListFragment {

    public ContactProtectionList() {
        super(R.string.connexoon_protection_contact);
    }

    @Override
    protected void onEditClicked(int position, SmartAutomationItem item) {
        // Editing reopens the editor from the item's stored trigger.
        replaceFragment(ContactProtection.newInstance(item.getTrigger()), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    @Override
    protected void onAddClicked(Device device) {
        // Adding starts a new rule for the chosen sensor.
        replaceFragment(ContactProtection.newInstance(device), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    @Override
    protected boolean isInstanceOf(Device device) {
        return device instanceof ContactSensor && LocalDeviceManager.isValidSensor(device);
    }

    @Override
    public boolean canActivate(int position, SmartAutomationItem smartAutomationItem, SetupTrigger.TriggerMode newMode) {
        // Deactivation follows the base rule; for other modes the helper check alone decides, and
        // the base method is not consulted.
        if (newMode == SetupTrigger.TriggerMode.inactive) {
            return super.canActivate(position, smartAutomationItem, newMode);
        }
        return !WindowProtectionHelper.showDetectorsWithSatisfiedStates(this.getActivity(), smartAutomationItem.getTrigger());
    }

}
