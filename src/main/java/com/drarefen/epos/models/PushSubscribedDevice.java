/*
 * Holds one push subscription read from its JSON by the constructor, with its ids, name, model,
 * creation time and FCM flag. Nothing changes after construction: a missing string gives null, a
 * missing time 0 and a missing flag false.
 */
package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * A phone subscribed to push notifications (GET enduser/pushSubscriptions/{appName}/{provider}).
 * JSON (names chosen from the accessors): {"oid","udid","name","model","createdTime":<ms>,"fcmDevice":bool}.
 */
public class PushSubscribedDevice {
    private final String mOid;
    private final String mUdid;
    private final String mName;
    private final String mModel;
    private final long mCreatedTime;
    private final boolean mFcmDevice;

    public PushSubscribedDevice(JSONObject json) {
        mOid = json.optString("oid", null);
        mUdid = json.optString("udid", null);
        mName = json.optString("name", null);
        mModel = json.optString("model", null);
        // Gives 0 when the field is missing, which a caller cannot tell apart from a real 0.
        mCreatedTime = json.optLong("createdTime");
        mFcmDevice = json.optBoolean("fcmDevice");
    }

    public String getOId() {
        return mOid;
    }

    public String getUdid() {
        return mUdid;
    }

    public String getName() {
        return mName;
    }

    public String getModel() {
        return mModel;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public boolean isFcmDevice() {
        return mFcmDevice;
    }
}
