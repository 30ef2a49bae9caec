package com.galtalor.android.mss.sdk.model;

import android.text.TextUtils;

import com.galtalor.android.mss.sdk.Utils;

import java.util.Locale;

/**
 * Base class representing an user.
 */
abstract public class GaltalorUserBase<S extends GaltalorSite> {

    /**
     * Every text field starts as an empty string rather than null, so a user built without parsed
     * data still yields non-null values from its getters.
     */
    private String user_id = "";
    private String username = "";
    private String firstname = "";
    private String lastname = "";
    private String display_name = "";
    private String gender = "";
    private String locale = "";
    private String phone = "";
    /**
     * A new user counts as activated until parsed data says otherwise.
     */
    private boolean activated = true;
    private String type_user = "";
    private String invited_by = "";
    private String photo_id = "";
    private boolean is_legacy_hcs = false;
    private String alexa_selected_site_id = "";
    private String created_at = "";
    private String turn_server_url = "";
    private String turn_user = "";
    private String turn_password = "";

    public GaltalorUserBase() {
    }

    public String getUserId() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    /**
     * Get display name as defined in json container
     * @return display_name
     */
    public String getDisplayNameField() {
        return display_name;
    }

    /**
     * Get gender, can be null or empty
     * @return gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * Get locale, can be null or empty
     * @return locale
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Get locale as object, default locale if locale is empty or invalid
     * @return locale
     */
    public Locale getLocaleObject() {
        // An empty or null locale never reaches Utils.toLocale; both cases, and any
        // IllegalArgumentException from parsing, fall back to the device default locale.
        if (!TextUtils.isEmpty(locale)) {
            try {
                return Utils.toLocale(locale);
            } catch (IllegalArgumentException e) {
                return Locale.getDefault();
            }
        }
        return Locale.getDefault();
    }

    public String getPhone() {
        return phone;
    }

    public boolean isActivated() {
        return activated;
    }

    public String getTypeUser() {
        return type_user;
    }

    public String getInvitedBy() {
        return invited_by;
    }

    public String getPhotoId() {
        return photo_id;
    }

    public boolean IsLegacyHcs() {
        return is_legacy_hcs;
    }

    /**
     * Get Alexa Site ID, can be null or empty
     * @return Alexa Site ID
     */
    public String getAlexaSelectedSiteId() {
        return alexa_selected_site_id;
    }

    public String getCreatedAt() {
        return created_at;
    }

    /**
     * Get the Turn Url, can be null or empty
     * @return Turn Url
     */
    public String getTurnUrl() {
        return turn_server_url;
    }

    /**
     * Get the Turn User, can be null or empty
     * @return Turn User
     */
    public String getTurnUser() {
        return turn_user;
    }

    /**
     * Get the Turn Password, can be null or empty
     * @return Turn Password
     */
    public String getTurnPassword() {
        return turn_password;
    }

    /**
     * Get user's display name for display
     * @return display name
     */
    public String getDisplayName() {
        // Fallback order: the explicit display name, then the first name with the last name
        // appended after a space when present, and finally the username. For example, first name
        // "Ann" and last name "Lee" give "Ann Lee".
        if (!TextUtils.isEmpty(this.display_name)) {
            return this.display_name;
        }
        if (!TextUtils.isEmpty(firstname)) {
            // A last name alone is never shown; without a first name the username is used instead.
            if (TextUtils.isEmpty(lastname)) {
                return firstname;
            }
            return firstname + " " + lastname;
        }
        return username;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The locale, username and photo id setters are package-private, so only code in this package
     * can change them.
     */
    void setLocale(String locale) {
        this.locale = locale;
    }

    void setUsername(String username) {
        this.username = username;
    }

    void setPhotoId(String photo_id) {
        this.photo_id = photo_id;
    }
}
