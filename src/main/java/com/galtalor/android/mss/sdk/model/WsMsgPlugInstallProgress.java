/*
 * Carries progress and remaining counts for box.update.progress. Both are 0 until filled and have
 * no setters.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgPlugInstallProgress extends WsMsg {
    public final static String KEY = "box.update.progress";

    private int progress = 0;
    private int remaining = 0;

    public int getProgress() {
        return progress;
    }

    public int getRemaining() {
        return remaining;
    }
}
