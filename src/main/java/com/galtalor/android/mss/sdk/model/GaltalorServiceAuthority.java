package com.galtalor.android.mss.sdk.model;

/**
 * Authority contact called about an alarm; fields default to "" when absent.
 */
public class GaltalorServiceAuthority {
    /**
     * The phone number of the authority to call and inform about the alarm
     */
    private String phone = "";
    /**
     * The authority description (description of the alarm linked with the authority responsibilities, like "Alarm in building"...)
     *
     * @example Building
     */
    private String description = "";

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }
}
