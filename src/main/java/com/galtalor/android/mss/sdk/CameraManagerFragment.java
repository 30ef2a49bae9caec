package com.galtalor.android.mss.sdk;

/**
 * The camera manager that {@link CameraManagerFragmentBase#createOrAttach} adds to the host
 * activity; the player itself is in the base class.
 */
public class CameraManagerFragment extends CameraManagerFragmentBase {

    /**
     * New data of the camera (its status after a shutter change, its settings): the live follows
     * the shutter and the player redraws.
     */
    @Override
    public void onDataUpdate(GaltalorData data, boolean refreshData) {
        // The live is checked first, so the redraw shows the state after any shutter change.
        checkLiveStreamAndShutterStatus();
        provokeInvalidateCameraPlayerView();
    }
}
