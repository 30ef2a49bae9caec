package com.drarefen.epos.utils;

import java.util.UUID;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Whether the text is null or empty. */
    public static boolean isEmpty(String value) {
        // A text of spaces only is not empty.
        return value == null || value.isEmpty();
    }

    /** Whether any of the texts is null or empty. */
    public static boolean isEmptyAny(String... values) {
        // Called with no texts at all, this gives false.
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /** A new unique id (for objects created locally, before the server gives theirs). */
    public static String createUID() {
        // A random version 4 UUID of 36 characters, unique by chance alone.
        return UUID.randomUUID().toString();
    }
}
