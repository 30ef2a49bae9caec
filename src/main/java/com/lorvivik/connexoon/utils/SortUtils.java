/*
 * Comparator classes meant to be passed to sort calls over lists of devices, calendar days,
 * state-history values, actions, scenarios, smart-automation items and push-subscribed devices.
 * Each compares on a single getter: labels, names and URLs as strings, and times or values as
 * numbers, all in ascending order. The action comparator resolves devices through the
 * DeviceManager singleton, so its result depends on what that manager holds at sort time.
 */
package com.lorvivik.connexoon.utils;

import android.text.TextUtils;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.CalendarDay;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.drarefen.epos.models.PushSubscribedDevice;
import com.lorvivik.connexoon.models.SmartAutomationItem;

import java.util.Comparator;

public class SortUtils {

    /**
     * Case-insensitive, so "lamp" and "Lamp" compare equal, and a stable sort such as
     * Collections.sort keeps their input order.
     */
    public static class SortDeviceByLabel implements Comparator<Device> {
        @Override
        public int compare(Device device, Device device2) {
            return device.getLabel().compareToIgnoreCase(device2.getLabel());
        }
    }

    public static class SortDayByLabel implements Comparator<CalendarDay> {
        @Override
        public int compare(CalendarDay calendarDay, CalendarDay T1) {
            return calendarDay.getLabel().compareToIgnoreCase(T1.getLabel());
        }
    }

    /**
     * Float.compare gives ascending order, places NaN after every other value and -0.0 before 0.0.
     */
    public static class SortByDeviceStateHistoryValue implements Comparator<DeviceStateHistoryValue> {
        @Override
        public int compare(DeviceStateHistoryValue deviceStateHistoryValue, DeviceStateHistoryValue T1) {
            return Float.compare(deviceStateHistoryValue.getValue(), T1.getValue());
        }
    }

    /**
     * Ascending by getWhen: smaller values come first.
     */
    public static class SortByDeviceStateHistoryValueByDate implements Comparator<DeviceStateHistoryValue> {
        @Override
        public int compare(DeviceStateHistoryValue deviceStateHistoryValue, DeviceStateHistoryValue T1) {
            return Long.compare(deviceStateHistoryValue.getWhen(), T1.getWhen());
        }
    }

    /**
     * Parses both string values as floats and compares them numerically, so "10" sorts after
     * "9.5", unlike plain string order. If either string is empty or null, the pair counts as
     * equal (0). Non-numeric text makes parseFloat throw NumberFormatException.
     */
    public static class SortByDeviceStateHistoryValueStringValueByDate implements Comparator<DeviceStateHistoryValue> {
        @Override
        public int compare(DeviceStateHistoryValue deviceStateHistoryValue, DeviceStateHistoryValue T1) {
            int res = 0;
            if (!TextUtils.isEmpty(deviceStateHistoryValue.getStringValue()) && !TextUtils.isEmpty(T1.getStringValue())) {
                res =  Float.compare(Float.parseFloat(deviceStateHistoryValue.getStringValue()), Float.parseFloat(T1.getStringValue()));
            }

            return res;
        }
    }

    /**
     * Delegates to Device.compareTo when both are non-null; if either is null, it returns 1, so
     * the first argument is ordered after the second.
     */
    public static class SortDeviceByLorvivik implements Comparator<Device> {
        @Override
        public int compare(Device device, Device device2) {
            int ret = 1;
            if (device != null && device2 != null) {
                return device.compareTo(device2);
            }

            return ret;
        }
    }

    /**
     * Looks up each action's device by URL and compares the devices with Device.compareTo.
     */
    public static class SortActionByLorvivik implements Comparator<Action> {
        @Override
        public int compare(Action action, Action t1) {
            Device d1 = DeviceManager.getInstance().getDeviceByUrl(action.getDeviceUrl());
            Device d2 = DeviceManager.getInstance().getDeviceByUrl(t1.getDeviceUrl());
            return d1.compareTo(d2);
        }
    }

    /**
     * Case-sensitive String.compareTo, so uppercase sorts before lowercase: "Zone" comes before
     * "attic".
     */
    public static class SortDeviceByLorvivikName implements Comparator<Device> {
        @Override
        public int compare(Device device, Device device2) {
            return device.getLabel().compareTo(device2.getLabel());
        }
    }

    public static class SortDeviceByWidget implements Comparator<Device> {
        @Override
        public int compare(Device device, Device device2) {
            return device.getWidget().compareToIgnoreCase(device2.getWidget());
        }
    }

    public static class SortScenarioByLabel implements Comparator<ActionGroup> {
        @Override
        public int compare(ActionGroup actionGroup, ActionGroup t1) {
            return actionGroup.getActionGroupName().compareToIgnoreCase(t1.getActionGroupName());
        }
    }

    /**
     * Oldest creation time first, using Long.compare.
     */
    public static class SortScenarioByCreationTime implements Comparator<ActionGroup> {
        @Override
        public int compare(ActionGroup actionGroup, ActionGroup t1) {
            return Long.compare(actionGroup.getCreationTime(), t1.getCreationTime());
        }
    }

    public static class SortSmartAutomationByDeviceUrl implements Comparator<SmartAutomationItem> {
        @Override
        public int compare(SmartAutomationItem smartAutomationItem, SmartAutomationItem t1) {
            return smartAutomationItem.getDeviceUrl().compareToIgnoreCase(t1.getDeviceUrl());
        }
    }

    /**
     * Ascending by creation time, compared as floats.
     */
    public static class SortByPushNotificationDeviceByCreationTime implements Comparator<PushSubscribedDevice> {
        @Override
        public int compare(PushSubscribedDevice pushSubscribedDevice, PushSubscribedDevice t1) {
            return Float.compare(pushSubscribedDevice.getCreatedTime(), t1.getCreatedTime());
        }
    }
}
