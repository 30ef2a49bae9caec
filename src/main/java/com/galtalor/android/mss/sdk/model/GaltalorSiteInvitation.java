/*
 * Holds a site invitation: who sent it, the sender's display name, and a status string that only
 * setInvitationStatus can change after creation.
 */
package com.galtalor.android.mss.sdk.model;

import android.text.TextUtils;

public class GaltalorSiteInvitation {

    public static final String PENDING = "pending";
    public static final String REVOKED = "revoked";
    public static final String ACCEPTED = "accepted";
    public static final String DECLINED = "declined";
    
    private String invited_by = "";
    private String invitation_status = "";
    private String invited_by_displayname = "";

    public String getInvitedBy() {
        return invited_by;
    }

    public String getInvitedByUsername() {
        return invited_by_displayname;
    }

    public String getInvitationStatus() {
        return invitation_status;
    }

    public boolean isAccepted(){
        // Any status other than pending or declined counts as accepted, so "revoked" and the empty
        // default both give true.
        return !TextUtils.equals(invitation_status, PENDING) && !TextUtils.equals(invitation_status, DECLINED);
    }

    public void setInvitationStatus(String status) {
        invitation_status = status;
    }
}
