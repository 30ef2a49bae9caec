/*
 * Holds a user's list of sites and derives views of it: lookup by id, sites and alarms whose alarm
 * is valid, the first site with an admin or guest-kid profile, sites with a valid invitation and
 * profile, and the number of pending invitations. Apart from getSites, each method scans the list
 * in order and reads the sites without changing them.
 */
package com.galtalor.android.mss.sdk.model;

import android.text.TextUtils;

import com.galtalor.android.mss.sdk.model.alarm.GaltalorAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaltalorUser extends GaltalorUserBase {

    private List<GaltalorSite> sites = new ArrayList<>();


    public List<GaltalorSite> getSites() {
        return sites;
    }

    public GaltalorSite getSite(String siteId){
        // Linear scan that returns the first match or null. TextUtils.equals also matches a null
        // siteId against a site whose id is null.
        for (GaltalorSite site : sites) {
            if(TextUtils.equals(site.getSiteId(), siteId)){
                return site;
            }
        }
        return null;
    }

    // Valid alarms of all sites, sorted in their natural order
    public List<GaltalorAlarm> getValidAlarms() {
        List<GaltalorAlarm> validAlarms = new ArrayList<>();
        for (GaltalorSite site : sites) {
            if (site.getAlarm().isValid()) {
                validAlarms.add(site.getAlarm());
            }
        }
        // The sort uses GaltalorAlarm's own ordering, so the result follows whatever its compareTo
        // defines.
        Collections.sort(validAlarms);

        return validAlarms;
    }

    public List<GaltalorSite> getSitesValidAlarm() {
        List<GaltalorSite> sitesWithValidAlarms = new ArrayList<>();
        for(GaltalorSite site : sites) {
            if (site.getAlarm().isValid()) {
                sitesWithValidAlarms.add(site);
            }
        }
        return sitesWithValidAlarms;
    }

    public GaltalorSite getSiteWithMostRecentValidAlarm() {
        Map<GaltalorAlarm, GaltalorSite> validAlarms = new HashMap<>();
        for (GaltalorSite site : sites) {
            if (site.getAlarm().isValid()) {
                // The alarm is the map key, so alarms that are equal under GaltalorAlarm.equals
                // keep only the last site put.
                validAlarms.put(site.getAlarm(), site);
            }
        }

        if (validAlarms.isEmpty()) {
            return null;
        } else {
            List<GaltalorAlarm> alarmsByRecent = new ArrayList<>(validAlarms.keySet());
            // Returns the site whose alarm comes first in GaltalorAlarm's natural order; it
            // returns null when no alarm is valid.
            Collections.sort(alarmsByRecent);
            return validAlarms.get(alarmsByRecent.get(0));
        }
    }

    public GaltalorSite getFirstSiteDashboardUser() {
        for(GaltalorSite site : getSites()){
            if(site.getProfiles().isAdmin() || site.getProfiles().isGuestKid()){
                return site;
            }
        }
        return null;
    }

    public List<GaltalorSite> getValidSites() {
        List<GaltalorSite> sites = new ArrayList<>();
        for (GaltalorSite mySite : this.sites) {
            if (mySite.hasInvitationAndValidProfile()) {
                sites.add(mySite);
            }
        }
        return sites;
    }

    public int getInvitationsCount() {
        int invitationsCount = 0;
        for (GaltalorSite site : sites) {
            // Only an exact "pending" status counts.
            if (TextUtils.equals(site.getInvitation().getInvitationStatus(), GaltalorSiteInvitation.PENDING)) {
                invitationsCount++;
            }
        }
        return invitationsCount;
    }
}
