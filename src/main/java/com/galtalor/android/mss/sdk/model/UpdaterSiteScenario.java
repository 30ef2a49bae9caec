/*
 * Gathers the optional parts of one scheduled scenario for a GaltalorSiteScenario update: its
 * time, days, security level, action, enabled flag and sync status. Setters store the value and
 * return this, and nothing here checks one field against another.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Builder for a partial update of GaltalorSiteScenario. All fields start as null except
 * random_delay_limit.
 */
public class UpdaterSiteScenario extends UpdaterWithJavaReflection<GaltalorSiteScenario> {

    private String status = null;
    private String time = null;
    /**
     * The list is kept by reference, so later changes to the caller's list show in this updater.
     */
    private List<String> days = null;
    private String security_level = null;
    private Boolean enabled = null;
    private String action = null;
    /**
     * As a primitive int, this field cannot be left unset: a fresh updater already holds 0, and
     * setRandomDelayLimit(0) leaves it looking exactly the same.
     */
    private int random_delay_limit = 0;
    private String sync_status = null;

    public UpdaterSiteScenario() {
        super(GaltalorSiteScenario.class);
    }

    public UpdaterSiteScenario setStatus(String status) {
        this.status = status;
        return this;
    }

    public UpdaterSiteScenario setTime(String time) {
        this.time = time;
        return this;
    }

    public UpdaterSiteScenario setDays(List<String> days) {
        this.days = days;
        return this;
    }

    public UpdaterSiteScenario setSecurityLevel(@Nullable String security_level) {
        this.security_level = security_level;
        return this;
    }

    public UpdaterSiteScenario setEnabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public UpdaterSiteScenario setAction(String action) {
        this.action = action;
        return this;
    }

    public UpdaterSiteScenario setRandomDelayLimit(int random_delay_limit) {
        this.random_delay_limit = random_delay_limit;
        return this;
    }

    public UpdaterSiteScenario setSyncStatus(String sync_status) {
        this.sync_status = sync_status;
        return this;
    }
}
