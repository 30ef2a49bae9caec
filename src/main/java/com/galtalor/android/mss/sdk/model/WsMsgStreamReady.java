/*
 * Carries the stream URL for video.stream.ready. Unlike most message fields, it is null, not
 * empty, until filled.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgStreamReady extends WsMsg {
    public final static String KEY = "video.stream.ready";

    private String stream_url;

    public String getStreamUrl() {
        return stream_url;
    }
}
