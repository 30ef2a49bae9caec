package com.galtalor.android.mss.sdk.model;

/**
 * Site services model.
 * This model describes the different local services that are enabled on the site.
 */
public class GaltalorServiceCopsSotel extends GaltalorService {

    /**
     * Shared by cops and sotel services; defaults to empty contacts.
     */
    private GaltalorServiceContacts data = new GaltalorServiceContacts();

    public GaltalorServiceContacts getData() {
        return data;
    }
}
