package com.drarefen.epos.utils;

import org.json.JSONObject;

/**
 * Helpers for JSON text built by hand.
 */
public final class JSONUtils {

    private JSONUtils() {
    }

    /**
     * One member of a JSON object: {@code "key":value}, followed by a comma when {@code trailingComma}. A String value
     * is quoted and escaped, numbers and booleans are written as they are, null as {@code null}.
     */
    public static String formatParam(String key, Object value, boolean trailingComma) {
        String text;
        if (value == null) {
            text = "null";
        } else if (value instanceof Number || value instanceof Boolean) {
            text = value.toString();
        } else {
            // Any other object is written as its toString, quoted and escaped.
            text = JSONObject.quote(value.toString());
        }
        // The key is quoted and escaped too: ("on", true, true) gives "on":true, with the comma.
        return JSONObject.quote(key) + ":" + text + (trailingComma ? "," : "");
    }
}
