/*
 * Holds one device state as a name, a numeric type code and its value kept as text, built directly
 * or from the server's JSON. The TYPE constants are the codes the type field can carry; the value
 * text is not converted by type here.
 */
package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * One state of a device. JSON: {"name":"core:ClosureState","type":1|2|3|6|10|11,"value":<number|string|bool|object>}
 * (type: 1 int, 2 float, 3 string, 6 boolean, 10 JSON array, 11 JSON object). The value is kept as text.
 */
public class DeviceState {
    public static final int TYPE_INT = 1;
    public static final int TYPE_FLOAT = 2;
    public static final int TYPE_STRING = 3;
    public static final int TYPE_BOOLEAN = 6;
    public static final int TYPE_JSON_ARRAY = 10;
    public static final int TYPE_JSON_OBJECT = 11;

    private final String mName;
    private final String mValue;
    private final int mType;

    public DeviceState(String name, String value, int type) {
        mName = name;
        mValue = value;
        mType = type;
    }

    public DeviceState(JSONObject json) {
        mName = json.optString("name", null);
        // A missing type is taken as TYPE_STRING.
        mType = json.optInt("type", TYPE_STRING);
        Object value = json.opt("value");
        // Any JSON value is kept as its text, so 42 gives "42" and an object its serialized form;
        // a missing or null value gives null.
        mValue = value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
