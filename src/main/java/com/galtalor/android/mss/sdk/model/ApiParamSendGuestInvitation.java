/*
 * Guest invitation parameters: the profiles, a site id, a display name and a photo id. The
 * caller's profile list is stored as is, not copied.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.List;

public class ApiParamSendGuestInvitation {
    List<GaltalorProfile> profiles;
    String site_id;
    String display_name;
    String photo_id;

    public ApiParamSendGuestInvitation(List<GaltalorProfile> profiles, String site_id, String display_name, String photo_id) {
        this.profiles = profiles;
        this.site_id = site_id;
        this.display_name = display_name;
        this.photo_id = photo_id;
    }
}
