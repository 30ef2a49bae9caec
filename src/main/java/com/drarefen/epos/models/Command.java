/*
 * Holds a device command as a name and an ordered list of CommandParameter objects, and converts
 * it to and from JSON. The JSON constructor maps each parameters element through
 * CommandParameter.fromJSONValue, and toJSON maps each one back through toJSONValue, so a
 * parameter's type decides how its text goes out.
 */
package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A device command: its name and parameters. JSON: {"name":"setClosure","parameters":[<value>, ..]}.
 */
public class Command {
    private String mCommandName;
    private List<CommandParameter> mParameters = new ArrayList<>();

    public Command() {
    }

    public Command(JSONObject json) {
        mCommandName = json.optString("name", null);
        JSONArray parameters = json.optJSONArray("parameters");
        // Without a parameters array the list stays empty; a JSON null element is still added, as
        // a parameter with a null value.
        if (parameters != null) {
            for (int i = 0; i < parameters.length(); i++) {
                mParameters.add(CommandParameter.fromJSONValue(parameters.opt(i)));
            }
        }
    }

    public String getCommandName() {
        return mCommandName;
    }

    public void setCommandName(String commandName) {
        mCommandName = commandName;
    }

    public List<CommandParameter> getParameters() {
        // Returns the live list, so a caller's changes to it show up in what toJSON writes.
        return mParameters;
    }

    public void addParameter(CommandParameter parameter) {
        mParameters.add(parameter);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mCommandName);
            JSONArray parameters = new JSONArray();
            for (CommandParameter parameter : mParameters) {
                parameters.put(parameter.toJSONValue());
            }
            json.put("parameters", parameters);
        } catch (org.json.JSONException ignored) {
            // only thrown for non-finite numbers, which a parameter never holds
        }
        return json;
    }
}
