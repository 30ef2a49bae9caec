/*
 * Subclasses receive a session id once it has been obtained elsewhere.
 */
package com.galtalor.android.mss.sdk.model;

public abstract class WebRtcSessionIdCallback {
    public abstract void onSessionIdReceived(String sessionId);
}
