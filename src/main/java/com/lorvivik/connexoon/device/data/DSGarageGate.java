/*
 * Reworks the lock alerts for garage gates. Locks from a local user or from the device itself are
 * treated as no alert. Other locks at COMFORT_LEVEL_1 or USER_LEVEL_2 are reported as local mode
 * in the steer message or as a user lock in the alert message. An availability error still takes
 * precedence in the alert message.
 */
package com.lorvivik.connexoon.device.data;

import android.text.TextUtils;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper;
import com.lorvivik.connexoon.R;

public class DSGarageGate extends DSDefault {

    @Override
    public String getSteerAlertMessage(Device deviceToUpdate) {
        EPOSDevicesStates.LockOrigin lockOrigin = deviceToUpdate.getLockOrigin();

        if (lockOrigin != EPOSDevicesStates.LockOrigin.LockOriginLocalUser
                && lockOrigin != EPOSDevicesStates.LockOrigin.LockOriginMySelf) {
            // user lock
            EPOSDevicesStates.PriorityLockLevelState level = deviceToUpdate.getPriorityLockLevel();
            if (level == EPOSDevicesStates.PriorityLockLevelState.COMFORT_LEVEL_1
                    || level == EPOSDevicesStates.PriorityLockLevelState.USER_LEVEL_2) {
                return ConnexoonCompatabilityHelper.getCompatibleString(R.string.tahoma_view_product_product_js_priorityoverride_localmode);
            }
        }

        // Unlike DSDefault, every other case returns an empty string, so rain and wind texts are
        // never shown for a gate.
        return "";
    }

    @Override
    public String getAlertMessage(Device deviceToUpdate) {

        String availabilityErrorString = getAvailabilityErrorString(deviceToUpdate);
        if (!TextUtils.isEmpty(availabilityErrorString)) {
            return getAvailabilityErrorString(deviceToUpdate);
        }

        // error device
        EPOSDevicesStates.LockOrigin lockOrigin = deviceToUpdate.getLockOrigin();
        if (lockOrigin == EPOSDevicesStates.LockOrigin.LockOriginLocalUser
                || lockOrigin == EPOSDevicesStates.LockOrigin.LockOriginMySelf) {
            // Returning here skips DSDefault's battery and failure messages for these two origins.
            return "";
        }

        // user lock
        EPOSDevicesStates.PriorityLockLevelState level = deviceToUpdate.getPriorityLockLevel();

        if (level == EPOSDevicesStates.PriorityLockLevelState.COMFORT_LEVEL_1
                || level == EPOSDevicesStates.PriorityLockLevelState.USER_LEVEL_2) {
            return ConnexoonCompatabilityHelper.getCompatibleString(R.string.core_errors_js_protocolerrors_priority_lock__user);
        }

        return super.getAlertMessage(deviceToUpdate);
    }

    @Override
    public int getAlertIcon(Device deviceToUpdate) {
        // The default icon decides first; the lock checks run only when it is 0, so a non-zero
        // default icon is kept.
        int defaultIconId = super.getAlertIcon(deviceToUpdate);

        if (defaultIconId == 0) {

            EPOSDevicesStates.LockOrigin lockOrigin = deviceToUpdate.getLockOrigin();

            if (lockOrigin == EPOSDevicesStates.LockOrigin.LockOriginLocalUser
                    || lockOrigin == EPOSDevicesStates.LockOrigin.LockOriginMySelf) {

                // This -1 is distinct from the 0 the default gave, which the final super call
                // returns when no lock level matches.
                return -1;
            }

            // user lock
            EPOSDevicesStates.PriorityLockLevelState level = deviceToUpdate.getPriorityLockLevel();

            if (level == EPOSDevicesStates.PriorityLockLevelState.COMFORT_LEVEL_1
                    || level == EPOSDevicesStates.PriorityLockLevelState.USER_LEVEL_2) {

                return R.drawable.device_error;
            }
        }

        return super.getAlertIcon(deviceToUpdate);
    }
}
