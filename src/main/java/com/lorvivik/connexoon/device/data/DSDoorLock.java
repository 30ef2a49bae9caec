/*
 * Adapts the default alerts for door locks. A lock that reports both unlocked and open gets a
 * door-opened steer message, and devices on the OPENDOORS protocol get battery-based alert texts
 * and icons. Anything not matched falls back to DSDefault.
 */
package com.lorvivik.connexoon.device.data;

import android.text.TextUtils;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.LockUnlockDoorLockWithUnknownPosition;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper;
import com.lorvivik.connexoon.R;

public class DSDoorLock extends DSDefault {

    @Override
    public String getSteerAlertMessage(Device deviceToUpdate) {

        if (!(deviceToUpdate instanceof LockUnlockDoorLockWithUnknownPosition))
            return super.getSteerAlertMessage(deviceToUpdate);

        LockUnlockDoorLockWithUnknownPosition item = (LockUnlockDoorLockWithUnknownPosition) deviceToUpdate;
        EPOSDevicesStates.LockStates lockStates = item.getCurrentLockState();
        EPOSDevicesStates.OpenCloseStates openCloseStates = item.getCurrentOpenCloseState();

        // Both states must hold: an unlocked but closed door, or an open but locked one, gets the
        // default lock-origin message.
        if (lockStates == EPOSDevicesStates.LockStates.UNLOCKED
                && openCloseStates == EPOSDevicesStates.OpenCloseStates.OPEN) {
            return ConnexoonCompatabilityHelper.getCompatibleString(R.string.door_is_opened);
        }

        return super.getSteerAlertMessage(deviceToUpdate);
    }

    @Override
    public String getAlertMessage(Device deviceToUpdate) {
        // The device must be non-null, since its URL is read first; an unavailable device is
        // reported as dead before the battery state is even read.
        if (Protocol.isProtocol(deviceToUpdate.getDeviceUrl(), Protocol.OPENDOORS)) {
            if (isDead(deviceToUpdate)) {
                return ConnexoonCompatabilityHelper.getCompatibleString(R.string.core_errors_js_protocolerrors_dead_device_on_battery);
            } else if (isBatteryLow(deviceToUpdate)) {
                return ConnexoonCompatabilityHelper.getCompatibleString(R.string.core_errors_js_protocolerrors_siren_low_battery);
            }
        }

        return super.getAlertMessage(deviceToUpdate);
    }

    @Override
    public int getAlertIcon(Device deviceToUpdate) {
        // Mirrors getAlertMessage: dead_battery for an unavailable device, low_battery for a low
        // state, otherwise the default icon.
        if (Protocol.isProtocol(deviceToUpdate.getDeviceUrl(), Protocol.OPENDOORS)) {
            if (isDead(deviceToUpdate)) {
                return R.drawable.dead_battery;
            } else if (isBatteryLow(deviceToUpdate)) {
                return R.drawable.low_battery;
            }
        }

        return super.getAlertIcon(deviceToUpdate);
    }

    /**
     * Un appareil indisponible est considéré comme sans batterie.
     */
    private boolean isDead(Device deviceToUpdate) {

        return !deviceToUpdate.isAvailable();
    }

    private boolean isBatteryLow(Device deviceToUpdate) {

        String batteryState = deviceToUpdate.getValueForDeviceStateName("core:BatteryState");

        // Matches case-insensitively: VeryLow or LOWBATTERY count as low, while normal, an empty
        // value or a missing one do not.
        return !TextUtils.isEmpty(batteryState) && (batteryState.equalsIgnoreCase("lowBattery")
                || batteryState.equalsIgnoreCase("low") || batteryState.equalsIgnoreCase("verylow"));

    }

}
