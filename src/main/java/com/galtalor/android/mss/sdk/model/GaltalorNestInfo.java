package com.galtalor.android.mss.sdk.model;

import androidx.annotation.NonNull;

/**
 * Current status of a Nest linking.
 * This represent a simple linking object for a nest thing.
 */
public class GaltalorNestInfo {

    /**
     * Known values of status; the field itself is a plain string and may hold others.
     */
    public static final String STATUS_LINKABLE = "linkable";
    public static final String STATUS_LINKED = "linked";
    public static final String STATUS_INCOMPLETE = "incomplete";

    @NonNull
    private String status = "";
    @NonNull
    private String nest_structure_id = "";
    /**
     * All flags default to false, so a missing field reads as disabled.
     */
    private boolean allow_away = false;
    private boolean allow_home = false;
    private boolean enable_siren_notification = false;
    private boolean report_into_stream = false;

    /**
     * Current status of the site Nest configuration
     */
    @NonNull
    public String getStatus() {
        return this.status;
    }

    /**
     * The current structure id for the nest family
     */
    @NonNull
    public String getNestStructureId() {
        return this.nest_structure_id;
    }

    /**
     * Should nest be enabled when in Nest is in away mode
     */
    public boolean isAllowAway() {
        return this.allow_away;
    }

    /**
     * Should nest be enabled when in Nest is in Home mode
     */
    public boolean isAllowHome() {
        return this.allow_home;
    }

    /**
     * Is the siren notification enabled
     */
    public boolean isEnableSirenNotification() {
        return this.enable_siren_notification;
    }

    /**
     * Should galtalor report Nest smoke event ?
     */
    public boolean isReportIntoStream() {
        return this.report_into_stream;
    }
}
