package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * A message from the server to the user (interactiveNotifications, interactiveNotifications/history).
 * JSON (names chosen from the accessors): {"oid","subject","text","date":<ms>}.
 */
public class InteractiveNotification {
    private final String mOid;
    private final String mSubject;
    private final String mText;
    private final long mDate;

    public InteractiveNotification(JSONObject json) {
        // Strings are null when their key is absent.
        mOid = json.optString("oid", null);
        mSubject = json.optString("subject", null);
        mText = json.optString("text", null);
        // Date is 0, the epoch itself, when absent.
        mDate = json.optLong("date");
    }

    public String getOid() {
        return mOid;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getText() {
        return mText;
    }

    /** When it was sent, in ms since the epoch. */
    public long getDate() {
        return mDate;
    }
}
