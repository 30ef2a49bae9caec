/*
 * Holds one scenario's display name and action group oid, built either from the two values or from
 * a JSON object with "label" and "oid" keys, and written back with those same keys by toJson.
 */
package com.lorvivik.connexoonwear.model;

import org.json.JSONObject;

public class WearScenario {

    private String name;
    private String actionGroupOID;

    public WearScenario(String name, String actionGroupOID) {
        this.name = name;
        this.actionGroupOID = actionGroupOID;
    }

    public WearScenario(JSONObject object) {
        // optString gives an empty string for a missing key, so this constructor never leaves
        // either field null.
        this.name = object.optString("label");
        this.actionGroupOID = object.optString("oid");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActionGroupOID() {
        return actionGroupOID;
    }

    public void setActionGroupOID(String actionGroupOID) {
        this.actionGroupOID = actionGroupOID;
    }

    /**
     * Builds the JSON text by hand and writes each field only when it is non-null; oid "a1" with
     * name "Open" gives {"oid" : "a1" , "label" : "Open" } apart from spaces and newlines.
     */
    public String toJson() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");

        // values are quoted and escaped so quotes in them keep the JSON valid
        if (actionGroupOID != null) {
            buffer.append(String.format(" \"oid\" : %s ,\n", JSONObject.quote(actionGroupOID)));

        }
        if (name != null) {
            buffer.append(String.format("\"label\" : %s \n", JSONObject.quote(name)));
        }

        buffer.append(" }");
        return buffer.toString();

    }
}
