/*
 * One camera media entry in a notification's custom part; the fields have no initial values and
 * nothing here sets them, so each getter returns null unless they are filled from outside.
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorNotificationMedia {
    private String camera_id;
    private String timeline_event_id;
    private String video_url;
    private String snapshot_url;
    private String camera_label;

    public String getCameraId() {
        return camera_id;
    }

    public String getTimelineEventId() {
        return timeline_event_id;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public String getSnapshotUrl() {
        return snapshot_url;
    }

    public String getCameraLabel() {
        return camera_label;
    }
}
