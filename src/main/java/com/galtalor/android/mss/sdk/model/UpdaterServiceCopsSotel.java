/*
 * Pairs a status string with a nested contacts updater for one GaltalorServiceCopsSotel update,
 * with setters that return this for chaining.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

/**
 * Builder for a GaltalorServiceCopsSotel update.
 */
public class UpdaterServiceCopsSotel extends UpdaterWithJavaReflection<GaltalorServiceCopsSotel> {

    private String status = null;
    private UpdaterServiceContacts data = null;
    /**
     * name has no setter, so every instance carries the fixed value sotel alongside whatever
     * callers set.
     */
    private String name = "sotel";

    public UpdaterServiceCopsSotel() {
        super(GaltalorServiceCopsSotel.class);
    }

    public UpdaterServiceCopsSotel setStatus(String status) {
        this.status = status;
        return this;
    }

    public UpdaterServiceCopsSotel setData(UpdaterServiceContacts data) {
        this.data = data;
        return this;
    }
}
