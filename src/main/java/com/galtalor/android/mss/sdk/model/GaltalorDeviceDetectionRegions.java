/*
 * Wraps a grid of detection cells, stored as rows of Boolean flags.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.Iterator;
import java.util.List;

public class GaltalorDeviceDetectionRegions  {
    private final List<List<Boolean>> regions;

    public GaltalorDeviceDetectionRegions(List<List<Boolean>> regions) {
        this.regions = regions;
    }

    public List<List<Boolean>> getRegions() {
        return regions;
    }

    /**
     * Counts as equal to a plain List with the same nested values, so a raw grid can be compared
     * directly; any other object falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof List) {
            return(regions.equals(obj));
        }
        return super.equals(obj);
    }

    /**
     * Scans the rows in order and stops at the first true cell. For example,
     * [[false,true],[false]] returns true at the second cell; an empty grid returns false.
     */
    public boolean hasOneCaseActive() {
        Iterator<List<Boolean>> rowIterator = regions.iterator();
        while(rowIterator.hasNext()) {
            List<Boolean> row = rowIterator.next();
            Iterator<Boolean> boolIterator = row.iterator();
            while(boolIterator.hasNext()) {
                Boolean active = boolIterator.next();
                if(active) {
                    return(true);
                }
            }
        }
        return(false);
    }
}
