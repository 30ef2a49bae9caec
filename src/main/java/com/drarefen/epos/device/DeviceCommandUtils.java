/*
 * Builds the Command objects sent to devices and predicts the DeviceState values each command
 * leads to. Every builder ends in getNamedCommand, which stores each argument as a string tagged
 * INTEGER, BOOLEAN or STRING. getStatesForCommand goes the other way: it reads the command name
 * and its first parameters back as strings and emits entries under the state-name constants,
 * parsing numeric text through Device.toInt. Device.getStateFromCommandList calls it once per
 * command of an action, so a later command's entry for the same state follows an earlier one in
 * the list.
 */
package com.drarefen.epos.device;

import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.device.EPOSDevicesStates.PergolaScreenState;
import com.drarefen.epos.device.EPOSDevicesStates.PortalStates;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.models.DeviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands devices take, and the states each command leads to ({@link #getStatesForCommand}). The stand-in
 * server applies the same table (see the "command -> state changes" table of epos-protocol.md).
 * Positions run from 0 (open) to 100 (closed).
 */
public final class DeviceCommandUtils {

    /**
     * Names of the states written by getStatesForCommand; Device.getStateFromCommandList also
     * fills CLOSURE and SLATE_ORIENTATION from the memorized positions.
     */
    public static final String CLOSURE = "core:ClosureState";
    public static final String TARGET_CLOSURE = "core:TargetClosureState";
    public static final String OPEN_CLOSED = "core:OpenClosedState";
    public static final String OPEN_CLOSED_PEDESTRIAN = "core:OpenClosedPedestrianState";
    public static final String OPEN_CLOSED_PARTIAL = "core:OpenClosedPartialState";
    public static final String OPEN_CLOSED_VENTILATION = "core:OpenClosedSecuredVentilationState";
    public static final String SLATE_ORIENTATION = "core:SlateOrientationState";
    public static final String DEPLOYMENT = "core:DeploymentState";
    public static final String TIGHT = "core:TightState";
    public static final String PROJECTION = "core:ProjectionState";
    public static final String UPPER_CLOSURE = "core:UpperClosureState";
    public static final String LOWER_CLOSURE = "core:LowerClosureState";
    public static final String LEVEL = "core:LevelState";
    public static final String ON_OFF = "core:OnOffState";
    public static final String INTENSITY = "core:LightIntensityState";
    public static final String HUE = "core:ColorHueState";
    public static final String SATURATION = "core:ColorSaturationState";
    public static final String COLOR_TEMPERATURE = "core:ColorTemperatureState";
    public static final String COLOR_MODE = "core:ColorModeState";
    public static final String RED = "core:RedColorIntensityState";
    public static final String GREEN = "core:GreenColorIntensityState";
    public static final String BLUE = "core:BlueColorIntensityState";
    public static final String LOCKED_UNLOCKED = "core:LockedUnlockedState";
    public static final String ALARM_STATUS = "galtalor:AlarmStatusState";
    public static final String ACTIVE_ZONES = "core:ActiveZonesState";
    public static final String MEMORIZED_VOLUME = "core:MemorizedSimpleVolumeState";
    public static final String NAME = "core:NameState";
    public static final String PICTO = "core:PictoState";
    public static final String LINEAR_SPEED = "core:LinearSpeedState";
    public static final String TIMER = "core:TimerState";

    /**
     * Holds only static members, so the constructor is private.
     */
    private DeviceCommandUtils() {
    }

    // ----- building commands

    public static Command getNamedCommand(String name, Object... parameters) {
        Command command = new Command();
        command.setCommandName(name);
        // Each argument becomes its String.valueOf text; the tag is INTEGER only for Integer and
        // BOOLEAN only for Boolean, so a Long, Double or enum goes as STRING and a null argument
        // becomes the STRING "null". For example, ("setRGB", 255, 0, 10) gives three INTEGER
        // parameters "255", "0" and "10"; no arguments adds no parameter.
        for (Object parameter : parameters) {
            CommandParameter.Type type = parameter instanceof Integer ? CommandParameter.Type.INTEGER
                    : parameter instanceof Boolean ? CommandParameter.Type.BOOLEAN : CommandParameter.Type.STRING;
            command.addParameter(new CommandParameter(String.valueOf(parameter), type));
        }
        return command;
    }

    public static Command getOpenCommand() {
        return getNamedCommand("open");
    }

    public static Command getCloseCommand() {
        return getNamedCommand("close");
    }

    public static Command getOnCommand() {
        return getNamedCommand("on");
    }

    public static Command getOffCommand() {
        return getNamedCommand("off");
    }

    public static Command getCommandCycle() {
        return getNamedCommand("cycle");
    }

    public static Command getCommandForClosure(int closure) {
        return getNamedCommand("setClosure", closure);
    }

    /** open for 0, close for 100, setClosure otherwise. */
    public static Command getCommandForClosureOrOpenClose(int closure) {
        // Only the exact ends use open or close; values outside 0..100 are not checked and go to
        // setClosure as they are, e.g. 40 gives setClosure(40) and 120 gives setClosure(120).
        if (closure == 0) {
            return getOpenCommand();
        }
        if (closure == 100) {
            return getCloseCommand();
        }
        return getCommandForClosure(closure);
    }

    /** up for 0, down for 100, setClosure otherwise. */
    public static Command getCommandForClosureOrUpDownPosition(int closure) {
        // getStatesForCommand treats up and down as open and close, so the predicted closure is 0
        // or 100 either way.
        if (closure == 0) {
            return getNamedCommand("up");
        }
        if (closure == 100) {
            return getNamedCommand("down");
        }
        return getCommandForClosure(closure);
    }

    /** A position alone while the slats are closed (orientation 100), else the position with the orientation. */
    public static Command getCommandForClosureOrOrientation(int closure, int orientation) {
        // With orientation 100 the orientation is dropped: (30, 100) gives setClosure(30) and (0,
        // 100) gives open, while (30, 50) gives setClosureAndOrientation(30, 50).
        if (orientation == 100) {
            return getCommandForClosureOrOpenClose(closure);
        }
        return getNamedCommand("setClosureAndOrientation", closure, orientation);
    }

    /** For a positionable or progressive orientable roller shutter. */
    public static Command getClosureAndOrientationCommandForPOPORS(int closure, int orientation) {
        // Unlike getCommandForClosureOrOrientation, both values are sent even at closure 0 or 100
        // or orientation 100.
        return getNamedCommand("setClosureAndOrientation", closure, orientation);
    }

    public static Command getCommandForOrientation(int orientation) {
        return getNamedCommand("setOrientation", orientation);
    }

    public static Command getCommandForClosureAndProjection(int closure, int projection) {
        return getNamedCommand("setClosureAndProjection", closure, projection);
    }

    /** The closure at low (silent) speed. */
    public static Command getCommandForClosurePositionAndLinearSpeed(int closure) {
        // The speed goes as a STRING parameter; getStatesForCommand records it as LINEAR_SPEED
        // next to the four closure states.
        return getNamedCommand("setClosureAndLinearSpeed", closure, "lowspeed");
    }

    /**
     * The predicted states are DEPLOYMENT and TARGET_CLOSURE only, without CLOSURE or OPEN_CLOSED.
     */
    public static Command getCommandForDeployement(int deployment) {
        return getNamedCommand("setDeployment", deployment);
    }

    public static Command getCommandForUpperAndLowerPosition(int upper, int lower) {
        return getNamedCommand("setUpperAndLowerClosure", upper, lower);
    }

    public static Command getCommandForPositionableAndStretchablePergolaScreen(PergolaScreenState state, int closure) {
        // The closure argument is ignored for STRETCHED; any other state, null included, gives
        // setClosure(closure).
        if (state == PergolaScreenState.STRETCHED) {
            return getNamedCommand("stretch");
        }
        return getCommandForClosure(closure);
    }

    /** open, close, setPedestrianPosition or partialPosition; null for UNKNOWN. */
    public static Command getCommandForState(PortalStates state) {
        // Switching on a null state throws NullPointerException.
        switch (state) {
            case OPEN:
                return getOpenCommand();
            case CLOSE:
                return getCloseCommand();
            case PEDESTRIAN:
                return getNamedCommand("setPedestrianPosition");
            case PARTIAL:
                return getNamedCommand("partialPosition");
            default:
                return null;
        }
    }

    /** on (onWithTimer when a timer in seconds is given) or off; null for UNKNOWN. */
    public static Command getCommandForState(OnOffState state, int timer) {
        switch (state) {
            case ON:
                // A zero or negative timer gives plain on; 600 gives onWithTimer(600). Both are
                // predicted as ON_OFF on.
                return timer > 0 ? getNamedCommand("onWithTimer", timer) : getOnCommand();
            case OFF:
                return getOffCommand();
            default:
                return null;
        }
    }

    public static Command getCommandForIntensity(int intensity) {
        return getNamedCommand("setIntensity", intensity);
    }

    /** setIntensityWithTimer(intensity, timer in seconds, 0). */
    public static Command getCommandForSetIntensityWithTime(int intensity, int timer, int flag) {
        return getNamedCommand("setIntensityWithTimer", intensity, timer, flag);
    }

    /** off for 0; with a timer, setIntensityWithTimer; else setIntensity. */
    public static Command getCommandForDimmerOnOff(int intensity, int timer) {
        // Intensity 0 wins over the timer: (0, 300) gives off, (50, 300) gives
        // setIntensityWithTimer(50, 300, 0) and (50, 0) gives setIntensity(50). Negative
        // intensities are not checked and go to setIntensity or setIntensityWithTimer.
        if (intensity == 0) {
            return getOffCommand();
        }
        return timer > 0 ? getCommandForSetIntensityWithTime(intensity, timer, 0) : getCommandForIntensity(intensity);
    }

    /**
     * As {@link #getCommandForDimmerOnOff}; Z-Wave dimmers go up to 99, so 100 is sent as 99 to them. With
     * keepIntensity, 0 is sent as an intensity rather than as off.
     */
    public static Command getCommandForDimmerLightIntensity(int intensity, int timer, boolean isZWave, boolean keepIntensity) {
        // The clamp runs before the zero test and only limits the top, so (100, 0, true, false)
        // gives setIntensity(99) while a non-Z-Wave 100 stays 100.
        if (isZWave && intensity > 99) {
            intensity = 99;
        }
        if (intensity == 0 && keepIntensity) {
            // getStatesForCommand predicts intensity 0 as ON_OFF off, the same as the off command,
            // but also records INTENSITY 0.
            return timer > 0 ? getCommandForSetIntensityWithTime(0, timer, 0) : getCommandForIntensity(0);
        }
        return getCommandForDimmerOnOff(intensity, timer);
    }

    public static Command getCommandForLevel(int level) {
        return getNamedCommand("setLevel", level);
    }

    public static Command getCommandForLightTemperature(int temperature) {
        return getNamedCommand("setColorTemperature", temperature);
    }

    public static ArrayList<Command> getCommandForLightTemperatureAndIntensity(int temperature, int intensity, int timer) {
        ArrayList<Command> commands = new ArrayList<>(2);
        // Temperature comes first; with intensity 0 the second command is off, so the list
        // predicts COLOR_MODE ct and ON_OFF off.
        commands.add(getCommandForLightTemperature(temperature));
        commands.add(getCommandForDimmerOnOff(intensity, timer));
        return commands;
    }

    public static List<Command> getCommandsForHueSaturationLight(int hue, int saturation, int intensity, int timer) {
        List<Command> commands = new ArrayList<>(2);
        // Same order as the temperature list: color first, then the dimmer command; the predicted
        // states are HUE, SATURATION, COLOR_MODE hs, then the intensity or off entries.
        commands.add(getNamedCommand("setHueAndSaturation", hue, saturation));
        commands.add(getCommandForDimmerOnOff(intensity, timer));
        return commands;
    }

    /** setRGB, or setRGBWithTimer with a timer in seconds. */
    public static Command getCommandForRGB(int red, int green, int blue, int timer) {
        // The timer is a fourth parameter; getStatesForCommand reads only the first three for both
        // forms and predicts ON_OFF on even for (0, 0, 0).
        if (timer > 0) {
            return getNamedCommand("setRGBWithTimer", red, green, blue, timer);
        }
        return getNamedCommand("setRGB", red, green, blue);
    }

    public static Command getCommandForLock() {
        return getNamedCommand("lock");
    }

    public static Command getCommandForUnlock() {
        return getNamedCommand("unlock");
    }

    public static Command getCommandForRefreshLockedUnlocked() {
        return getNamedCommand("refreshLockedUnlocked");
    }

    public static Command getCommandForRefreshState() {
        return getNamedCommand("refreshState");
    }

    public static Command getCommandForArm() {
        return getNamedCommand("arm");
    }

    public static Command getCommandForDisarm() {
        return getNamedCommand("disarm");
    }

    public static Command getCommandForPartial() {
        return getNamedCommand("partial");
    }

    /**
     * state "alarmOff" or "alarmOn" with the zones to arm ("A,B,C"): alarmOff, alarmOn for every zone, else
     * alarmZoneOn(zones). Null for another state.
     */
    public static Command getCommandForAlarmState(String state, String zones) {
        // Matching ignores case, and a null state matches neither name, so it returns null like
        // any other state.
        if ("alarmOff".equalsIgnoreCase(state)) {
            return getNamedCommand("alarmOff");
        }
        if (!"alarmOn".equalsIgnoreCase(state)) {
            return null;
        }
        // The check only asks whether each letter occurs, so "C,B,A" or "ABC" give alarmOn, while
        // "A,B" gives alarmZoneOn("A,B") with the zones as passed. Null zones with alarmOn give
        // alarmZoneOn with the STRING parameter "null".
        String upper = zones == null ? "" : zones.toUpperCase();
        if (upper.contains("A") && upper.contains("B") && upper.contains("C")) {
            return getNamedCommand("alarmOn");
        }
        return getNamedCommand("alarmZoneOn", zones);
    }

    /** duration in ms, duty cycle in %, repetitions, volume (a SirenVolumeType value). */
    public static Command getCommandForRingWithSingleSequence(int duration, int dutyCycle, int repetition, String volume) {
        // Duration, duty cycle and repetitions go as INTEGER, volume as STRING; the ring is
        // predicted as ON_OFF on.
        return getNamedCommand("ringWithSingleSimpleSequence", duration, dutyCycle, repetition, volume);
    }

    public static Command getCommandForOffSiren() {
        // The same off command as any other on/off device, predicted as ON_OFF off.
        return getOffCommand();
    }

    public static Command getNameCommand(String name) {
        return getNamedCommand("setName", name);
    }

    // ----- effects

    /** setClosureAndOrientation("my", "my"): the memorized position. */
    public static boolean isMyPosition(Command command) {
        // Both first parameters must be "my" in any case; a command with only one parameter fails,
        // since parameter returns null for index 1. Device.getStateFromCommandList uses this to
        // add the memorized positions.
        return "setClosureAndOrientation".equals(command.getCommandName()) && parameter(command, 0) != null
                && "my".equalsIgnoreCase(parameter(command, 0)) && "my".equalsIgnoreCase(parameter(command, 1));
    }

    /**
     * Null for a missing list or an index past its end, so state values built from missing
     * parameters are null; e.g. a bare setClosure records CLOSURE null.
     */
    private static String parameter(Command command, int index) {
        List<CommandParameter> parameters = command.getParameters();
        return parameters != null && parameters.size() > index ? parameters.get(index).getValue() : null;
    }

    private static DeviceState state(String name, String value, int type) {
        return new DeviceState(name, value, type);
    }

    private static void addClosure(List<DeviceState> states, String closure) {
        states.add(state(CLOSURE, closure, DeviceState.TYPE_INT));
        states.add(state(TARGET_CLOSURE, closure, DeviceState.TYPE_INT));
        // The closure is rounded by Device.toInt and only exactly 100 counts as closed: "99.6"
        // gives closed, "99" gives open, and null or non-numeric text counts as 0, so open.
        String openClosed = Device.toInt(closure, 0) == 100 ? "closed" : "open";
        states.add(state(OPEN_CLOSED, openClosed, DeviceState.TYPE_STRING));
        states.add(state(OPEN_CLOSED_VENTILATION, openClosed, DeviceState.TYPE_STRING));
    }

    private static void addOpenClosed(List<DeviceState> states, String value) {
        // Only the exact text "open" maps to closure 0; "closed" or anything else maps to 100. The
        // pedestrian and partial states receive the same text.
        addClosure(states, "open".equals(value) ? "0" : "100");
        states.add(state(OPEN_CLOSED_PEDESTRIAN, value, DeviceState.TYPE_STRING));
        states.add(state(OPEN_CLOSED_PARTIAL, value, DeviceState.TYPE_STRING));
    }

    private static void addIntensity(List<DeviceState> states, String intensity) {
        states.add(state(INTENSITY, intensity, DeviceState.TYPE_INT));
        // Rounding decides on or off: "0.4" gives off, "0.5" rounds to 1 and gives on, null gives
        // off.
        states.add(state(ON_OFF, Device.toInt(intensity, 0) > 0 ? "on" : "off", DeviceState.TYPE_STRING));
    }

    /**
     * The states a command leads to. A command that changes no state (stop, my, identify, refreshState, cycle,
     * update...) gives one pseudo-state named after the command, so that callers can tell what the command does.
     */
    public static List<DeviceState> getStatesForCommand(Command command) {
        List<DeviceState> states = new ArrayList<>();
        String name = command.getCommandName();
        String p0 = parameter(command, 0);
        String p1 = parameter(command, 1);
        // A nameless command yields an empty list; every named command yields at least one entry.
        if (name == null) {
            return states;
        }
        // The string switch is case-sensitive, so "Open" falls through to the default
        // pseudo-state.
        switch (name) {
            case "open":
            case "up":
                addOpenClosed(states, "open");
                break;
            case "close":
            case "down":
                addOpenClosed(states, "closed");
                break;
            case "setClosure":
                addClosure(states, p0);
                break;
            case "setClosureAndLinearSpeed":
            case "setPositionAndLinearSpeed":
                // securedVentilation changes only the ventilation state and leaves the closure
                // states alone; the second parameter is always recorded as LINEAR_SPEED, null when
                // absent. Example: getCommandForClosurePositionAndLinearSpeed(40) gives CLOSURE
                // 40, TARGET_CLOSURE 40, both open/closed states open and LINEAR_SPEED lowspeed.
                if ("securedVentilation".equalsIgnoreCase(p0)) {
                    states.add(state(OPEN_CLOSED_VENTILATION, "securedVentilation", DeviceState.TYPE_STRING));
                } else {
                    addClosure(states, p0);
                }
                states.add(state(LINEAR_SPEED, p1, DeviceState.TYPE_STRING));
                break;
            case "setOrientation":
                states.add(state(SLATE_ORIENTATION, p0, DeviceState.TYPE_INT));
                break;
            case "setClosureAndOrientation":
                if (isMyPosition(command)) {
                    // The memorized-position pseudo-state carries no value;
                    // Device.getStateFromCommandList puts the memorized positions before it.
                    states.add(state("my", null, DeviceState.TYPE_STRING));
                } else {
                    addClosure(states, p0);
                    states.add(state(SLATE_ORIENTATION, p1, DeviceState.TYPE_INT));
                }
                break;
            case "setClosureAndProjection":
                addClosure(states, p0);
                states.add(state(PROJECTION, p1, DeviceState.TYPE_INT));
                break;
            case "setUpperAndLowerClosure":
                states.add(state(UPPER_CLOSURE, p0, DeviceState.TYPE_INT));
                states.add(state(LOWER_CLOSURE, p1, DeviceState.TYPE_INT));
                break;
            case "setDeployment":
                states.add(state(DEPLOYMENT, p0, DeviceState.TYPE_INT));
                states.add(state(TARGET_CLOSURE, p0, DeviceState.TYPE_INT));
                break;
            case "deploy":
                // deploy counts as fully closed and undeploy as fully open, each also resetting
                // TIGHT to 0.
                states.add(state(DEPLOYMENT, "100", DeviceState.TYPE_INT));
                addClosure(states, "100");
                states.add(state(TIGHT, "0", DeviceState.TYPE_INT));
                break;
            case "undeploy":
                states.add(state(DEPLOYMENT, "0", DeviceState.TYPE_INT));
                addClosure(states, "0");
                states.add(state(TIGHT, "0", DeviceState.TYPE_INT));
                break;
            case "stretch":
                // A stretch changes only TIGHT, to -1, and leaves the closure unchanged.
                states.add(state(TIGHT, "-1", DeviceState.TYPE_INT));
                break;
            case "setPedestrianPosition":
                // Pedestrian and partial positions set OPEN_CLOSED to open but leave CLOSURE,
                // TARGET_CLOSURE and the other open/closed variants unchanged.
                states.add(state(OPEN_CLOSED_PEDESTRIAN, "pedestrian", DeviceState.TYPE_STRING));
                states.add(state(OPEN_CLOSED, "open", DeviceState.TYPE_STRING));
                break;
            case "partialPosition":
                states.add(state(OPEN_CLOSED_PARTIAL, "partial", DeviceState.TYPE_STRING));
                states.add(state(OPEN_CLOSED, "open", DeviceState.TYPE_STRING));
                break;
            case "setLevel":
                states.add(state(LEVEL, p0, DeviceState.TYPE_INT));
                // Level follows the same rounding as intensity: "0" or "0.4" gives off.
                states.add(state(ON_OFF, Device.toInt(p0, 0) > 0 ? "on" : "off", DeviceState.TYPE_STRING));
                break;
            case "on":
            case "onWithTimer":
            case "ringWithSingleSimpleSequence":
                states.add(state(ON_OFF, "on", DeviceState.TYPE_STRING));
                break;
            case "off":
                states.add(state(ON_OFF, "off", DeviceState.TYPE_STRING));
                break;
            case "setIntensity":
            case "setIntensityWithTimer":
                // Only the first parameter counts; the timer and flag of setIntensityWithTimer
                // leave no state.
                addIntensity(states, p0);
                break;
            case "setHueAndSaturation":
                states.add(state(HUE, p0, DeviceState.TYPE_INT));
                states.add(state(SATURATION, p1, DeviceState.TYPE_INT));
                // COLOR_MODE is hs here and ct for setColorTemperature; when one action holds
                // both, getStateValueFromAction in Device takes the last one.
                states.add(state(COLOR_MODE, "hs", DeviceState.TYPE_STRING));
                break;
            case "setColorTemperature":
                states.add(state(COLOR_TEMPERATURE, p0, DeviceState.TYPE_INT));
                states.add(state(COLOR_MODE, "ct", DeviceState.TYPE_STRING));
                break;
            case "setRGB":
            case "setRGBWithTimer":
                states.add(state(RED, p0, DeviceState.TYPE_INT));
                states.add(state(GREEN, p1, DeviceState.TYPE_INT));
                // Blue is the third parameter, read directly since only two are prefetched.
                states.add(state(BLUE, parameter(command, 2), DeviceState.TYPE_INT));
                states.add(state(ON_OFF, "on", DeviceState.TYPE_STRING));
                break;
            case "lock":
                states.add(state(LOCKED_UNLOCKED, "locked", DeviceState.TYPE_STRING));
                break;
            case "unlock":
                states.add(state(LOCKED_UNLOCKED, "unlocked", DeviceState.TYPE_STRING));
                break;
            case "arm":
                states.add(state(ALARM_STATUS, "armed", DeviceState.TYPE_STRING));
                break;
            case "disarm":
                states.add(state(ALARM_STATUS, "disarmed", DeviceState.TYPE_STRING));
                break;
            case "partial":
                states.add(state(ALARM_STATUS, "partial", DeviceState.TYPE_STRING));
                break;
            case "alarmOn":
                // alarmOn records all three zones and alarmOff clears them, matching the A, B and
                // C letters tested in getCommandForAlarmState.
                states.add(state(ACTIVE_ZONES, "A,B,C", DeviceState.TYPE_STRING));
                break;
            case "alarmOff":
                states.add(state(ACTIVE_ZONES, "", DeviceState.TYPE_STRING));
                break;
            case "alarmZoneOn":
                // The zones are recorded as sent, e.g. "A,B", or "null" when
                // getCommandForAlarmState got null zones.
                states.add(state(ACTIVE_ZONES, p0, DeviceState.TYPE_STRING));
                break;
            case "setMemorizedSimpleVolume":
                states.add(state(MEMORIZED_VOLUME, p0, DeviceState.TYPE_STRING));
                break;
            case "setName":
                states.add(state(NAME, p0, DeviceState.TYPE_STRING));
                break;
            case "setPictoValue":
                states.add(state(PICTO, p0, DeviceState.TYPE_STRING));
                break;
            default:
                // Any other name becomes a state of that name with the first parameter as value,
                // e.g. stop with no parameters gives a state named stop with a null value.
                states.add(state(name, p0, DeviceState.TYPE_STRING));
        }
        return states;
    }
}
