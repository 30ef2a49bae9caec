/*
 * Supplies the default text and icon shown for a device that is locked or in error; the DS
 * subclasses override it per device type and fall back to it. getSteerAlertMessage picks a
 * localized string from the lock origin, the priority lock level and, for local locks, the lock
 * timer, and it returns an empty string when no case applies. getAlertMessage and getAlertIcon
 * check the micro-module low-battery state first, which takes precedence, and otherwise defer to
 * DeviceHelper.
 */
package com.lorvivik.connexoon.device.data;

import android.text.TextUtils;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlind;
import com.drarefen.epos.extension.device.DeviceMicroModuleExtKt;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.manager.LocalDeviceManager;

public class DSDefault implements CDeviceDataSource {

    public static final String LORVIVIK_PROTECT_TOKEN_ERROR = "AUTHENTICATION_ERROR";
    public static final String LORVIVIK_THERMOSTAT_TOKEN_ERROR = "AUTHENTICATION_ERROR";

    @Override
    public String getSteerAlertMessage(Device deviceToUpdate) {
        if (deviceToUpdate == null)
            return "";

        EPOSDevicesStates.LockOrigin lockOrigin = deviceToUpdate.getLockOrigin();
        int timer = deviceToUpdate.getLockTimer();
        EPOSDevicesStates.PriorityLockLevelState priorityLockLevel = deviceToUpdate.getPriorityLockLevel();

        String message = "";

        // error device
        switch (lockOrigin) {
            case LockOriginRain:
                message = Connexoon.CONTEXT
                        .getString(R.string.core_errors_js_protocolerrors_priority_lock__rain);
                break;

            case LockOriginLocalUser:
                // timer 7650 en confort niveau 1 : capteur vent défaillant
                if (timer == 7650
                        && priorityLockLevel == EPOSDevicesStates.PriorityLockLevelState.COMFORT_LEVEL_1
                        && !(deviceToUpdate instanceof PositionableExteriorVenetianBlind)) {
                    message = Connexoon.CONTEXT
                            .getString(R.string.tahoma_view_product_product_js_priorityoverride_winddeadsensor);
                }
                // dans les autres cas
                else {
                    message = Connexoon.CONTEXT
                            .getString(R.string.core_errors_js_protocolerrors_priority_lock__local_user);
                }
                break;

            case LockOriginUser:
                // Any one of the three conditions selects the local-mode text; the widget name is
                // read only when the level matches neither USER_LEVEL_2 nor COMFORT_LEVEL_1.
                if (priorityLockLevel == EPOSDevicesStates.PriorityLockLevelState.USER_LEVEL_2
                        || priorityLockLevel == EPOSDevicesStates.PriorityLockLevelState.COMFORT_LEVEL_1
                        || deviceToUpdate.getWidget().endsWith("Uno")) {
                    message = Connexoon.CONTEXT
                            .getString(R.string.tahoma_view_product_product_js_priorityoverride_localmode);
                } else {
                    message = Connexoon.CONTEXT
                            .getString(R.string.core_errors_js_protocolerrors_priority_lock__user);
                }
                break;

            case LockOriginWind:
                // USER_LEVEL_1 gives the wind lock text; every other level, including null, gives
                // the wind priority-override text.
                if (priorityLockLevel == EPOSDevicesStates.PriorityLockLevelState.USER_LEVEL_1) // wind
                {
                    message = Connexoon.CONTEXT
                            .getString(R.string.core_errors_js_protocolerrors_priority_lock__wind);
                } else {
                    message = Connexoon.CONTEXT
                            .getString(R.string.tahoma_view_product_product_js_priorityoverride_wind);
                }

                break;

            // Any other origin, such as LockOriginMySelf, produces no message.
            default:
                message = "";
        }

        return message;
    }


    @Override
    public boolean isCancelButtonClose() {
        return false;
    }

    @Override
    public String getAlertMessage(Device deviceToUpdate) {

        // The battery check runs first, so a micro-module with a dead battery shows that message
        // instead of any DeviceHelper failure text.
        if (isMicroModuleLowBatteryState(deviceToUpdate)) {
            return Connexoon.CONTEXT
                    .getResources()
                    .getString(R.string.core_errors_js_protocolerrors_micro_module_battery_dead);
        }

        return DeviceHelper.getFailureMessage(deviceToUpdate, true);
    }

    @Override
    public int getAlertIcon(Device deviceToUpdate) {

        // Same order as the message: battery first, then sensors get the Sensor overload of
        // getErrorIcon through the cast, and all other devices get the Device overload.
        if (isMicroModuleLowBatteryState(deviceToUpdate))
            return R.drawable.dead_battery;

        if (LocalDeviceManager.checkIfSensor(deviceToUpdate)) {
            return DeviceHelper.getErrorIcon((Sensor) deviceToUpdate);
        }

        return DeviceHelper.getErrorIcon(deviceToUpdate);

    }

    public String getAvailabilityErrorString(Device deviceToUpdate) {
        return DeviceHelper.getAvailabilityErrorString(deviceToUpdate);
    }

    public static boolean isMicroModuleLowBatteryState(Device deviceToUpdate) {
        if (deviceToUpdate == null)
            return false;

        String microModuleLowBatteryState = DeviceMicroModuleExtKt.getMicroModuleLowBatteryState(deviceToUpdate);

        // -1 is kept when the state is missing, so an absent state counts as no low battery; "2"
        // parses to 2 and returns true, "0" returns false, and a non-numeric value such as "low"
        // is caught and returns false.
        int microModuleLowBatteryStateInt = -1;
        try {
            if (!TextUtils.isEmpty(microModuleLowBatteryState))
                microModuleLowBatteryStateInt = Integer.parseInt(microModuleLowBatteryState);

            return microModuleLowBatteryStateInt > 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }
}
