/*
 * Groups two contact updaters and one authority updater into a single GaltalorServiceContacts
 * update, and any slot left unset stays null. The nested updaters are kept by reference, so
 * changes made to them after a setter call still show here.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

/**
 * Builder for GaltalorServiceContacts that nests one contact updater per slot.
 */
public class UpdaterServiceContacts extends UpdaterWithJavaReflection<GaltalorServiceContacts> {

    private UpdaterServiceContact contact1 = null;
    private UpdaterServiceContact contact2 = null;
    /**
     * Unlike the two contact slots, the authority slot is wrapped in UpdaterNullableValue rather
     * than held directly.
     */
    private UpdaterNullableValue<UpdaterServiceAuthority> authority = null;

    public UpdaterServiceContacts() {
        super(GaltalorServiceContacts.class);
    }

    public UpdaterServiceContacts setContact1(UpdaterServiceContact contact1) {
        this.contact1 = contact1;
        return this;
    }

    public UpdaterServiceContacts setContact2(UpdaterServiceContact contact2) {
        this.contact2 = contact2;
        return this;
    }

    public UpdaterServiceContacts setAuthority(UpdaterNullableValue<UpdaterServiceAuthority> authority) {
        this.authority = authority;
        return this;
    }
}
