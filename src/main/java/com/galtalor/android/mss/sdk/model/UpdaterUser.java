/*
 * Collects up to eight optional user fields, from names and phone to locale and a selected site
 * id, for an update built against GaltalorUserBase. Besides the chained setters, writeTo applies
 * the same values to a GaltalorSiteUser through the superclass's writeToWithReflection.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

/**
 * Builder for a partial update of GaltalorUserBase. Every field starts as null.
 */
public class UpdaterUser extends UpdaterWithJavaReflection<GaltalorUserBase> {

    private String firstname = null;
    private String lastname = null;
    private String username = null;
    private String phone = null;
    private String photo_id = null;
    private String locale = null;
    private String control_pwd = null;
    private String alexa_selected_site_id = null;

    /**
     * The constructor names GaltalorUserBase while writeTo names GaltalorSiteUser, so one updater
     * is used with both types.
     */
    public UpdaterUser() {
        super(GaltalorUserBase.class);
    }

    public UpdaterUser setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public UpdaterUser setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public UpdaterUser setUsername(String username) {
        this.username = username;
        return this;
    }

    public UpdaterUser setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UpdaterUser setPhotoId(String photo_id) {
        this.photo_id = photo_id;
        return this;
    }

    public UpdaterUser setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public UpdaterUser setControlPwd(String control_pwd) {
        this.control_pwd = control_pwd;
        return this;
    }

    public UpdaterUser setAlexaSelectedSiteId(String alexa_selected_site_id) {
        this.alexa_selected_site_id = alexa_selected_site_id;
        return this;
    }

    /**
     * Writes these fields into a GaltalorSiteUser by reflection, passing GaltalorSiteUser.class rather
     * than the GaltalorUserBase class given to the constructor.
     */
    public void writeTo(GaltalorSiteUser userBase) {
        // Passes on the object it is given, so the values are applied to that caller-owned
        // instance.
        writeToWithReflection(userBase, GaltalorSiteUser.class);
    }

}
