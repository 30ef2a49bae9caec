package com.galtalor.android.mss.sdk.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Nest structure.
 * This represent a single nest structure that want to be linked to galtalor.
 * This object contains sub objects for nest thermostats and protect.
 */
public class GaltalorNestStructure {

    /**
     * Empty-string defaults stand in for missing id and name.
     */
    private String structure_id = "";
    private String structure_name = "";
    /**
     * Lists start empty so callers can iterate without null checks when a structure has no devices
     * of that kind.
     */
    @NonNull
    private List<GaltalorNestDevice> thermostats = new ArrayList<>();
    @NonNull
    private List<GaltalorNestDevice> protects = new ArrayList<>();

    public String getStructureId() {
        return this.structure_id;
    }

    public String getStructureName() {
        return this.structure_name;
    }

    @NonNull
    public List<GaltalorNestDevice> getThermostats() {
        return this.thermostats;
    }

    @NonNull
    public List<GaltalorNestDevice> getProtects() {
        return this.protects;
    }

}
