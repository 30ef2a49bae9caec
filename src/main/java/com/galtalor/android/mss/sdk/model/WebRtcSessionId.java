/*
 * Reads the session id from the session_id entry of a string map filled from outside. It throws
 * NullPointerException if payload is still null.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.Map;

public class WebRtcSessionId {
    @SuppressWarnings("unused")
    Map<String, String> payload;

    public String getSessionId() {
        return payload.get("session_id");
    }
}
