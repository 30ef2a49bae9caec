/*
 * Holds a number and a client id, set once through a package-private constructor and read through
 * getters.
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorEmergencyData {

    private String clientId;
    private String number;

    /**
     * Takes the number first, then the client id.
     */
    GaltalorEmergencyData(String number, String clientId) {
        this.clientId = clientId;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public String getClientId() {
        return clientId;
    }
}
