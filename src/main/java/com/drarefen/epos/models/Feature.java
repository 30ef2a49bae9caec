package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * A feature of a gateway. JSON: {"name":"connexoon-window","source":"GATEWAY_TYPE"}.
 */
public class Feature {
    private final String mName;

    public Feature(JSONObject json) {
        // Only "name" is read and "source" is dropped. Null when absent.
        mName = json.optString("name", null);
    }

    public String getName() {
        return mName;
    }
}
