/*
 * Carries a snapshot URL that is empty until filled. Its KEY equals WsMsg.KEY_SNAPSHOTREADY.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgSnapshotReady extends WsMsg {
    public final static String KEY = "snapshotready";

    private String snapshot_url = "";

    public String getSnapshotUrl() {
        return snapshot_url;
    }
}
