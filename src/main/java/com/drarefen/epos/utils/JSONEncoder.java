package com.drarefen.epos.utils;

/**
 * Makes JSON text safe to store and send as ASCII: every character outside printable ASCII becomes its JSON
 * unicode escape (backslash, u, 4 hex digits). Encoding encoded text changes nothing, so stored and fresh values compare equal.
 */
public final class JSONEncoder {

    private JSONEncoder() {
    }

    public static String encodeJSON(String json) {
        if (json == null) {
            return null;
        }
        StringBuilder encoded = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // Only printable ASCII is kept; control characters, 0x7f and everything above are
            // escaped, one escape per UTF-16 unit.
            if (c >= 0x20 && c < 0x7f) {
                encoded.append(c);
            } else {
                encoded.append(String.format("\\u%04x", (int) c));
            }
        }
        return encoded.toString();
    }
}
