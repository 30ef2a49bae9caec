/*
 * Static helpers that turn device model state into text, icons and click handling for the device
 * UI. Labels join the device label, an optional suffix and the hub user name from the
 * ConfigManager singleton, and timer helpers read the duration from an action's timer command.
 * getFailureMessage and getFailureTag build error text by reading availability, battery state,
 * lock origin and failure type and turning the result into a string resource name.
 * setDeviceStateFailure and the handle*Failure methods show an alert icon on an ImageView, store
 * the alert message as the view's tag and attach the shared mFailureListener, which shows that tag
 * in a QuickAction popup. Strings and resource lookups go through the static Connexoon.CONTEXT.
 */
package com.lorvivik.connexoon.device.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.EPOSDevicesStates.BatteryState;
import com.drarefen.epos.device.EPOSDevicesStates.LockOrigin;
import com.drarefen.epos.device.EPOSDevicesStates.PowerSourceType;
import com.drarefen.epos.device.EPOSDevicesStates.PriorityLockLevelState;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.CumulativeElectricPowerConsumptionSensor;
import com.drarefen.epos.device.overkiz.CumulativeGasConsumptionSensor;
import com.drarefen.epos.device.overkiz.CumulativeThermalEnergyConsumptionSensor;
import com.drarefen.epos.device.overkiz.CumulativeWaterConsumptionSensor;
import com.drarefen.epos.device.overkiz.CyclicGarageDoor;
import com.drarefen.epos.device.overkiz.CyclicGeneric;
import com.drarefen.epos.device.overkiz.CyclicSlidingGarageOpener;
import com.drarefen.epos.device.overkiz.DimmerColorTemperatureLight;
import com.drarefen.epos.device.overkiz.DimmerHueSatOrCTLight;
import com.drarefen.epos.device.overkiz.DimmerHueSaturationLight;
import com.drarefen.epos.device.overkiz.DimmerLight;
import com.drarefen.epos.device.overkiz.GasDHWConsumptionSensor;
import com.drarefen.epos.device.overkiz.GasHeaterConsumptionSensor;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.enums.DeviceStatusColor;
import com.drarefen.epos.enums.DeviceType;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CCyclicSlidingGateOpener;
import com.lorvivik.connexoon.alldevices.CCyclicSwingingGateOpener;
import com.lorvivik.connexoon.alldevices.CDimmerColorTemperatureLight;
import com.lorvivik.connexoon.alldevices.CDimmerHueSatOrCTLight;
import com.lorvivik.connexoon.alldevices.CDimmerHueSaturationLight;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.devices.popup.DevicePopupHelper;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.drarefen.model.TouchLinearLayout;
import com.lorvivik.drarefen.quickaction.QuickAction;

import java.util.List;

/**
 * Helper class for dealing with devices
 *
 */
@SuppressWarnings({"unused"})
public class DeviceHelper {

    // Prefix that getFailureMessage joins to a lowercased error tag to form a string resource name
    // at runtime; for example, the tag "actuatornoanswer" becomes
    // "core_errors_js_protocolerrors_actuatornoanswer", the same name as
    // R.string.core_errors_js_protocolerrors_actuatornoanswer used elsewhere.
    private static final String ERROR_RESOURCE = "core_errors_js_protocolerrors_";

    /**
     * Generate a device label with hub user
     *
     * @param device      device whose label is used
     * @param suffix      suffix appended to the label if not null
     * @return label for display
     */
    public static String getLabelForDeviceView(Device device, String suffix) {
        // Passes the current hub user name to the String overload; if ConfigManager returns null,
        // no user part is appended.
        return getLabelForDeviceView(device, suffix, ConfigManager.getInstance().getUserName());
    }

