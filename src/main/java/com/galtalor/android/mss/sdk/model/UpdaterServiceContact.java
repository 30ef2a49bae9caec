/*
 * Collects up to seven string fields of one contact for a GaltalorServiceContact update, whose
 * class is passed to the superclass. Callers chain the setters and then pass the object on.
 * Nothing here validates or trims the values, so an empty string is stored as given and stays
 * distinct from an unset null.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

/**
 * Builder for a partial update of a GaltalorServiceContact. Every field starts as null and is filled
 * only by its setter. All setters return this for chaining.
 */
public class UpdaterServiceContact extends UpdaterWithJavaReflection<GaltalorServiceContact> {

    /**
     * These private fields have no getters, so code outside this class, the superclass included,
     * can read them only by reflection.
     */
    private String user_id = null;
    private String phone = null;
    private String email = null;
    private String first_name = null;
    private String last_name = null;
    private String pass_code = null;
    private String duress_code = null;

    public UpdaterServiceContact() {
        // Hands the target model class to the superclass constructor.
        super(GaltalorServiceContact.class);
    }


    public UpdaterServiceContact setUserId(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public UpdaterServiceContact setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UpdaterServiceContact setEmail(String email) {
        this.email = email;
        return this;
    }

    public UpdaterServiceContact setFirstName(String first_name) {
        this.first_name = first_name;
        return this;
    }

    public UpdaterServiceContact setLastName(String last_name) {
        this.last_name = last_name;
        return this;
    }

    public UpdaterServiceContact setPassCode(String pass_code) {
        this.pass_code = pass_code;
        return this;
    }

    public UpdaterServiceContact setDuressCode(String duress_code) {
        this.duress_code = duress_code;
        return this;
    }

}
