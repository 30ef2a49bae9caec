/*
 * Invitation addressed by email rather than site id, with profiles, display name and photo id. The
 * caller's profile list is stored, not copied.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.List;

public class ApiParamSendInvitation {
    List<GaltalorProfile> profiles;
    String email;
    String display_name;
    String photo_id;

    public ApiParamSendInvitation(List<GaltalorProfile> profiles, String email, String display_name, String photo_id) {
        this.profiles = profiles;
        this.email = email;
        this.display_name = display_name;
        this.photo_id = photo_id;
    }
}
