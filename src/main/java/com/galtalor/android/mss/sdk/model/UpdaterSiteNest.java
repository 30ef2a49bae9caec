/*
 * Holds up to six optional values, two strings and four flags, for one GaltalorNestInfo update.
 * Each setter stores its argument and returns this so that calls can be chained.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

/**
 * Builder for a partial update of GaltalorNestInfo. The flags use boxed Boolean, so null can be told
 * apart from false.
 */
public class UpdaterSiteNest extends UpdaterWithJavaReflection<GaltalorNestInfo> {

    private String status = null;
    private String nest_structure_id = null;
    /**
     * Passing null to any flag setter returns that flag to unset, because the field then holds the
     * same value it started with.
     */
    private Boolean allow_away = null;
    private Boolean allow_home = null;
    private Boolean enable_siren_notification = null;
    private Boolean report_into_stream = null;

    public UpdaterSiteNest() {
        super(GaltalorNestInfo.class);
    }

    public UpdaterSiteNest setStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * The id is stored exactly as given, and no format check is made here.
     */
    public UpdaterSiteNest setNestStructureId(String nest_structure_id) {
        this.nest_structure_id = nest_structure_id;
        return this;
    }

    public UpdaterSiteNest setAllowAway(Boolean allow_away) {
        this.allow_away = allow_away;
        return this;
    }

    public UpdaterSiteNest setAllowHome(Boolean allow_home) {
        this.allow_home = allow_home;
        return this;
    }

    public UpdaterSiteNest setEnableSirenNotification(Boolean enable_siren_notification) {
        this.enable_siren_notification = enable_siren_notification;
        return this;
    }

    public UpdaterSiteNest setReportIntoStream(Boolean report_into_stream) {
        this.report_into_stream = report_into_stream;
        return this;
    }

}