    /**
     * Generate a device label with hub user
     *
     * @param device       device whose label is used
     * @param suffix       suffix appended to the label if not null
     * @param withUserName append the hub user's name or not
     * @return label for display
     */
    public static String getLabelForDeviceView(Device device, String suffix, boolean withUserName) {
        // Both branches end in the String overload; passing null as the user name is what leaves
        // the user part out.
        if (withUserName) {
            return getLabelForDeviceView(device, suffix, ConfigManager.getInstance().getUserName());
        } else {
            return getLabelForDeviceView(device, suffix, null);
        }
    }

    /**
     * Generate a device label with hub user
     *
     * @param device      device whose label is used
     * @param suffix      suffix appended to the label if not null
     * @param username    hub user
     * @return label for display
     */
    public static String getLabelForDeviceView(Device device, String suffix, String username) {
        // The suffix and then the user name are each appended after a " - " separator, in that
        // order; for example, label "Kitchen", suffix "Open" and user "admin" give "Kitchen - Open
        // - admin".
        String label = device.getLabel();

        if (suffix != null) {
            label += " - " + suffix;
        }

        if (username != null) {
            label += " - " + username;
        }
        return label;
    }

    /**
     * Generate timer description
     *
     * @param timerInSeconds timer in seconds
     * @return timer description
     */
    public static String getLabelForTimer(int timerInSeconds) {
        // Zero means there is no timer, so null is returned and callers show no timer text.
        if (timerInSeconds == 0) return null;

        // The template is expected to hold a "${time}" placeholder, which is replaced below; the
        // other two resources are the plural and singular minute units.
        String time = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_timer_command);
        String minutesUnit = Connexoon.CONTEXT.getResources().getString(R.string.vendor_hitachi_dhw_dhw_js_mode_minutes);
        String minuteUnit = Connexoon.CONTEXT.getResources().getString(R.string.tahoma_common_js_timepicker_minute);

        // Integer division truncates to whole minutes, so 150 s gives 2 and 59 s gives 0.
        timerInSeconds = timerInSeconds / 60;

        // The singular unit is used for any value up to 1, so 59 s reads as 0 with the singular
        // unit and 120 s as 2 with the plural unit.
        time = time.replace("${time}", timerInSeconds + " " + (timerInSeconds <= 1 ? minuteUnit : minutesUnit));

