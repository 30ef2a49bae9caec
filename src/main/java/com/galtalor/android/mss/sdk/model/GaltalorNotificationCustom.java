/*
 * Holds the custom part of a notification, parsed from a JSON string with the shared
 * Galtalor.MOSHI instance; fromJson is the entry point used by GaltalorNotification.fromFirebase.
 */
package com.galtalor.android.mss.sdk.model;

import androidx.annotation.Nullable;

import com.galtalor.android.mss.sdk.Galtalor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that defines the custom part of a notification.
 *
 */
public class GaltalorNotificationCustom {
    private String siteId = "";
    private String url = "";
    private String globalEventId = "";
    private List<GaltalorNotificationMedia> media = new ArrayList<>();

    public String getSiteId() {
        return siteId;
    }

    public String getUrl() {
        return url;
    }

    public String getGlobalEventId() {
        return globalEventId;
    }

    public List<GaltalorNotificationMedia> getMedia() {
        return media;
    }

    @Nullable
    static GaltalorNotificationCustom fromJson(@Nullable String json) {
        // A null input and a parse failure both return null rather than an empty instance, so
        // callers must check the result.
        if (json == null) {
            return null;
        }
        try {
            // A new adapter is requested from MOSHI on each call.
            return Galtalor.MOSHI.adapter(GaltalorNotificationCustom.class).fromJson(json);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // media is left out of this text.
        return "GaltalorNotificationCustom{" +
                "siteId='" + siteId + '\'' +
                ", url='" + url + '\'' +
                ", globalEventId='" + globalEventId + '\'' +
                '}';
    }
}
