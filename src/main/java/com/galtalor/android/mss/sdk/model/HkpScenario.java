package com.galtalor.android.mss.sdk.model;

import com.google.gson.Gson;

/**
 * HKP scenario for a camera : when a {@link Trigger} event happens, the camera performs the scenario actions
 * <p>A scenario has one {@link Trigger}, one {@link LightAction} and one {@link RollingShutterAction}. Both actions default to none, so making a
 * {@link LightAction} or {@link RollingShutterAction} is optional for a {@link Trigger}</p>
 */
public class HkpScenario {
    /**
     * Has no default, so a scenario built in code stays null here until set, and Gson leaves it
     * null when the JSON has no trigger.
     */
    public Trigger trigger;
    public String description = "";
    /**
     * Defaults to none so a scenario only has to set the actions it uses; JSON without the field
     * keeps this value.
     */
    public RollingShutterAction rolling_shutter_action = RollingShutterAction.none;
    public LightAction light_action = LightAction.none;

    @Override
    public String toString() {
        // Serialises all public fields with a fresh Gson, so the printed form matches the field
        // names, not the getters.
        return new Gson().toJson(this);
    }

    /**
     * Events that trigger a camera scenario
     */
    public enum Trigger {
        indoor_trespass("indoor_trespass"),
        outdoor_trespass("outdoor_trespass"),
        smoke_detection("smoke_detection"),
        mode_armed("mode_armed"),
        mode_disarmed("mode_disarmed"),
        mode_partial("mode_partial");
        /**
         * Holds the same text as the constant name, so getName() and name() agree for every value.
         */
        private final String name;

        Trigger(String s) {
            name = s;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Actions for camera's rolling shutters
     */
    public enum RollingShutterAction {
        none("none"),
        rolling_shutter_up("rolling_shutter_up"),
        rolling_shutter_down("rolling_shutter_down"),
        rolling_shutter_toggle("rolling_shutter_toggle");

        private final String name;

        RollingShutterAction(String s) {
            name = s;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Actions for cameras' lights
     */
    @SuppressWarnings("WeakerAccess")
    public enum LightAction {
        none("none"),
        light_on("light_on"),
        light_off("light_off"),
        light_on_timed("light_on_timed");

        private final String name;

        LightAction(String s) {
            name = s;
        }

        /**
         * Named differently from the other two enums' getName(), though it returns the constant's
         * own text in the same way.
         */
        public String getAliasName() {
            return name;
        }
    }
}
