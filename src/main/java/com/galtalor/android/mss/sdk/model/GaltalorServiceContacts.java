/*
 * Holds a service's contact data: a first contact set by default, an optional second contact, and
 * the authority to call.
 */
package com.galtalor.android.mss.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GaltalorServiceContacts {

    private GaltalorServiceContact contact1 = new GaltalorServiceContact();
    @Nullable
    private GaltalorServiceContact contact2 = null;
    @NonNull
    private GaltalorServiceAuthority authority = new GaltalorServiceAuthority();

    public GaltalorServiceContact getContact1() {
        return contact1;
    }

    @Nullable
    public GaltalorServiceContact getContact2() {
        return contact2;
    }

    public GaltalorServiceContact getOrEmptyContact2() {
        // The empty contact is made fresh on each call and not stored, so edits to it are lost.
        if (contact2 == null) {
            return new GaltalorServiceContact();
        }
        return contact2;
    }

    @NonNull
    public GaltalorServiceAuthority getAuthority() {
        return authority;
    }
}
