/*
 * Holds one member of a site: identity and contact fields, presence, profiles, invitation status,
 * photo, geofence, access code and last access time. getDisplayName picks the first non-empty of
 * username, display name, first name and email, and COMPARATOR_NAME_ASC sorts users by that value.
 * The enabled state comes from the profile list, and invitation acceptance follows the same rule
 * as GaltalorSiteInvitation. Only the invitation status, profiles, presence display and geofence
 * have setters.
 */
package com.galtalor.android.mss.sdk.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GaltalorSiteUser {
    public static final Comparator<GaltalorSiteUser> COMPARATOR_NAME_ASC = new Comparator<GaltalorSiteUser>() {
        @Override
        public int compare(GaltalorSiteUser galtalorSiteUser, GaltalorSiteUser t1) {
            // String.compareTo is case-sensitive and compares char codes, so "Bob" sorts before
            // "alice" because 'B' (66) is below 'a' (97).
            return galtalorSiteUser.getDisplayName().compareTo(t1.getDisplayName());
        }
    };

    private String user_id = "";
    private String firstname = "";
    private String lastname = "";
    private String username = "";
    private String phone = "";
    private String locale = "";
    private String email = "";
    private String display_name = "";
    /**
     * Boxed, so isPresent can return null as well as true or false.
     */
    private Boolean is_present = null;
    private List<GaltalorProfile> profiles = new ArrayList<>();
    private String invitation_status = "";
    private String photo_id = "";
    private boolean display_my_presence = false;
    private GaltalorGeofence geofence = null;
    private String access_code = "";
    private String last_access_at = "";

    public String getUserId() {
        return user_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getUsername() {
        return username;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public String getLocale() {
        return locale;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoId() {
        return photo_id;
    }

    @Nullable
    public String getAccessCode() {
        return access_code;
    }

    @Nullable
    public Boolean isPresent() {
        return is_present;
    }

    /**
     * Wraps the current profile list in a new GaltalorProfiles on each call.
     */
    public GaltalorProfiles getProfiles() {
        return new GaltalorProfiles(profiles);
    }

    public String getInvitationStatus() {
        return invitation_status;
    }

    /**
     * Same rule as GaltalorSiteInvitation.isAccepted(): anything but pending or declined is accepted.
     */
    public boolean isInvitationAccepted(){
        return !TextUtils.equals(invitation_status, GaltalorSiteInvitation.PENDING) && !TextUtils.equals(invitation_status, GaltalorSiteInvitation.DECLINED);
    }

    /**
     * Get user displayed username. If it's a proper user, it has a username or at least a firstname. If it's a generic,
     * you may only grab the email, or a displayname.
     */
    public String getDisplayName(){
        // The fallback checks only for emptiness and trims afterwards, so a username of "  " is
        // not empty, wins, and comes back as "". Example: username "", display_name "", firstname
        // "Ann" gives "Ann".
        return (
                !TextUtils.isEmpty(username) ? username :
                !TextUtils.isEmpty(display_name) ? display_name :
                !TextUtils.isEmpty(firstname) ? firstname : email
        ).trim();
    }

    /**
     * is at least one of the profiles enabled ?
     */
    public boolean isEnabled(){
        // An empty profile list gives false; the loop stops at the first enabled profile.
        for(GaltalorProfile profile : profiles){
            if(profile.isEnabled()){
                return true;
            }
        }
        return false;
    }

    public void setInvitationStatus(String status) {
        invitation_status = status;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in isEnabled and
     * getProfiles.
     */
    public void setProfiles(List<GaltalorProfile> profiles) {
        this.profiles = profiles;
    }

    public boolean isDisplayMyPresence() {
        return this.display_my_presence;
    }

    /**
     * @param display whether the own-user should be displayed as present
     */
    public void setDisplayMyPresence(boolean display) {
        this.display_my_presence = display;
    }

    public GaltalorGeofence getGeofence() {
        return geofence;
    }

    /**
     * getGeofence returns null until this is called.
     */
    public void setGeofence(GaltalorGeofence geofence) {
        this.geofence = geofence;
    }

    public String getLastAccessAt() {
        return last_access_at;
    }

    @Override
    public String toString() {
        // Lists every field except display_my_presence and geofence.
        return "GaltalorSiteUser{" +
                "user_id='" + user_id + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", username='" + username + '\'' +
                ", phone='" + phone + '\'' +
                ", locale='" + locale + '\'' +
                ", email='" + email + '\'' +
                ", display_name='" + display_name + '\'' +
                ", is_present=" + is_present +
                ", profiles=" + profiles +
                ", invitation_status='" + invitation_status + '\'' +
                ", photo_id='" + photo_id + '\'' +
                ", access_code='" + access_code + '\'' +
                ", last_access_at='" + last_access_at + '\'' +
                '}';
    }
}
