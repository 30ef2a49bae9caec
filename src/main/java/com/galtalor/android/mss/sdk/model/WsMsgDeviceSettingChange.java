/*
 * Reports changed camera settings, each of which can be undefined: sound recording as an int that
 * defaults to -1, and the other two as nullable values.
 */
package com.galtalor.android.mss.sdk.model;

public class WsMsgDeviceSettingChange extends WsMsg {
    public final static String KEY = "device.setting.change";
    private int sound_recording_enabled = -1;  // by default, we consider that it is not defined
    private Boolean hd_video_enabled = null;
    private String video_mode = null;

    public int getSoundRecordingEnabled() {
        return sound_recording_enabled;
    }

    public Boolean isHdVideoEnabled() {
        return hd_video_enabled;
    }

    public String getVideoMode() { return video_mode; }

    /**
     * Maps -1 to null, 1 to true and any other value to false. For example, 2 gives false.
     */
    public Boolean getSoundRecordingEnabledAsBoolean() {
        Boolean res = null;
        if (sound_recording_enabled != -1)
            res = (sound_recording_enabled == 1);
        return res;
    }
}
