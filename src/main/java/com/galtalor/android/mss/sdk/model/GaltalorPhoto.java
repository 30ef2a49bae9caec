package com.galtalor.android.mss.sdk.model;

/**
 * Photo model.
 * This represent the photo of a site that can be distributed to anyone.
 */
public class GaltalorPhoto {

    /**
     * Empty default means a parsed photo without an id equals EMPTY's id.
     */
    private String photo_id = "";

    /**
     * Photo with an empty photo_id
     */

    public static final GaltalorPhoto EMPTY = new GaltalorPhoto();

    /**
     * The current photo id
     * @return id
     */
    public String getPhotoId() {
        return this.photo_id;
    }

}
