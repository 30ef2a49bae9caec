/*
 * Carries one SDP answer string together with a type field fixed to answer.
 */
package com.galtalor.android.mss.sdk.model;

public class WebRtcAnswer {

    private static String TYPE = "answer";

    @SuppressWarnings("unused")
    private String type = TYPE;
    @SuppressWarnings("unused")
    private String sdp;

    public WebRtcAnswer(String sdp) {
        this.sdp = sdp;
    }
}
