// Stand-in for the device cloud (which can't be had here): what each device command does to the device's states.
// The same table as the SDK's DeviceCommandUtils.getStatesForCommand (the "command -> state changes" of
// notes/epos-protocol.md); positions run from 0 (open) to 100 (closed). A command only sets the states the device
// has. The timed commands also end by themselves: onWithTimer, setIntensityWithTimer, ringWithSingleSimpleSequence.
package com.lorvivik.standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Commands {
    /** A command that cannot run; failureType names why (as in a failed execution). */
    static final class CommandFailure extends Exception {
        final String failureType;

        CommandFailure(String failureType) {
            super(failureType);
            this.failureType = failureType;
        }
    }

    /** What a command does: the state values it sets now, and those its timer sets afterwards (if any). */
    static final class Effect {
        final Map<String, Object> states = new LinkedHashMap<>();
        long laterMs;
        Map<String, Object> later;
    }

    /** Runs a command of the device's definition on its states (a state the device lacks is added). */
    static Effect run(JSONObject device, String command, JSONArray params) throws CommandFailure {
        Effect effect = new Effect();
        Map<String, Object> s = effect.states;
        switch (command) {
            case "open":
            case "up":
                openClosed(s, "open");
                break;
            case "close":
            case "down":
                openClosed(s, "closed");
                break;
            case "setClosure":
                closure(s, intParam(params, 0));
                break;
            case "setClosureAndLinearSpeed":
            case "setPositionAndLinearSpeed":
                if ("securedVentilation".equalsIgnoreCase(params.optString(0))) {
                    s.put("core:OpenClosedSecuredVentilationState", "securedVentilation");
                } else {
                    closure(s, intParam(params, 0));
                }
                s.put("core:LinearSpeedState", stringParam(params, 1));
                break;
            case "setOrientation":
                s.put("core:SlateOrientationState", intParam(params, 0));
                break;
            case "setClosureAndOrientation":
                if ("my".equalsIgnoreCase(params.optString(0)) && "my".equalsIgnoreCase(params.optString(1))) {
                    my(device, s);
                } else {
                    closure(s, intParam(params, 0));
                    s.put("core:SlateOrientationState", intParam(params, 1));
                }
                break;
            case "my":
                my(device, s);
                break;
            case "setClosureAndProjection":
                closure(s, intParam(params, 0));
                s.put("core:ProjectionState", intParam(params, 1));
                break;
            case "setUpperAndLowerClosure":
                s.put("core:UpperClosureState", intParam(params, 0));
                s.put("core:LowerClosureState", intParam(params, 1));
                break;
            case "setDeployment":
                s.put("core:DeploymentState", intParam(params, 0));
                s.put("core:TargetClosureState", intParam(params, 0));
                break;
            case "deploy":
            case "undeploy":
                int deployment = command.equals("deploy") ? 100 : 0;
                s.put("core:DeploymentState", deployment);
                closure(s, deployment);
                s.put("core:TightState", 0);
                break;
            case "stretch":
                s.put("core:TightState", -1);
                break;
            case "setPedestrianPosition":
                s.put("core:OpenClosedPedestrianState", "pedestrian");
                s.put("core:OpenClosedState", "open");
                break;
            case "partialPosition":
                s.put("core:OpenClosedPartialState", "partial");
                s.put("core:OpenClosedState", "open");
                break;
            case "setLevel":
                s.put("core:LevelState", intParam(params, 0));
                s.put("core:OnOffState", intParam(params, 0) > 0 ? "on" : "off");
                break;
            case "on":
                s.put("core:OnOffState", "on");
                break;
            case "onWithTimer":
                s.put("core:OnOffState", "on");
                after(effect, intParam(params, 0) * 1000L, Map.of("core:OnOffState", "off"));
                break;
            case "ringWithSingleSimpleSequence":
                // (duration ms, duty cycle %, repetitions, volume)
                s.put("core:OnOffState", "on");
                after(effect, intParam(params, 0), Map.of("core:OnOffState", "off"));
                break;
            case "off":
                s.put("core:OnOffState", "off");
                break;
            case "setIntensity":
                intensity(s, intParam(params, 0));
                break;
            case "setIntensityWithTimer":
                // (intensity, timer s, flag)
                intensity(s, intParam(params, 0));
                after(effect, intParam(params, 1) * 1000L, Map.of("core:LightIntensityState", 0, "core:OnOffState", "off"));
                break;
            case "setHueAndSaturation":
                s.put("core:ColorHueState", intParam(params, 0));
                s.put("core:ColorSaturationState", intParam(params, 1));
                s.put("core:ColorModeState", "hs");
                break;
            case "setColorTemperature":
                s.put("core:ColorTemperatureState", intParam(params, 0));
                s.put("core:ColorModeState", "ct");
                break;
            case "setRGB":
            case "setRGBWithTimer":
                s.put("core:RedColorIntensityState", intParam(params, 0));
                s.put("core:GreenColorIntensityState", intParam(params, 1));
                s.put("core:BlueColorIntensityState", intParam(params, 2));
                s.put("core:OnOffState", "on");
                if (command.equals("setRGBWithTimer")) {
                    after(effect, intParam(params, 3) * 1000L, Map.of("core:OnOffState", "off"));
                }
                break;
            case "lock":
                s.put("core:LockedUnlockedState", "locked");
                break;
            case "unlock":
                s.put("core:LockedUnlockedState", "unlocked");
                break;
            case "arm":
                s.put("galtalor:AlarmStatusState", "armed");
                break;
            case "disarm":
                s.put("galtalor:AlarmStatusState", "disarmed");
                break;
            case "partial":
                s.put("galtalor:AlarmStatusState", "partial");
                break;
            case "alarmOn":
                s.put("core:ActiveZonesState", "A,B,C");
                break;
            case "alarmOff":
                s.put("core:ActiveZonesState", "");
                break;
            case "alarmZoneOn":
                s.put("core:ActiveZonesState", stringParam(params, 0));
                break;
            case "setMemorizedSimpleVolume":
                s.put("core:MemorizedSimpleVolumeState", stringParam(params, 0));
                break;
            case "setName":
                s.put("core:NameState", stringParam(params, 0));
                break;
            case "setPictoValue":
                s.put("core:PictoState", stringParam(params, 0));
                break;
            default:
                // stop, identify, refreshState, refreshLockedUnlocked, cycle, update...: no state changes
                break;
        }
        return effect;
    }

    /** The memorized ("my") position: core:Memorized1PositionState, and the orientation core:Memorized2PositionState. */
    private static void my(JSONObject device, Map<String, Object> s) {
        String position = House.stateValue(device, "core:Memorized1PositionState");
        String orientation = House.stateValue(device, "core:Memorized2PositionState");
        if (position != null) {
            closure(s, (int) Double.parseDouble(position));
        }
        if (orientation != null) {
            s.put("core:SlateOrientationState", (int) Double.parseDouble(orientation));
        }
    }

    private static void after(Effect effect, long delayMs, Map<String, Object> states) {
        if (delayMs > 0) {
            effect.laterMs = delayMs;
            effect.later = new LinkedHashMap<>(states);
        }
    }

    private static void closure(Map<String, Object> s, int closure) {
        String openClosed = closure == 100 ? "closed" : "open";
        s.put("core:ClosureState", closure);
        s.put("core:TargetClosureState", closure);
        s.put("core:OpenClosedState", openClosed);
        s.put("core:OpenClosedSecuredVentilationState", openClosed);
    }

    private static void openClosed(Map<String, Object> s, String value) {
        closure(s, value.equals("open") ? 0 : 100);
        s.put("core:OpenClosedPedestrianState", value);
        s.put("core:OpenClosedPartialState", value);
    }

    private static void intensity(Map<String, Object> s, int intensity) {
        s.put("core:LightIntensityState", intensity);
        s.put("core:OnOffState", intensity > 0 ? "on" : "off");
    }

    /** A whole-number parameter: a JSON number or its text. */
    private static int intParam(JSONArray params, int index) throws CommandFailure {
        Object value = params.opt(index);
        try {
            double number = value instanceof Number ? ((Number) value).doubleValue()
                    : Double.parseDouble(String.valueOf(value).trim());
            if (number == Math.rint(number)) {
                return (int) number;
            }
        } catch (NumberFormatException e) {
            // falls through to the failure
        }
        throw new CommandFailure("INVALID_PARAMETER");
    }

    private static String stringParam(JSONArray params, int index) throws CommandFailure {
        if (params.isNull(index)) {
            throw new CommandFailure("INVALID_PARAMETER");
        }
        return String.valueOf(params.opt(index));
    }
}
