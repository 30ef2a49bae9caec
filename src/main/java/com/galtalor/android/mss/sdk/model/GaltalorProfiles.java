/*
 * Answers role questions over a user's profiles for a site. There are two kinds of check: has
 * matches a type whatever its enabled flag, while isEnabled also needs the flag set, and each
 * is-method uses one of them. getFirstProfile and getFirstCommunityProfile return the first match
 * in list order.
 */
package com.galtalor.android.mss.sdk.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Profiles model list. This regroup multiple profile inside one list.
 */
@SuppressWarnings("unused")
public class GaltalorProfiles {

    private final List<GaltalorProfile> list;

    /**
     * The given list is stored as is, not copied, so later changes to it show through here.
     */
    GaltalorProfiles(List<GaltalorProfile> list) {
        this.list = list;
    }

    /**
     * True only when some profile has this exact type and is enabled; an empty list gives false.
     */
    public boolean isEnabled(String searchedType) {
        for (GaltalorProfile profile : list) {
            if (profile.getType().equals(searchedType) && profile.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public boolean has(String searchedType) {
        for (GaltalorProfile profile : list) {
            if (profile.getType().equals(searchedType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built on has, so a disabled owner or admin profile still counts; isKid, isGuest and
     * hasInstallerWriteRights instead need the profile to be enabled.
     */
    public boolean isAdmin() {
        return has(GaltalorProfile.ADMIN) || has(GaltalorProfile.OWNER);
    }

    /**
     * Whether the list holds a family or a neighbor profile
     */
    public boolean isCommunity() {

        return has(GaltalorProfile.FAMILY) || has(GaltalorProfile.NEIGHBOR);
    }

    public boolean isNeighbor() {

        return has(GaltalorProfile.NEIGHBOR);
    }

    /**
     * Kid + Guest to make the users UI similar
     */
    public boolean isGuestKid() {
        return has(GaltalorProfile.KID) || has(GaltalorProfile.GUEST);
    }

    public boolean isInstaller() {
        return has(GaltalorProfile.INSTALLER_WRITE);
    }

    public boolean isKid() {
        return isEnabled(GaltalorProfile.KID);
    }

    public boolean hasInstallerWriteRights() {
        return isEnabled(GaltalorProfile.INSTALLER_WRITE);
    }

    /**
     * @return do the profile hold the guest role.
     */
    public boolean isGuest() {
        return isEnabled(GaltalorProfile.GUEST);
    }

    @Nullable
    public GaltalorProfile getFirstProfile() {

        // Returns the first owner, admin, kid or guest profile in list order, so for [family,
        // guest, owner] the guest profile is returned; null if none matches.
        for (GaltalorProfile profile : list) {

            switch (profile.getType()) {
                case GaltalorProfile.OWNER:
                case GaltalorProfile.ADMIN:
                case GaltalorProfile.KID:
                case GaltalorProfile.GUEST:
                    return profile;
                default:
                    break;
            }
        }
        return null;
    }

    @Nullable
    public GaltalorProfile getFirstCommunityProfile() {
        for (GaltalorProfile profile : list) {
            switch (profile.getType()) {
                case GaltalorProfile.FAMILY:
                case GaltalorProfile.NEIGHBOR:
                    return profile;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * @return a list holding a copy of each profile.
     */
    public List<GaltalorProfile> copy() {
        // Each profile is copied, so changing the enabled flag on a result leaves this list's
        // profiles unchanged.
        List<GaltalorProfile> result = new ArrayList<>();
        for (GaltalorProfile p : list) {
            result.add(p.copy());
        }
        return result;
    }
}
