/*
 * Collects the fields of one GaltalorSiteUser update. Among them is a profile list that can be
 * copied from an existing user or taken as given, and then switched on or off as a group. Unlike
 * the other setters, setGeofence returns nothing. Getters for profiles, invitation status and
 * geofence let callers read back what they set.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Builder for a partial update of GaltalorSiteUser. It holds profile, presence and identity fields,
 * and each stays null until set.
 */
public class UpdaterSiteUser extends UpdaterWithJavaReflection<GaltalorSiteUser> {

    private String phone_number = null;
    private String display_name = null;
    private List<GaltalorProfile> profiles = null;
    private String photo_id = null;
    private String invitation_status = null;
    private GaltalorGeofence geofence = null;
    private Boolean display_my_presence = null;
    private String firstname = null;
    private String lastname = null;
    private String access_code = null;

    public UpdaterSiteUser() {
        super(GaltalorSiteUser.class);
    }

    public UpdaterSiteUser setProfilesFrom (GaltalorSiteUser user) {
        // Stores the result of copy() on the user's profile collection rather than that collection
        // itself. If getProfiles() returns null, this line throws NullPointerException.
        profiles = user.getProfiles().copy();
        return this;
    }

    /**
     * Keeps the given list itself, so setProfilesEnabled later changes the caller's GaltalorProfile
     * objects.
     */
    public UpdaterSiteUser setProfilesFrom(List<GaltalorProfile> profiles) {
        this.profiles = profiles;
        return this;
    }

    /**
     * Does nothing while no profile list is set, so setProfilesFrom must be called first.
     * Otherwise it gives the same enabled value to every profile in the list, and a null entry in
     * the list throws.
     */
    public UpdaterSiteUser setProfilesEnabled(boolean enabled) {
        if (profiles != null) {
            for(GaltalorProfile profile : profiles) {
                profile.setEnabled(enabled);
            }
        }
        return this;
    }

    public UpdaterSiteUser setInvitationStatus(String invitation_status) {
        this.invitation_status = invitation_status;
        return this;
    }

    public UpdaterSiteUser setDisplayName(String display_name) {
        this.display_name = display_name;
        return this;
    }

    public UpdaterSiteUser setAccessCode(@Nullable String access_code) {
        this.access_code = access_code;
        return this;
    }

    public UpdaterSiteUser setPhotoId(String photo_id) {
        this.photo_id = photo_id;
        return this;
    }

    public UpdaterSiteUser setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public UpdaterSiteUser setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    /**
     * Returns the list itself, so changes made through it act on this updater's profiles.
     */
    public List<GaltalorProfile> getProfiles() {
        return profiles;
    }

    public String getInvitationStatus() {
        return invitation_status;
    }

    public GaltalorGeofence getGeofence() {
        return geofence;
    }

    /**
     * Returns void, so this setter cannot be chained like the others.
     */
    public void setGeofence(GaltalorGeofence geofence) {
        this.geofence = geofence;
    }

    public UpdaterSiteUser setDisplayMyPresence(Boolean display_my_presence) {
        this.display_my_presence = display_my_presence;
        return this;
    }
}
