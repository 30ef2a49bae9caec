package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

import java.util.List;

/**
 * Builder for a partial update of a GaltalorServiceAxaContact. Each field stays null until its setter
 * is called, and the setters return this so calls can be chained.
 */
public class UpdaterServiceAxaContact extends UpdaterWithJavaReflection<GaltalorServiceAxaContact> {

    private String client_number = null;
    private String emergency_phone = null;
    private List<String> authorized_profiles = null;

    public UpdaterServiceAxaContact() {
        super(GaltalorServiceAxaContact.class);
    }

    public UpdaterServiceAxaContact setClientNumber(String client_number) {
        this.client_number = client_number;
        return this;
    }

    public UpdaterServiceAxaContact setEmergencyPhone(String emergency_phone) {
        this.emergency_phone = emergency_phone;
        return this;
    }

    public UpdaterServiceAxaContact setAuthorizedProfiles(List<String> authorized_profiles) {
        this.authorized_profiles = authorized_profiles;
        return this;
    }
}
