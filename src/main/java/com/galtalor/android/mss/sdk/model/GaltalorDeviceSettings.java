package com.galtalor.android.mss.sdk.model;

import java.util.HashMap;

public class GaltalorDeviceSettings {
    /**
     * The value that allow to set a null value in PUT request
     */
    public static String FORCE_NULL_VALUE = "#FORCE_NULL";

    private GaltalorDeviceSettingsGlobal global = new GaltalorDeviceSettingsGlobal();

    public GaltalorDeviceSettingsGlobal getGlobal() {
        return global;
    }

    /**
     * Build a parameters Map which can be used to call the device update
     * <p/>
     * This function makes the conversion from a flat parameters map to the structure expected by the API device update end point.
     * "label", "room_id" and "device_definition_id" are moved out of the global settings, a null "user_id" is replaced by {@link #FORCE_NULL_VALUE}.
     * @param map Map of parameters update, modified by this call
     * <ul>
     * <li>KEY : name of the item you want to update. For instance label, {@link com.galtalor.android.mss.sdk.model.GaltalorDeviceSettingsGlobal#getNightMode()
     * nightMode}</li>
     * <li>VALUE : new value to set</li>
     * </ul>
     * @return the parameters Map that can be used locally and then directly use as parameter to call the API
     */
    public static HashMap<String, Object> buildParamsForUpdate(HashMap<String, Object> map) {
        // The input map becomes the "global" object itself, so keys left in it after the moves
        // below are sent as global settings.
        HashMap<String, Object> parameters = new HashMap<>();
        HashMap<String, Object> settings = new HashMap<>();
        HashMap<String, Object> device_definition = new HashMap<>();

        // These keys are removed from the caller's map, so after the call that map no longer holds
        // them.
        if (map.containsKey("label")) {
            parameters.put("label", map.get("label"));
            map.remove("label");
        }

        if (map.containsKey("room_id")) {
            parameters.put("room_id", map.get("room_id"));
            map.remove("room_id");
        }

        // A plain null could be dropped when the request is built, so the marker string stands in
        // for it; a key that is absent is left alone.
        if (map.containsKey("user_id") && map.get("user_id") == null) {
            map.put("user_id", FORCE_NULL_VALUE);
        }

        // Example: {label:"A", night_mode:"on", device_definition_id:"x"} gives {label:"A",
        // device_definition:{device_definition_id:"x"}, settings:{global:{night_mode:"on"}}}.
        if (map.containsKey("device_definition_id")) {
            parameters.put("device_definition", device_definition);
            device_definition.put("device_definition_id", map.get("device_definition_id"));
            map.remove("device_definition_id");
        }

        // Even an empty map gives settings:{global:{}}.
        settings.put("global", map);
        parameters.put("settings", settings);

        return parameters;
    }
}