        return time;
    }

    /**
     * Generate timer description
     *
     * @param action Action
     * @return timer description
     */
    public static String getLabelForTimer(Action action) {
        // Only the first command named onWithTimer (case-insensitive) counts, and its first
        // parameter holds the duration in seconds.
        List<Command> commands = action.getCommands();
        if (commands == null) return null;

        for (Command command : commands) {
            List<CommandParameter> parameters = command.getParameters();
            if ("onWithTimer".equalsIgnoreCase(command.getCommandName())) {

                // A missing parameter list, an empty list or a null first parameter gives 0, which
                // the int overload turns into null; a value that is not an integer makes
                // Integer.parseInt throw NumberFormatException, and nothing here catches it.
                int timerInSeconds = (parameters != null && parameters.size() > 0 && parameters.get(0) != null) ? Integer.parseInt(parameters.get(0).getValue()) : 0;
                return getLabelForTimer(timerInSeconds);
            }
        }
        // Returns null when no onWithTimer command is present.
        return null;
    }

    /**
     * Get action timer
     *
     * @param action Action
     * @return timer
     */
    public static int getTimerFromAction(Action action) {
        // Unlike getLabelForTimer, returns the raw seconds and also recognises myWithTimer and
        // setIntensityWithTimer; the first matching command in list order decides the result.
        List<Command> commands = action.getCommands();
        if (commands == null) return 0;

        for (Command command : commands) {
            List<CommandParameter> parameters = command.getParameters();
            // These two commands keep the duration in their first parameter.
            if ("onWithTimer".equalsIgnoreCase(command.getCommandName()) || "myWithTimer".equalsIgnoreCase(command.getCommandName())) {

                int timer = (parameters != null && parameters.size() > 0 && parameters.get(0) != null) ? Integer.parseInt(parameters.get(0).getValue()) : 0;
                return timer;
            } else if ("setIntensityWithTimer".equalsIgnoreCase(command.getCommandName())) {
                int timer = (parameters != null && parameters.size() > 1 && parameters.get(1) != null) ? Integer.parseInt(parameters.get(1).getValue()) : 0;
                return timer;
            }
        }

        // Zero is also returned when no timer command exists, so callers cannot tell that case
        // apart from a zero-length timer.
        return 0;
    }

    /**
     * Set notification of Touch action
     *
     * @param layout layout to be set
     */
    public static void setTouchNotify(TouchLinearLayout layout) {
        if (layout != null) {
            layout.notifyClick();
        }
    }

    /**
     * Get zone from list
     * @param zoneA has zone A or not
     * @param zoneB has zone B or not
     * @param zoneC has zone C or not
     * @return zone
     */
    public static String getAlarmListZone(boolean zoneA, boolean zoneB, boolean zoneC) {
        // Builds a comma-separated list in the fixed order A, B, C, adding a comma only when
        // something comes before it; (false, true, true) gives "B,C" and all false gives "".
        String zone = "";
        if (zoneA) {
            zone += "A";
        }

        if (zoneB) {
            if (!TextUtils.isEmpty(zone)) {
                zone += ",";
            }

            zone += "B";
        }

        if (zoneC) {
            if (!TextUtils.isEmpty(zone)) {
                zone += ",";
            }

            zone += "C";
        }

        return zone;
    }

    // Shows a Hue lamp icon for Hue-protocol dimmer lights and hides the image for everything
    // else, including a null device. The first branch excludes DimmerColorTemperatureLight so that
    // such devices reach the second branch. Each branch casts to the matching C-prefixed class to
    // read the lamp type, so the runtime object must be that class, or the cast throws
    // ClassCastException. A plain DimmerLight has no lamp type and gets the UNKNOWN icon. The
    // image must not be null.
    public static void handleHueExceptions(Device device, ImageView image) {

        if (device != null && device.isProtocol(Protocol.HUE)) {

            if (device instanceof DimmerHueSatOrCTLight && !(device instanceof DimmerColorTemperatureLight)) {

                Bitmap bitmap = DeviceImageHelper.getImageForHueType(((CDimmerHueSatOrCTLight) device).getLampType(), false);
                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);

            } else if (device instanceof DimmerColorTemperatureLight) {

                Bitmap bitmap = DeviceImageHelper.getImageForHueType(((CDimmerColorTemperatureLight) device).getLampType(), false);
                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);

            } else if (device instanceof DimmerHueSaturationLight) {

                Bitmap bitmap = DeviceImageHelper.getImageForHueType(((CDimmerHueSaturationLight) device).getLampType(), false);
                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);

            } else if (device instanceof DimmerLight && device.isProtocol(Protocol.HUE)) {

                Bitmap bitmap = DeviceImageHelper.getImageForHueType(EPOSDevicesStates.HueLampType.UNKNOWN, false);
                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);

            } else {
                image.setVisibility(View.GONE);
            }

        } else {
            image.setVisibility(View.GONE);
        }
    }

    // Checks the library cyclic types and the app's own C-prefixed gate opener types; null gives
    // false.
    public static boolean isCyclicDevice(Device device) {
        if (device == null) {
            return false;
        }

        return (device instanceof CyclicGeneric) || (device instanceof CyclicGarageDoor)
                || (device instanceof CyclicSlidingGarageOpener) || (device instanceof CCyclicSlidingGateOpener)
                || (device instanceof CCyclicSwingingGateOpener);
    }

    // Scans every device known to the DeviceManager singleton and counts the devices that are
    // executing, and separately those executing devices that match the exception list. Returns
    // true only when the two counts differ, meaning at least one executing device is not an
    // exception. For example, 3 executing with 2 exceptions gives true, and 2 executing with 2
    // exceptions gives false.
    public static boolean isActiveExecution() {
        boolean isActiveExecution = false;

        int countExecution = 0;
        int countworkingException = 0;

        for (Device device : DeviceManager.getInstance().getDevices()) {
            if (device.isExecuting()) {
                String realUi = device.getWidget();
                String uiClassName = device.getUiClassName();

                countExecution++;
                // Exceptions match the widget name or the UI class name case-insensitively; 4T
                // devices and devices that LocalDeviceManager treats as cyclic also count.
                if (realUi.equalsIgnoreCase("DoorLock") || realUi.equalsIgnoreCase("DimplexVentilationInletOutlet")
                        || realUi.equalsIgnoreCase("StatefulOnOffLight") || realUi.equalsIgnoreCase("DimmerExteriorHeating")
                        || realUi.equalsIgnoreCase("DiscreteExteriorHeating") || uiClassName.equalsIgnoreCase("DoorLock")
                        || uiClassName.equalsIgnoreCase("Light") || uiClassName.equalsIgnoreCase("OnOff")
                        || uiClassName.equalsIgnoreCase("Alarm") || uiClassName.equalsIgnoreCase("HitachiHeatingSystem")
                        || uiClassName.equalsIgnoreCase("HeatingSystem") || device.is4TDevice()
                        || LocalDeviceManager.isCyclicDevice(device)) {
                    countworkingException++;
                }
            }
        }

        if (countExecution != countworkingException) {
            isActiveExecution = true;
        }
        return isActiveExecution;
    }

    // A plain type test; because instanceof is false for null, a null device gives false.
    public static boolean isAllValueDevice(Device device) {
        return (device instanceof LuminanceSensor || device instanceof TemperatureSensor
                || device instanceof CumulativeElectricPowerConsumptionSensor);
    }

    // A device must be both a Sensor instance and report TYPE_SENSOR to count as a sensor.
    public static boolean checkIfSensor(Device device) {
        return device != null && device instanceof Sensor && device.getDeviceType() == DeviceType.TYPE_SENSOR;
    }

    // Returns null when the device is available and its status state is not unavailable; otherwise
    // returns the dead-sensor text for sensors or the no-answer text for actuators. The device
    // must not be null.
    public static String getAvailabilityErrorString(Device d) {
        if (d.isAvailable() && !d.isStatusStateUnAvailable()) {
            return null;
        }

        if (DeviceHelper.checkIfSensor(d)) {
            return ConnexoonCompatabilityHelper.getCompatibleString(R.string.core_errors_js_protocolerrors_dead_sensor);
        } else {
            return ConnexoonCompatabilityHelper.getCompatibleString(R.string.core_errors_js_protocolerrors_actuatornoanswer);
        }
    }

    // Works out an error tag first and resolves it to text at the end; when there is no tag, the
    // text comes from the lock origin through getFailureTag. A null device gives "" and the result
    // is never null.
    public static String getFailureMessage(Device device, boolean onlyLockNotAvailable) {
        if (device == null) {
            return "";
        }

        String errorTag = null;
        String errorString = "";

        if (DeviceHelper.checkIfSensor(device)) {
            Sensor sensor = (Sensor) device;
            // An unavailable sensor returns the dead-sensor text at once, skipping the tag lookup.
            if (!sensor.isAvailable()) {
                return ConnexoonCompatabilityHelper.getCompatibleString(R.string.core_errors_js_protocolerrors_dead_sensor);
            }
            BatteryState state = sensor.getCurrentBatteryState();

            // With a healthy, full or unknown battery, a red status colour gives "dead_sensor",
            // with "_on_battery" added for battery-powered sensors. In the other branch only LOW
            // on a battery-powered sensor sets a tag, so a DEAD battery falls through to
            // getFailureTag.
            if (state.equals(BatteryState.NO_DEFECT) || state.equals(BatteryState.FULL) || state.equals(BatteryState.UNKNOWN)) {
                if (device.getCurrentDeviceStatusColor() == DeviceStatusColor.ColorRed) {
                    errorTag = "dead_sensor";
                    if (sensor.getPowerSourceType() == PowerSourceType.BATTERY) {
                        errorTag += "_on_battery";
                    }
                }
            } else if (sensor.getPowerSourceType() == PowerSourceType.BATTERY) {
                if (state == BatteryState.LOW) {
                    errorTag = "sensor_low_battery";
                }
            }
        } else {
            // For actuators, unavailability takes priority over any lock origin.
            if (!device.isAvailable() || device.isStatusStateUnAvailable()) {
                errorTag = "actuatornoanswer";
            } else {
                /* Check lock origin */
                LockOrigin lockOrigin = device.getLockOrigin();

                // Lock origins not listed leave the tag null. LockOriginLocalUser maps to
                // "lock__dead_sensor", and if that resource name does not exist the lookup below
                // falls back to the gateway technical error text.
                switch (lockOrigin) {
                    case LockOriginUser:
                        errorTag = "priority_lock__user";
                        break;
                    case LockOriginWind:
                        errorTag = "priority_lock__wind";
                        break;
                    case LockOriginRain:
                        errorTag = "priority_lock__rain";
                        break;
                    case LockOriginLocalUser:
                        errorTag = "lock__dead_sensor";
                        break;
                }
            }

            // The device failure type is used only when it is non-empty and not "NO_FAILURE"; it
            // becomes a resource name after lowercasing, so "X_Y" is looked up as
            // "core_errors_js_protocolerrors_x_y".
            if (errorTag == null) {
                String failureType = device.getFailureType();
                if (!TextUtils.isEmpty(failureType) && !"NO_FAILURE".equalsIgnoreCase(failureType)) {
                    errorTag = failureType;
                }
            }
        }

        if (errorTag == null) {
            // getFailureTag returns null for lock origins it does not handle; the null check below
            // turns that into "".
            errorString = getFailureTag(device);
        } else {
            // getIdentifier returns 0 when no resource has that name, which sends unknown tags to
            // the generic technical error text.
            int id = Connexoon.CONTEXT
                    .getResources()
                    .getIdentifier(ERROR_RESOURCE + errorTag.toLowerCase(), "string", Connexoon.CONTEXT.getPackageName());
            if (id > 0) {
                errorString = ConnexoonCompatabilityHelper.getCompatibleString(id);
            } else {
                errorString = ConnexoonCompatabilityHelper.getCompatibleString(R.string.core_errors_js_protocolerrors_gateway_technical_error);
            }
        }

        if (errorString != null) {
            return errorString;
        }

        return "";
    }

    // Maps the lock origin straight to localized text and returns null for origins it does not
    // list.
    private static String getFailureTag(Device device) {
        LockOrigin lockOrigin = device.getLockOrigin();

        String lockString = null;
        switch (lockOrigin) {
            case LockOriginUser:
                lockString = ConnexoonCompatabilityHelper.getCompatibleString(R.string.core_errors_js_protocolerrors_priority_lock__user);
                break;
            case LockOriginWind:
                lockString = ConnexoonCompatabilityHelper.getCompatibleString(R.string.core_errors_js_protocolerrors_priority_lock__wind);
                break;
            case LockOriginRain:
                lockString = ConnexoonCompatabilityHelper.getCompatibleString(R.string.core_errors_js_protocolerrors_priority_lock__rain);
                break;
            case LockOriginLocalUser:
                // A local-user lock shows the local-user text only for garages or gates at
                // COMFORT_LEVEL_1; every other device gets the dead-sensor lock text.
                if (DevicePopupHelper.isGarageOrGate(device) && device.getPriorityLockLevel() == PriorityLockLevelState.COMFORT_LEVEL_1) {
                    lockString = ConnexoonCompatabilityHelper
                            .getCompatibleString(R.string.core_errors_js_protocolerrors_priority_lock__local_user);
                } else {
                    lockString = ConnexoonCompatabilityHelper
                            .getCompatibleString(R.string.core_errors_js_protocolerrors_priority_lock__dead_sensor);
                }
                break;
        }

        return lockString;
    }

    // The device must be a CDevice, since it is cast without a check, and the alert message is
    // read before anything else. An availability error returns the generic error icon at once.
    // Otherwise a wind lock origin or a wind-lock alert message gives the wind icon, and a
    // "siren_low_battery" message, checked last, overrides both. Java picks this overload or the
    // Sensor one by the argument's static type, so a Sensor held in a Device variable comes here.
    public static int getErrorIcon(Device d) {
        final CDeviceDataSource cell = ((CDevice) d).getDeviceDataSource();
        final String message = cell.getAlertMessage(d);

        if (!TextUtils.isEmpty(getAvailabilityErrorString(d))) {
            return R.drawable.device_error;
        }

        LockOrigin lockOrigin = d.getLockOrigin();

        int icon = R.drawable.device_error;

        switch (lockOrigin) {
            case LockOriginWind:
                icon = R.drawable.device_wind;
                break;
            default:
                if ("PRIORITY_LOCK__WIND".equalsIgnoreCase(message) || "PRIORITY_LOCK__WIND_FORCING_AVAILABLE".equalsIgnoreCase(message)) {
                    icon = R.drawable.device_wind;
                }
        }

        if (message.equals("siren_low_battery")) {
            icon = R.drawable.low_battery;
        }

        return icon;
    }

    public static int getErrorIcon(Sensor d) {
        // For an unavailable sensor, the dead-battery icon appears only when it is battery-powered
        // and its battery is DEAD; every other unavailable case gets the generic error icon.
        if (!d.isAvailable()) {
            if (d.getPowerSourceType() == PowerSourceType.BATTERY) {
                if (d.getCurrentBatteryState() == BatteryState.DEAD) {
                    return R.drawable.dead_battery;
                }

                return R.drawable.device_error;
            } else {
                return R.drawable.device_error;
            }
        }

        // For an available sensor, DEAD gives the dead-battery icon only on battery power and LOW
        // gives the low-battery icon; other states keep the generic error icon.
        BatteryState batteryState = d.getCurrentBatteryState();
        int icon = R.drawable.device_error;

        switch (batteryState) {
            case DEAD:
                // only battery powered sensors
                if (d.getPowerSourceType() == PowerSourceType.BATTERY) {
                    icon = R.drawable.dead_battery;
                }
                break;
            case MAINTENANCE_REQUIRED:
                icon = R.drawable.device_error;
                break;
            case LOW:
                icon = R.drawable.low_battery;
                break;
        }

        return icon;
    }

    // One listener is shared by all failure icons. It shows the message that handleDeviceFailure
    // or handleSensorFailure stored as the view's tag in a QuickAction popup anchored on the view,
    // and it does nothing when the tag is null or not a String.
    private static final View.OnClickListener mFailureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();

            if (tag != null && tag instanceof String) {
                QuickAction quickAction = new QuickAction(Connexoon.CONTEXT);
                quickAction.animateTrack(false);
                quickAction.setAnimStyle(3);
                quickAction.addFailure((String) tag);
                quickAction.show(view);
            }
        }
    };

    public static void setDeviceStateFailure(Device device, ImageView stateImage) {

        // Clearing the tag makes the shared listener do nothing on a later click, even if it is
        // still attached to this view.
        if (!(device instanceof CDevice)) {
            stateImage.setVisibility(View.GONE);
            stateImage.setTag(null);
            return;
        }

        CDeviceDataSource cell = ((CDevice) device).getDeviceDataSource();
        String message = cell.getAlertMessage(device);

        if (TextUtils.isEmpty(message)) {
            stateImage.setVisibility(View.GONE);
            stateImage.setTag(null);
        } else {
            stateImage.setVisibility(View.VISIBLE);
            // -1 means no alert icon, so the current image stays while the view is made visible.
            int id = cell.getAlertIcon(device);

            if (id != -1) {
                stateImage.setImageResource(id);
            }

            // Adds the listener and the message tag through the sensor or device path.
            handleFailure(device, stateImage, mFailureListener);
        }
    }

    /**
     * Management of actual or sensor devices
     *
     * @param device     Device
     * @param stateImage ImageView
     * @param listener   OnClickListener
     */
    private static void handleFailure(Device device, ImageView stateImage, View.OnClickListener listener) {
        // Uses LocalDeviceManager.checkIfSensor rather than this class's checkIfSensor to choose
        // the path.
        if (LocalDeviceManager.checkIfSensor(device))
            handleSensorFailure(device, stateImage, listener);
        else
            handleDeviceFailure(device, stateImage, listener);
    }

    /**
     * Generate failure for device
     *
     * @param device     Device
     * @param stateImage state image
     * @param listener   listener
     */
    public static void handleDeviceFailure(Device device, ImageView stateImage, View.OnClickListener listener) {
        // A device that is not a CDevice is logged and the view is left as it is.
        if (!(device instanceof CDevice)) {
            Log.e("DeviceHelper", device.getLabel() + " not a TDevice");
            return;
        }

        final CDeviceDataSource cell = ((CDevice) device).getDeviceDataSource();
        final String message = cell.getAlertMessage(device);

        // Only the listener and the tag are set here; visibility and the image are left to the
        // caller, as in setDeviceStateFailure.
        if (!TextUtils.isEmpty(message) && cell.getAlertIcon(device) != -1) {
            stateImage.setOnClickListener(listener);
            stateImage.setTag(message);
        }
    }

    /**
     * Generate failure for sensor
     *
     * @param sensor     sensor type Device
     * @param stateImage state image
     * @param listener   listener
     */
    public static void handleSensorFailure(Device sensor, ImageView stateImage, View.OnClickListener listener) {
        // Null arguments are ignored, but the sensor must be a CDevice because the cast below is
        // unchecked.
        if (sensor == null || stateImage == null) {
            return;
        }

        final CDeviceDataSource cell = ((CDevice) sensor).getDeviceDataSource();
        final String message = cell.getAlertMessage(sensor);

        // Unlike handleDeviceFailure, this path sets visibility, the tag, the image and the
        // listener itself.
        if (!TextUtils.isEmpty(message) && cell.getAlertIcon(sensor) != -1) {
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setTag(message);
            stateImage.setImageResource(cell.getAlertIcon(sensor));
            stateImage.setOnClickListener(listener);
        } else {
            // Only visibility changes here; any tag and listener set earlier stay on the view.
            stateImage.setVisibility(View.GONE);
        }
    }

    // Returns true only for the listed consumption, luminance and temperature sensor types; null
    // gives false.
    public static boolean checkIfTypeGraph(Device device) {
        return (device instanceof LuminanceSensor) || (device instanceof TemperatureSensor) || (device instanceof CumulativeElectricPowerConsumptionSensor)
                || (device instanceof CumulativeGasConsumptionSensor) || (device instanceof CumulativeThermalEnergyConsumptionSensor)
                || (device instanceof CumulativeWaterConsumptionSensor) || (device instanceof CumulativeThermalEnergyConsumptionSensor)
                || (device instanceof GasHeaterConsumptionSensor) || (device instanceof GasDHWConsumptionSensor);
    }

    /**
     * Generate label for identify
     * @param device Device
     * @return label
     */
    public static String getLabelForIdentify(Device device) {
        // Joins the device label, the localized identify word and the hub user name with " - ",
        // the same layout that getLabelForDeviceView uses with a suffix; without a user name, the
        // user part is left out.
        String identify = device.getLabel() + " - " + Connexoon.CONTEXT.getResources().getString(R.string.config_common_js_identify);
        String user = ConfigManager.getInstance().getUserName();

        if (user != null) {
            identify += " - " + user;
        }

        return identify.toString();
    }
}
