/*
 * Holds one command parameter as text plus a Type tag, and converts between that pair and a plain
 * JSON value. fromJSONValue picks the type from the Java class that org.json produced and keeps
 * the value's text; toJSONValue parses the text back according to the type, and sends the raw text
 * when parsing fails.
 */
package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One parameter of a command: its value (as text) and its type. In JSON a parameter is a plain value: a number for
 * INTEGER and FLOAT, a boolean for BOOLEAN, a JSON object/array for JSON_OBJECT/JSON_ARRAY, else a string.
 */
public class CommandParameter {

    public enum Type {
        STRING, INTEGER, FLOAT, BOOLEAN, JSON_OBJECT, JSON_ARRAY
    }

    private String mValue;
    /**
     * Defaults to STRING, so a parameter built with no type sends its text unchanged.
     */
    private Type mType = Type.STRING;

    public CommandParameter() {
    }

    public CommandParameter(String value, Type type) {
        mValue = value;
        mType = type;
    }

    static CommandParameter fromJSONValue(Object value) {
        Type type;
        // Whole numbers read as Integer or Long become INTEGER, and any other Number becomes
        // FLOAT: 3 gives INTEGER and 3.5 gives FLOAT.
        if (value instanceof Integer || value instanceof Long) {
            type = Type.INTEGER;
        } else if (value instanceof Number) {
            type = Type.FLOAT;
        } else if (value instanceof Boolean) {
            type = Type.BOOLEAN;
        } else if (value instanceof JSONObject) {
            type = Type.JSON_OBJECT;
        } else if (value instanceof JSONArray) {
            type = Type.JSON_ARRAY;
        } else {
            type = Type.STRING;
        }
        // A JSON null keeps the STRING type but gets a null value, which toJSONValue writes back
        // as JSON null.
        return new CommandParameter(value == null || value == JSONObject.NULL ? null : value.toString(), type);
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public void setValue(int value) {
        mValue = String.valueOf(value);
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    Object toJSONValue() {
        if (mValue == null) {
            return JSONObject.NULL;
        }
        try {
            switch (mType) {
                // Spaces are trimmed first, so " 42 " goes out as 42; text such as "4.2" throws
                // here and goes out as the string "4.2".
                case INTEGER:
                    return Long.parseLong(mValue.trim());
                case FLOAT:
                    return Double.parseDouble(mValue.trim());
                case BOOLEAN:
                    // Boolean.parseBoolean never throws: any text other than "true", in any case,
                    // gives false.
                    return Boolean.parseBoolean(mValue.trim());
                case JSON_OBJECT:
                    return new JSONObject(mValue);
                case JSON_ARRAY:
                    return new JSONArray(mValue);
                default:
                    return mValue;
            }
        } catch (Exception e) {
            return mValue;
        }
    }
}
