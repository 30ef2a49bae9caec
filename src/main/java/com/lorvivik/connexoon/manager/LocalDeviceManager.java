/*
 * Filters and sorts the device list held by the shared DeviceManager so callers get the devices
 * they should show or pick. Each listing method first copies the source list, then keeps or drops
 * each device through instanceof checks on its class. Sensors are judged by their associated
 * devices: a link to the adjustable-setpoint heater class rejects them, and a link to the
 * heating-circuit class rejects every sensor except a temperature sensor whose controllable is not
 * the outside sensor. The getDevices overloads fill in defaults and end in the six-flag version,
 * which sorts its result. The only state is the lazily created singleton.
 */
package com.lorvivik.connexoon.manager;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.epos.device.overkiz.CyclicGarageDoor;
import com.drarefen.epos.device.overkiz.CyclicGeneric;
import com.drarefen.epos.device.overkiz.CyclicSlidingGarageOpener;
import com.drarefen.epos.device.overkiz.CyclicSlidingGateOpener;
import com.drarefen.epos.device.overkiz.CyclicSwingingGateOpener;
import com.drarefen.epos.device.overkiz.DeDietrichHeatingCircuit;
import com.drarefen.epos.device.overkiz.HueBridge;
import com.drarefen.epos.device.overkiz.GaltaLorSecurityCamera;
import com.drarefen.epos.device.overkiz.StatefulAlarmController;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.enums.DeviceType;
import com.drarefen.epos.manager.DeviceManager;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalDeviceManager {

    /**
     * Created on first call to getinstance with no locking. The only instance method is filter, so
     * the instance is needed just for that call.
     */
    public static LocalDeviceManager sInstance;

    public static LocalDeviceManager getinstance() {
        if (sInstance == null) {
            sInstance = new LocalDeviceManager();
        }

        return sInstance;
    }

    /**
     * Keeps bridge devices only when showHueDevices is set, keeps sensors that pass isValidSensor,
     * and keeps every other device. The result keeps the source order and is not sorted.
     */
    public static List<Device> getAllDevices(boolean showHueDevices) {
        List<Device> rawDevices = DeviceManager.getInstance().getDevices();
        // A missing source list gives null here, while getDevices returns an empty list in the
        // same case.
        if (rawDevices == null) {
            return null;
        }

        // The loop walks this copy, not the manager's own list, so later changes to the source
        // list do not reach it.
        List<Device> tmpRawDevices = new ArrayList<Device>(rawDevices.size());

        tmpRawDevices.addAll(rawDevices);

        List<Device> result = new ArrayList<Device>(rawDevices.size());

        for (Device device : tmpRawDevices) {
            if (device instanceof HueBridge) {
                if (showHueDevices) {
                    result.add(device);
                }
            } else if (device instanceof Sensor) {
                if (isValidSensor(device)) {
                    result.add(device);
                }
            } else {
                result.add(device);
            }
        }

        return result;
    }

    /**
     * Shows cyclic devices and cyclic generic devices, and does not limit the list to devices
     * suitable for a scheduled action group.
     */
    public static List<Device> getDevices(boolean state, boolean showDevicesWithDisconnectedState) {
        return getDevices(state, showDevicesWithDisconnectedState, true, true);
    }

    /**
     * Passes false for isForScheduledActionGroup, so no device is dropped for failing
     * isSuitableForScheduledActionGroup.
     */
    public static List<Device> getDevices(boolean state, boolean showDevicesWithDisconnectedState,
            boolean showCyclicDevicesForScheduledActionGroup, boolean showCyclicGenericDevices) {
        return getDevices(state, showDevicesWithDisconnectedState,
                showCyclicDevicesForScheduledActionGroup, showCyclicGenericDevices, false);
    }

    public static List<Device> getDevices(boolean state, boolean showDevicesWithDisconnectedState,
            boolean showCyclicDevicesForScheduledActionGroup,
            boolean showCyclicGenericDevices, boolean isForScheduledActionGroup) {
        // The isForScheduledActionGroup argument is passed on; this overload always shows
        // security cameras.
        return getDevices(state, showDevicesWithDisconnectedState,
                showCyclicDevicesForScheduledActionGroup, showCyclicGenericDevices,
                isForScheduledActionGroup, true);
    }

    /**
     * The state flag picks one of two loops. When state is false, hidden cameras and hidden
     * CyclicGeneric devices are skipped, sensors are never added, and bridges are dropped when
     * showDevicesWithDisconnectedState is false. The rest go through the cyclic and
     * scheduled-group checks. When state is true, only the camera check and those cyclic and
     * scheduled-group checks apply. In that case showDevicesWithDisconnectedState and
     * showCyclicGenericDevices have no effect, and sensors and bridges can be listed.
     */
    public static List<Device> getDevices(boolean state, boolean showDevicesWithDisconnectedState,
            boolean showCyclicDevicesForScheduledActionGroup, boolean showCyclicGenericDevices,
            boolean isForScheduledActionGroup, boolean showSecurityCameras) {
        List<Device> rawDevices = DeviceManager.getInstance().getDevices();

        if (rawDevices == null) {
            return new ArrayList<Device>();
        }

        List<Device> tmpRawDevices = new ArrayList<Device>(rawDevices.size());

        tmpRawDevices.addAll(rawDevices);

        List<Device> result = new ArrayList<Device>();

        if (!state) {
            for (Device device : tmpRawDevices) {
                if (!showSecurityCameras && device instanceof GaltaLorSecurityCamera) {
                    continue;
                }

                if (device instanceof CyclicGeneric && !showCyclicGenericDevices) {
                    continue;
                }

                // Only the GaltaLor camera and CyclicGeneric checks above run before this chain; the
                // first matching branch decides, so a sensor never reaches the cyclic checks.
                if (device instanceof Sensor) {
                    // sensors are never listed here
                    isValidSensor(device);
                } else if (!showDevicesWithDisconnectedState && device instanceof HueBridge) {
                } else if (!showCyclicDevicesForScheduledActionGroup) {
                    // This step uses DeviceHelper.isCyclicDevice.
                    // isSuitableForScheduledActionGroup uses this class's own isCyclicDevice, so a
                    // device kept here can still be dropped by that second check.
                    if (!DeviceHelper.isCyclicDevice(device)) {
                        if (isForScheduledActionGroup) {
                            if (isSuitableForScheduledActionGroup(device)) {
                                result.add(device);
                            }
                        } else {
                            result.add(device);
                        }
                    }
                } else {
                    // Cyclic devices are not removed at this point. Even so, when
                    // isForScheduledActionGroup is true, isSuitableForScheduledActionGroup still
                    // rejects the five cyclic classes and StatefulAlarmController.
                    if (isForScheduledActionGroup) {
                        if (isSuitableForScheduledActionGroup(device)) {
                            result.add(device);
                        }
                    } else {
                        result.add(device);
                    }
                }
            }
        } else {
            for (Device device : tmpRawDevices) {
                if (!showSecurityCameras && device instanceof GaltaLorSecurityCamera) {
                    continue;
                }

                if (!showCyclicDevicesForScheduledActionGroup) {
                    if (!DeviceHelper.isCyclicDevice(device)) {
                        if (isForScheduledActionGroup) {
                            if (isSuitableForScheduledActionGroup(device)) {
                                result.add(device);
                            }
                        } else {
                            result.add(device);
                        }
                    }
                } else {
                    if (isForScheduledActionGroup) {
                        if (isSuitableForScheduledActionGroup(device)) {
                            result.add(device);
                        }
                    } else {
                        result.add(device);
                    }
                }
            }
        }

        // The SortDeviceByLorvivik comparator fixes the final order; it is applied in both state
        // branches.
        Collections.sort(result, new SortUtils.SortDeviceByLorvivik());

        return result;
    }

    /**
     * A device counts as a sensor only when it is a Sensor instance and also reports
     * DeviceType.TYPE_SENSOR. A Sensor with any other type gives false.
     */
    public static boolean checkIfSensor(Device device) {
        if (device == null) {
            return false;
        }

        if (device instanceof Sensor && device.getDeviceType() == DeviceType.TYPE_SENSOR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for null, for any non-Sensor device, and for a sensor without an associated
     * list. The loop stops at the first associated device that decides the case. A sensor linked
     * to a heating circuit is rejected if it is not a TemperatureSensor. It is also rejected if it
     * is a TemperatureSensor whose controllable equals the outside-sensor name, ignoring case. Any
     * other temperature sensor linked to a heating circuit moves on to the next associated device.
     */
    public static boolean isValidSensor(Device device) {
        if (device != null && device instanceof Sensor) {
            List<Device> ad = device.getAssociatedDevice();
            if (ad == null) {
                return true;
            }
            for (Device associateDevice : ad) {
                if (associateDevice instanceof AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) {
                    return false;
                } else if (associateDevice instanceof DeDietrichHeatingCircuit) {
                    if (device instanceof TemperatureSensor) {
                        if (device.getControllable()
                                .equalsIgnoreCase(
                                        "ovp:OutsideTemperatureSensorOVPComponent")) {
                            // Outside temp sensor
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * A null or empty input returns the same reference. Any other input returns a new list holding
     * the devices that presentAfterFilter accepts, in their original order.
     */
    public List<Device> filter(List<Device> devices) {
        if (devices == null || devices.size() == 0) {
            return devices;
        }

        List<Device> result = new ArrayList<Device>(devices.size());

        for (Device device : devices) {
            if (presentAfterFilter(device)) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * Uses the same associated-device rules as isValidSensor, but returns false for null where
     * isValidSensor returns true.
     */
    public static boolean presentAfterFilter(Device device) {
        if (device == null) {
            return false;
        }

        if (device instanceof Sensor) {
            List<Device> ad = device.getAssociatedDevice();
            if (ad != null) {
                for (Device associateDevice : ad) {
                    if (associateDevice instanceof AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) {
                        return false;
                    } else if (associateDevice instanceof DeDietrichHeatingCircuit) {
                        if (device instanceof TemperatureSensor) {
                            if (device.getControllable()
                                    .equalsIgnoreCase(
                                            "ovp:OutsideTemperatureSensorOVPComponent")) {
                                // Outside temp sensor
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * The outside temperature sensor is rejected before its associated devices are read, so it
     * fails even with no associated list. Other sensors then follow the same heater and
     * heating-circuit rules as isValidSensor.
     */
    public static boolean isValidSensorToAdd(Sensor device) {
        if (device == null) {
            return false;
        }

        if (device instanceof TemperatureSensor) {
            if (device.getControllable()
                    .equalsIgnoreCase(
                            "ovp:OutsideTemperatureSensorOVPComponent")) {
                return false;
            }
        }

        List<Device> ad = device.getAssociatedDevice();
        if (ad != null) {
            for (Device associateDevice : ad) {
                if (associateDevice instanceof AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) {
                    return false;
                } else if (associateDevice instanceof DeDietrichHeatingCircuit) {
                    if (device instanceof TemperatureSensor) {
                        if (device.getControllable()
                                .equalsIgnoreCase(
                                        "ovp:OutsideTemperatureSensorOVPComponent")) {
                            // Outside temp sensor
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Checks only these five classes; any other device, including null, gives false.
     */
    public static boolean isCyclicDevice(Device device) {
        if (device == null) {
            return false;
        }

        return device instanceof CyclicGeneric || device instanceof CyclicGarageDoor
                || device instanceof CyclicSlidingGarageOpener
                || device instanceof CyclicSlidingGateOpener
                || device instanceof CyclicSwingingGateOpener;
    }

    /**
     * A device qualifies only if it is non-null, is not one of the five cyclic classes, and is not
     * a StatefulAlarmController.
     */
    public static boolean isSuitableForScheduledActionGroup(Device device) {
        boolean result = false;
        if (device != null
                && !isCyclicDevice(device)
                && !(device instanceof StatefulAlarmController)) {
            result = true;
        }
        return result;
    }
}
