/*
 * Edits an if-then rule whose condition is a contact sensor's "core:ContactState" equal to "open"
 * or "closed". The two-button selector is the only input: position 0 maps to "open", position 1 to
 * "closed", and the operator is always EQUALS, with no seekbar. Alarm controllers are removed from
 * the offered devices. Siren actions are valid only while "open" is selected, and setClose removes
 * every selected siren action. Syncing a trigger is refused when WindowProtectionHelper reports
 * detectors whose states are already satisfied.
 */
package com.lorvivik.connexoon_window.fragments.ifthen;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.IOSiren;
import com.drarefen.epos.device.overkiz.GaltaLorAlarmController;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.models.StaticDeviceStateCondition;
import com.lorvivik.connexoon.fragments.ConnexoonWindowIfThenFragment;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.helper.WindowProtectionHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactProtection extends ConnexoonWindowIfThenFragment {

    /**
     * These are the values sent for the state; values loaded back are compared with them ignoring
     * case.
     */
    public static final String VALUE_OPEN = "open";
    public static final String VALUE_CLOSED = "closed";

    /**
     * Builds an editor for a new rule on the given device, then sets the contact icons.
     */
    public static ContactProtection newInstance(Device device) {
        ContactProtection returnView = new ContactProtection();
        returnView.setValue(false, device);
        returnView.init();
        return returnView;
    }

    /**
     * Builds an editor for an existing trigger, then sets the contact icons.
     */
    public static ContactProtection newInstance(SetupTrigger trigger) {
        ContactProtection returnView = new ContactProtection();
        returnView.setValue(false, trigger);
        returnView.init();
        return returnView;
    }

    public ContactProtection() {

    }

    /**
     * The left button is "open" and the right button is "close", matching selector positions 0 and
     * 1 used by getSelectedValue.
     */
    public void init() {
        this.LEFT_ON = R.drawable.sl_button_condition_contact_open_on;
        this.LEFT_OFF = R.drawable.sl_button_condition_contact_open_off;
        this.RIGHT_ON = R.drawable.sl_button_condition_contact_close_on;
        this.RIGHT_OFF = R.drawable.sl_button_condition_contact_close_off;
    }

    @Override
    public boolean isSelectedValueTypeString()  {
        return true;
    }

    @Override
    public List<String> getSelectedValue() {
        int selectedPosition = getSelectedPosition();
        List<String> arrayList = new ArrayList<>();
        // For example, the right button (position 1) yields ["closed"] and the left button
        // (position 0) yields ["open"].
        if (selectedPosition == 1) {
            arrayList.add(VALUE_CLOSED);
        } else if (selectedPosition == 0) {
            arrayList.add(VALUE_OPEN);
        } else {
            // Any other position yields one empty string, so the list is never empty and the
            // get(0) calls below always find an element.
            arrayList.add("");
        }
        return arrayList;
    }

    @Override
    public int getSeekbarPositionForValues(List<String> arrayList) {
        // A contact rule has no seekbar, so the position is always 0 whatever the values are.
        return 0;
    }

    @Override
    public String getOperator() {
        // A contact state is only compared for equality, never as greater or lower.
        return "EQUALS";
    }

    @Override
    public int getpositionForOperator(String operator) {
        return 0;
    }

    @Override
    public StaticDeviceStateCondition.RootCondition getRootConditionType() {
        return StaticDeviceStateCondition.RootCondition.STATIC;
    }

    @Override
    public String getStateName() {
        return "core:ContactState";
    }

    @Override
    protected int getPositionEqualsOperator(List<String> values) {
        // A null or empty list selects position 0, which is "open".
        if (values == null || values.size() == 0) {
            return 0;
        }
        String startStateValue = values.get(0);
        // Any value other than "open" in any case, including "closed" or an unknown value, selects
        // position 1.
        if (startStateValue.equalsIgnoreCase(VALUE_OPEN)) {
            return 0;
        }
        return 1;
    }

    @Override
    protected List<Device> checkIfDeviceIsSupported(List<Device> inputDeviceList) {
        if (inputDeviceList == null || inputDeviceList.size() == 0) {
            // A null or empty list comes back as the same reference without filtering.
            return inputDeviceList;
        }
        List<Device> returnList = new ArrayList<>(inputDeviceList.size());
        for (Device device : inputDeviceList) {
            // Only alarm controllers are dropped; sirens stay in the list, unlike the light and
            // temperature rules, and are then limited by the two checks below.
            if (device instanceof GaltaLorAlarmController) {
                continue;
            }
            returnList.add(device);
        }
        return returnList;
    }

    @Override
    protected boolean isValidDeviceForSelectedState(String deviceURL) {
        Device device = DeviceManager.getInstance().getDeviceByUrl(deviceURL);
        // Devices that are not found or are not sirens are judged by the base class.
        if (device == null || !(device instanceof IOSiren)) {
            return super.isValidDeviceForSelectedState(deviceURL);
        }
        // A siren is valid only while "open" is selected; with position 1 the value is "closed"
        // and the siren is rejected.
        return getSelectedValue().get(0).equalsIgnoreCase(VALUE_OPEN);
    }

    @Override
    protected boolean isValidActionToSave(Action action) {
        // A null action is passed to the base check before any device lookup.
        if (action == null) {
            return super.isValidActionToSave(action);
        }
        Device device = DeviceManager.getInstance().getDeviceByUrl(action.getDeviceUrl());
        if (device == null || !(device instanceof IOSiren)) {
            return super.isValidActionToSave(action);
        }
        return getSelectedValue().get(0).equalsIgnoreCase(VALUE_OPEN);
    }

    @Override
    public void setClose() {
        // The raw list is cast to Action elements in the loop below.
        List removeList = getSelectedList();
        if(removeList != null) {
            List<Action> anotherList = new ArrayList<>();
            for (Action action:
                 (List<Action>) removeList) {
                if (action != null) {
                    Device device = DeviceManager.getInstance().getDeviceByUrl(action.getDeviceUrl());
                    // The loop keeps only siren actions, so anotherList holds the sirens to
                    // remove; they are removed whatever state is selected.
                    if (device == null || !(device instanceof IOSiren)) {
                        continue;
                    }
                    anotherList.add(action);
                }
            }
            removeActionsFromSelectedList(anotherList);
        }
        // The base close runs only after the siren actions have been removed.
        super.setClose();
    }

    @Override
    protected boolean canProceedWithTriggerSync(SetupTrigger trigger) {
        // Sync goes ahead only when the helper returns false for this activity and trigger.
        return !WindowProtectionHelper.showDetectorsWithSatisfiedStates(this.getActivity(), trigger);
    }

    @Override
    public long getActivationDelay() {
        // Contact rules return a delay of 0.
        return 0;
    }
}
