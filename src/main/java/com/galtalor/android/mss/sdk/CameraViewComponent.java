/*
 * Implemented by views that redraw from player state and device video.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo;

public interface CameraViewComponent {
    void invalidate(CameraPlayerState state, GaltalorDeviceVideo video);
}
