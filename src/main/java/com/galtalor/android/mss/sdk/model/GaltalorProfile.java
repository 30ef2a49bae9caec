package com.galtalor.android.mss.sdk.model;

import androidx.annotation.StringDef;

import com.galtalor.android.mss.sdk.Galtalor;
import com.galtalor.android.mss.sdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Profile object model.
 * This represent the profile linked to an user
 * <p>
 * Profile are a way to know what right is currently active on a user for a
 * site. It can be the owner, the invited, a kid or a guest for the moment
 * <p>
 */
public class GaltalorProfile {

    public static final String ADMIN = "admin";
    public static final String OWNER = "owner";
    public static final String GUEST = "guest";
    public static final String KID = "kid";
    public static final String INSTALLER_WRITE = "installer_write";
    public static final String FAMILY = "family";
    public static final String NEIGHBOR = "neighbor";

    /**
     * Empty-string default; getLabel turns an unknown or empty type into "".
     */
    private String type = "";
    private boolean enabled = false;

    /**
     * With which possibility will be created a profile
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ADMIN, OWNER, GUEST})
    public @interface ProfileType {
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return getLabel(getType());
    }

    /**
     * Get the string resource associated with the current profile type
     * <p>
     * This return the string associated with the profile type in string
     * resource. This method can be used in order to build a message associated
     * with the current profile type.
     *
     * @param type the type of profile to get
     * @return The related string for the profile type for the current locale
     */
    public static String getLabel(String type) {
        // Throws NullPointerException on a null type, as switch on a String does.
        switch (type) {
            // Admin and owner share one label.
            case ADMIN:
            case OWNER:
                return Galtalor.getAppContext().getString(R.string.role_owner);
            case GUEST:
                return Galtalor.getAppContext().getString(R.string.role_invite);
            case KID:
                return Galtalor.getAppContext().getString(R.string.role_kid);
            case FAMILY:
                return Galtalor.getAppContext().getString(R.string.role_family);
            case NEIGHBOR:
                return Galtalor.getAppContext().getString(R.string.role_neighbor);
            // installer_write and any other type get no label.
            default:
                return "";
        }
    }

    /**
     * Create a new profile.
     *
     * @param type    Type of profile to create
     * @param enabled Is really linked to an user for the current site
     * @return The linked profile model
     */
    public static GaltalorProfile create(String type, boolean enabled) {
        GaltalorProfile profile = new GaltalorProfile();
        profile.type = type;
        profile.enabled = enabled;
        return profile;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Package-private; the copy shares the immutable type string.
     */
    GaltalorProfile copy() {
        GaltalorProfile profile = new GaltalorProfile();
        profile.type = type;
        profile.enabled = enabled;
        return profile;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GaltalorProfile) {
            GaltalorProfile cast = (GaltalorProfile) obj;
            return this.enabled == cast.enabled && this.type.equals(cast.type);
        }
        // For non-profile objects this falls back to identity, so it returns false.
        return super.equals(obj);
    }
}
