package com.galtalor.android.mss.sdk.model;

/**
 * Site services model.
 * This model describes the different local services that are enabled on the site.
 */
public class GaltalorServiceAxa extends GaltalorService {

    /**
     * Default instance keeps getData() non-null unless the reply sets it to null.
     */
    private GaltalorServiceAxaContact data = new GaltalorServiceAxaContact();

    public GaltalorServiceAxaContact getData() {
        return data;
    }
}
