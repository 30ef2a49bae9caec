/*
 * Models the commands for one device, read from a server JSON object and written back by toJSON.
 * listFromJSON turns an "actions" array into a list of these, as ActionGroup does when it reads
 * its own JSON.
 */
package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands to send to one device. JSON: {"deviceURL","commands":[Command]}.
 */
public class Action {
    private String mDeviceUrl;
    private List<Command> mCommands = new ArrayList<>();

    public Action(String deviceUrl) {
        mDeviceUrl = deviceUrl;
    }

    public Action(JSONObject json) {
        // The null fallback keeps a missing deviceURL as null rather than an empty string.
        mDeviceUrl = json.optString("deviceURL", null);
        JSONArray commands = json.optJSONArray("commands");
        if (commands != null) {
            for (int i = 0; i < commands.length(); i++) {
                // Array entries that are not objects are skipped, so the command list can be
                // shorter than the array.
                JSONObject command = commands.optJSONObject(i);
                if (command != null) {
                    mCommands.add(new Command(command));
                }
            }
        }
    }

    public String getDeviceUrl() {
        return mDeviceUrl;
    }

    public List<Command> getCommands() {
        // The live list, not a copy: changes made through it show up in toJSON.
        return mCommands;
    }

    public void setCommands(List<Command> commands) {
        // The given list is kept as is; null becomes an empty list so addCommand and toJSON never
        // meet null.
        mCommands = commands != null ? commands : new ArrayList<>();
    }

    public void addCommand(Command command) {
        mCommands.add(command);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // With a null device URL, JSONObject.put removes the key, so "deviceURL" is left out
            // of the output.
            json.put("deviceURL", mDeviceUrl);
            JSONArray commands = new JSONArray();
            for (Command command : mCommands) {
                commands.put(command.toJSON());
            }
            json.put("commands", commands);
        } catch (JSONException ignored) {
            // put() only throws on a null key or a non-finite number
        }
        return json;
    }

    /** The actions of a JSON array ("actions" of an action group or an execution). */
    public static List<Action> listFromJSON(JSONArray array) {
        List<Action> actions = new ArrayList<>();
        // A null array gives an empty list rather than null.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject action = array.optJSONObject(i);
                if (action != null) {
                    actions.add(new Action(action));
                }
            }
        }
        return actions;
    }
}
