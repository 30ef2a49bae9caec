/*
 * Holds one site scenario as read from data: its id, status, time, days, security level, enabled
 * flag, action, delay limit and sync status. The action is kept as a raw string. The nested Action
 * enum lists the names it may take, and getType parses it with Action.valueOf and groups the
 * actions into five device types for the app.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class GaltalorSiteScenario {

    private String scenario_id = "";
    private String status = "";
    private String time = "";
    private List<String> days = new ArrayList<>();
    private String security_level = "";
    private boolean enabled = false;
    private String action = "";
    private int random_delay_limit = 0;
    private String sync_status = "";


    public static final String STATUS_DELETE = "pending_delete";

    public String getScenarioId() {
        return scenario_id;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public List<String> getDays() {
        return days;
    }

    public String getSecurityLevel() {
        return security_level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAction() {
        return action;
    }

    /**
     * Returns random_delay_limit under a shorter name; the default is 0.
     */
    public int getDelay() {
        return random_delay_limit;
    }

    public String getSyncStatus(){
        return sync_status;
    }

    /**
     * These match the Action names as strings; the gate door pair uses the garage_ names.
     */
    public static final String ACTION_RS_UP = "rolling_shutter_up";
    public static final String ACTION_RS_DOWN = "rolling_shutter_down";
    public static final String ACTION_LIGHT_ON = "light_on";
    public static final String ACTION_LIGHT_OFF = "light_off";
    public static final String ACTION_MODE_ON = "mode_on";
    public static final String ACTION_MODE_OFF = "mode_off";
    public static final String ACTION_MODE_NIGHT = "mode_night";
    public static final String ACTION_GATE_OPEN = "gate_open";
    public static final String ACTION_GATE_CLOSE = "gate_close";
    public static final String ACTION_GATE_DOOR_OPEN = "garage_open";
    public static final String ACTION_GATE_DOOR_CLOSE = "garage_close";


    /**
     * Each constant's identifier doubles as the action string stored in a scenario.
     */
    public enum Action {

        rolling_shutter_toggle,
        rolling_shutter_down,
        rolling_shutter_up,
        light_toggle,
        light_off,
        light_on,
        gate_toggle,
        gate_close,
        gate_open,
        garage_toggle,
        garage_close,
        garage_open,
        mode_on,
        mode_off,
        mode_night;

        /**
         * On an enum constant toString gives its declared name here, so getName returns for
         * example "light_on", the exact text valueOf expects in getType.
         */
        Action() {
            name = toString();
        }

        /// the action used in the scenario
        private final String name;

        public String getName() {
            return name;
        }
    }

    public enum Type {
        Alarm,
        RollerShutter,
        Lighting,
        GateDoorOpener,
        GateOpener,
    }

    /**
     * Translate the action to a type we can use in the app
     */
    public Type getType(){
        // valueOf needs an exact, case-sensitive match: "garage_open" maps to GateDoorOpener and
        // "gate_open" to GateOpener. The empty default or any unknown action throws
        // IllegalArgumentException, and a null action throws NullPointerException.
        switch(Action.valueOf(action)){

            case mode_on:
            case mode_off:
            case mode_night:
                return Type.Alarm;

            case rolling_shutter_toggle:
            case rolling_shutter_down:
            case rolling_shutter_up:
                return Type.RollerShutter;

            case light_toggle:
            case light_off:
            case light_on:
                return Type.Lighting;

            case gate_toggle:
            case gate_open:
            case gate_close:
                return Type.GateOpener;

            case garage_toggle:
            case garage_open:
            case garage_close:
                return Type.GateDoorOpener;

        }
        return null;
    }


}
