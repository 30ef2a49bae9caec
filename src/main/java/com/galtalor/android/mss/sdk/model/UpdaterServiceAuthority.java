/*
 * Collects phone and description changes for GaltalorServiceAuthority through chainable setters
 * that start at null. Its constructor is package-private, so instances can only be created from
 * inside this package.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

/**
 * Updater object to edit a service's information.
 */
public class UpdaterServiceAuthority extends UpdaterWithJavaReflection<GaltalorServiceAuthority> {

    private String phone = null;
    private String description = null;

    UpdaterServiceAuthority() {
        super(GaltalorServiceAuthority.class);
    }

    public UpdaterServiceAuthority setPhone(String phone) {
        this.phone = phone; return this;
    }

    public UpdaterServiceAuthority setDescription(String description) {
        this.description = description; return this;
    }
}
