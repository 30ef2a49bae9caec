package com.galtalor.android.mss.sdk.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * You shouldn't have anything to do with this class
 */
public class GaltalorCurrentServiceCvrStatus {
    private boolean displayed = false;

    private boolean available = false;

    private boolean warning = false;

    /**
     * Defaults to 1 here but to 0 in GaltalorDeviceJson, so a missing value reads differently in the
     * two places.
     */
    private int cvr_span = 1;

    private String linked_code = "";

    private List<GaltalorCurrentServiceCameraStatus> cameras = new ArrayList<>();

    public boolean isDisplayed() {
        return displayed;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isWarning() {
        return warning;
    }

    public int getCvrSpan() {
        return cvr_span;
    }

    public String getLinkedCode() {
        return linked_code;
    }

    public List<GaltalorCurrentServiceCameraStatus> getCameras() {
        return cameras;
    }

    /**
     * Returns a list of device ids that have CVR active. If no camera has CVR active, the first camera is considered as having CVR enabled
     * @return a list of device ids that have CVR active
     */
    public Set<String> getDeviceIdWithCvrActive()
    {
        // A set, so a device id listed twice counts once.
        Set<String> devices = new HashSet<>();
        String firstCamera = null;
        for (GaltalorCurrentServiceCameraStatus camera : this.cameras)
        {
            // Takes the first camera's id even when it is not active, so it can serve as the
            // fallback below.
            if (firstCamera == null)
                firstCamera = camera.getDeviceId();
            if (camera.isCvrActive())
                devices.add(camera.getDeviceId());
        }

        // No cameras gives an empty set; cameras with none active give a set holding only the
        // first one, e.g. ids A, B, both inactive, give {A}.
        if (devices.size() == 0 && firstCamera != null)
            devices.add(firstCamera);

        return devices;
    }
}
