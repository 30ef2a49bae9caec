package com.galtalor.android.mss.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * List payload of the API: the server wraps every collection in an "items" array.
 */
public class GaltalorItems<T> {

    /**
     * Empty rather than null when the server leaves the array out.
     */
    private List<T> items = new ArrayList<>();

    /**
     * Returns the list itself, so changing it changes this payload.
     */
    public List<T> getItems() {
        return items;
    }
}
