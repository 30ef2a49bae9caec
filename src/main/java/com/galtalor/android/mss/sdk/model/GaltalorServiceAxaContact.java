package com.galtalor.android.mss.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class GaltalorServiceAxaContact  {

    private String client_number = "";
    private String emergency_phone = "";
    /**
     * Defaults to 2 when the reply omits it.
     */
    private int intervention_count = 2;
    private List<String> authorized_profiles = new ArrayList<>();

    public String getClientNumber() {
        return client_number;
    }

    public String getEmergencyPhone() {
        return emergency_phone;
    }

    /**
     * Checked against the raw strings in authorized_profiles; matching is exact.
     */
    public boolean isNeighborAuthorized() {
        return this.authorized_profiles.contains(GaltalorProfile.NEIGHBOR);
    }

    public boolean isFamilyAuthorized() {
        return this.authorized_profiles.contains(GaltalorProfile.FAMILY);
    }

    public int getInterventionCount() {
        return this.intervention_count;
    }

    /**
     * Return the list of valid profile for this service contact. The Admin profile
     * is always included.
     *
     * @param neighborAuthorized is in the list
     * @param familyAuthorized is in the list
     * @return list of valid profile for the service contact.
     */
    public static List<String> buildAuthorizedProfiles(boolean neighborAuthorized, boolean familyAuthorized) {
        List<String> list = new ArrayList<>();
        list.add(GaltalorProfile.ADMIN);
        if (neighborAuthorized) {
            list.add(GaltalorProfile.NEIGHBOR);
        }
        if (familyAuthorized) {
            list.add(GaltalorProfile.FAMILY);
        }
        return list;
    }
}
