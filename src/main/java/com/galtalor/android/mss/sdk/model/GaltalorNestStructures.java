package com.galtalor.android.mss.sdk.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Nest structures reply.
 * This represent a list of nest structure wrapped in an object.
 */
public class GaltalorNestStructures {

    /**
     * Defaults to an empty list, so a reply without structures yields no entries rather than null.
     */
    @NonNull
    private List<GaltalorNestStructure> structures = new ArrayList<>();

    public @NonNull
    List<GaltalorNestStructure> getStructures() {
        return structures;
    }

}
