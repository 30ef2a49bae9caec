/*
 * Models the device state condition of a trigger, built by the app from a device URL, state name,
 * operator and values, or read from JSON, and written back with toJSON. Values are always held as
 * strings, and mTypeString records whether they go out as JSON strings or as numbers. Reading JSON
 * sets that flag from the value types it finds, and toJSON converts each value through number when
 * the flag is false.
 */
package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The condition of a trigger: the state {@code stateName} of a device compared with {@code values}.
 * JSON (names chosen from the accessors): {"root":"STATIC","deviceUrl","deviceUrl1","deviceUrls":[..],"stateName",
 * "operator":"EQUALS|NOT_EQUALS|GREATER_THAN|LOWER_THAN","values":[..],"activationDelay":<ms>}; the values are JSON
 * strings, or numbers when the condition is not of string type ({@link #isTypeString(boolean)}).
 */
public class StaticDeviceStateCondition {

    public enum RootCondition {
        STATIC
    }

    public enum Operator {
        EQUALS, NOT_EQUALS, GREATER_THAN, LOWER_THAN;

        /** The operator of that name (any case), or null. */
        public static Operator fromString(String value) {
            for (Operator operator : values()) {
                if (operator.name().equalsIgnoreCase(value)) {
                    return operator;
                }
            }
            return null;
        }
    }

    private final RootCondition mRoot;
    private final String mDeviceUrl;
    private final String mDeviceUrl1;
    private final List<String> mDeviceUrls = new ArrayList<>();
    private final List<String> mValues;
    private final Operator mOperator;
    private final String mStateName;
    /**
     * True unless the JSON held a non-string value or isTypeString(false) was called.
     */
    private boolean mTypeString = true;
    private long mActivationDelay;

    public StaticDeviceStateCondition(RootCondition root, String deviceUrl, List<String> values, Operator operator,
                                      String stateName) {
        mRoot = root;
        mDeviceUrl = deviceUrl;
        mDeviceUrl1 = null;
        // A null list becomes an empty one, so toJSON can loop without a check. This constructor
        // leaves deviceUrl1 null, deviceUrls empty and activationDelay 0.
        mValues = values != null ? values : new ArrayList<>();
        mOperator = operator;
        mStateName = stateName;
    }

    public StaticDeviceStateCondition(JSONObject json) {
        RootCondition root = RootCondition.STATIC;
        // STATIC is the only constant and also the default, so the root is STATIC whatever the
        // field holds.
        for (RootCondition condition : RootCondition.values()) {
            if (condition.name().equals(json.optString("root"))) {
                root = condition;
            }
        }
        mRoot = root;
        mDeviceUrl = json.optString("deviceUrl", null);
        mDeviceUrl1 = json.optString("deviceUrl1", null);
        mDeviceUrls.addAll(ConditionGroupEvaluationStatus.strings(json.optJSONArray("deviceUrls")));
        mValues = new ArrayList<>();
        JSONArray values = json.optJSONArray("values");
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                Object value = values.opt(i);
                // Turns false if any value is not a JSON string and never turns back. For example,
                // ["20", 21] gives false, so toJSON later sends both as numbers; no values keeps
                // it true.
                mTypeString &= value instanceof String;
                // Numbers become their text, so 21 gives "21" and 21.5 gives "21.5".
                mValues.add(String.valueOf(value));
            }
        }
        // An unknown or missing operator gives null, and toJSON then leaves "operator" out.
        mOperator = Operator.fromString(json.optString("operator"));
        mStateName = json.optString("stateName", null);
        mActivationDelay = json.optLong("activationDelay");
    }

    public String getDeviceUrl() {
        return mDeviceUrl;
    }

    public String getDeviceUrl1() {
        return mDeviceUrl1;
    }

    public List<String> getDeviceUrls() {
        return mDeviceUrls;
    }

    public List<String> getValues() {
        return mValues;
    }

    public Operator getOperator() {
        return mOperator;
    }

    /** Sets whether the values are sent as JSON strings (true) or as numbers (false). */
    public void isTypeString(boolean typeString) {
        mTypeString = typeString;
    }

    /** How long (ms) the condition must hold before the trigger fires. */
    public void setActivationDelay(long activationDelay) {
        mActivationDelay = activationDelay;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("root", mRoot != null ? mRoot.name() : null);
            json.put("deviceUrl", mDeviceUrl);
            json.put("deviceUrl1", mDeviceUrl1);
            // Always written, as [] when there are no URLs.
            json.put("deviceUrls", new JSONArray(mDeviceUrls));
            json.put("stateName", mStateName);
            json.put("operator", mOperator != null ? mOperator.name() : null);
            JSONArray values = new JSONArray();
            for (String value : mValues) {
                values.put(mTypeString ? value : number(value));
            }
            json.put("values", values);
            json.put("activationDelay", mActivationDelay);
        } catch (JSONException ignored) {
            // put() only throws on a null key or a non-finite number
        }
        return json;
    }

    /**
     * Parses the trimmed text as a double and returns a long for whole numbers, so "21" and "21.0"
     * both give 21 and "21.5" gives 21.5.
     */
    private static Object number(String value) {
        try {
            double number = Double.parseDouble(value.trim());
            // The magnitude check keeps numbers too large for a long, such as 1e19, as doubles
            // instead of letting the cast clamp them.
            if (number == Math.rint(number) && Math.abs(number) < Long.MAX_VALUE) {
                return (long) number;
            }
            return number;
        } catch (RuntimeException e) {
            return value;
        }
    }
}
