/*
 * Callback receiving a boolean live-playback status from the player.
 */
package com.galtalor.android.mss.sdk;

public interface CameraPlayerLiveListener {
    void onPlayerLiveStatusUpdate(boolean isPlaying);
}
