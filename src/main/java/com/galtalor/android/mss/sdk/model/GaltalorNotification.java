/*
 * Turns a Firebase data message's string map into a notification model through fromFirebase, which
 * also parses the nested custom JSON with GaltalorNotificationCustom; splitMessageColon then cuts
 * the message into a first and second part.
 */
package com.galtalor.android.mss.sdk.model;

import android.util.Pair;

import java.util.Map;

public class GaltalorNotification {
    public static final String CATEGORY_MOTION_DETECTION = "detection_video";
    public static final String CATEGORY_GEOFENCING = "activate";
    public static final String CATEGORY_LORAWAN = "lora_test";

    private String sound = "";
    private String message = "";
    private String category = "";

    private GaltalorNotificationCustom custom = new GaltalorNotificationCustom();

    public String getSound() {
        return sound;
    }

    public String getMessage() {
        return message;
    }

    public String getCategory() {
        return category;
    }

    public GaltalorNotificationCustom getCustom() {
        return custom;
    }

    /**
     * Map lookups return null for missing keys, so sound and category may end up null despite the ""
     * defaults; message keeps its "" default.
     */
    public static GaltalorNotification fromFirebase(Map<String, String> data) {
        GaltalorNotification galtalorNotification = new GaltalorNotification();
        galtalorNotification.sound = data.get("sound");
        String message = data.get("message");
        if (message != null) {
            galtalorNotification.message = message;
        }
        galtalorNotification.category = data.get("category");
        // custom becomes null when the key is absent or its JSON fails to parse, which replaces
        // the empty default object; toString then prints "null" for it.
        galtalorNotification.custom = GaltalorNotificationCustom.fromJson(data.get("custom"));
        return galtalorNotification;
    }

    private static final String NOTIF_SEPARATOR = ": ";

    public Pair<String, String> splitMessageColon() {
        // message is never null here, since fromFirebase keeps the "" default for a missing key.
        String[] messageArray = getMessage().split(NOTIF_SEPARATOR);
        // Only the first two pieces are used: "Home: Door open" gives ("Home", "Door open") and
        // "A: B: C" gives ("A", "B"). split drops trailing empty pieces, so "Home: " yields one
        // piece and goes to the else branch.
        if (messageArray.length >= 2) {
            return new Pair<>(messageArray[0], messageArray[1]);
        } else {
            // With no separator, the whole message becomes the second value and the first is
            // empty.
            return new Pair<>("", getMessage());
        }
    }

    @Override
    public String toString() {
        return "Notif : category= " + category + " message=" + message + " sound=" + sound + " custom=" +
                custom;
    }
}
