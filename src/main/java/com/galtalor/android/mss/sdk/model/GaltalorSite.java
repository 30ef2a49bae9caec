/*
 * Models one site as a data holder plus a set of lookups. Plain fields carry identity, address,
 * security level, profiles, invitation, flags and feature codes, and the constructor gives each a
 * default. Devices, users, scenarios, services, plan, emergency and structure data are not kept
 * here. Each getter for them reads the shared maps from Galtalor.getData() keyed by site_id, so
 * results follow that cache at call time. Most device queries scan getDevices() with instanceof
 * checks. The transient testingStatus changes through setTestingState, which also resets device
 * testing flags or clears the diagnosis expiry.
 */
package com.galtalor.android.mss.sdk.model;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.galtalor.android.mss.sdk.Galtalor;
import com.galtalor.android.mss.sdk.model.alarm.GaltalorDomesticAlarm;
import com.galtalor.android.mss.sdk.model.alarm.GaltalorSecurityAlarm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GaltalorSite {

    public static final String SERVICES_V2 = "services_v2";
    /**
     * Greedy match of a label ending in a parenthesised part; group 1 is the text inside the last
     * parentheses. For example, "Home (x)" gives "x", "A (b) (c)" gives "c", and "Home" does not
     * match.
     */
    private static final Pattern PATTERN_LABEL_INVITED = Pattern.compile(".*\\((.*)\\)");

    public static final String SECURITY_ARMED = "armed";
    public static final String SECURITY_DISARMED = "disarmed";
    public static final String SECURITY_PARTIAL = "partial";
    /**
     * Partner code meaning no partner; it is one of the allowed B2BPartner values.
     */
    public static final String B2B_NONE = "b2b:null";
    public static final String BUNDLE_TYPE_FLAT = "flat";
    public static final String BUNDLE_TYPE_HOME = "home";

    public static final String B2B_AXA_IT_CUSTOMER = "b2b:axa-it-a";
    public static final String B2B_AXA_IT_PRO = "b2b:axa-it-p";
    public static final String B2B_AXA_FR_CUSTOMER = "b2b:axa-fr-part";
    public static final String B2B_LEROY_MERLIN = "b2b:leroy-merlin";
    public static final String B2B_AXA_FR_PRO = "b2b:axa-fr-pro";

    public static final String FEATURE_ROOM_MANAGEMENT = "room_management";
    public static final String FEATURE_CALENDAR_SSC = "ssc_calendar";
    public static final String FEATURE_ONE_PLUS_MFA = "one_plus_lorvivik_around";
    public static final String FEATURE_HUMAN_DETECTION = "human_detection";
    public static final String FEATURE_SHUTDOWN_ONE = "shutdown_one";
    public static final String FEATURE_ONE_PLUS_MANUAL_ALARM = "one_plus_lorvivik_manual_alarm";
    public static final String FEATURE_COUNTDOWN = "custom_exit_delay";
    public static final String FEATURE_VIDEOSTORAGE = "video_storage";

    /** Default app users limit for HKP sites. */
    public static final int HKP_DEFAULT_MAX_USERS = 21;

    /** Testing asked. */
    public static final int TESTING_ASKED = 11;
    /** Testing started. */
    public static final int TESTING_STARTED = 12;
    /** Testing not started. */
    public static final int TESTING_INITIAL = 13;

    public static final String DIAGNOSIS_OK = "diagnosis.ok";

    @StringDef({SECURITY_ARMED, SECURITY_DISARMED, SECURITY_PARTIAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SecurityLevel {
    }

    @StringDef({B2B_AXA_IT_CUSTOMER, B2B_AXA_IT_PRO, B2B_AXA_FR_CUSTOMER, B2B_LEROY_MERLIN, B2B_AXA_FR_PRO, B2B_NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface B2BPartner {
    }

    /**
     * Testing states use the ints 11 to 13; TESTING_INITIAL is the starting value of
     * testingStatus.
     */
    @IntDef({TESTING_ASKED, TESTING_STARTED, TESTING_INITIAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TestingState {
    }

    /**
     * Feature codes that hasFeature looks for in the features list.
     */
    @StringDef({FEATURE_ROOM_MANAGEMENT, FEATURE_CALENDAR_SSC, FEATURE_ONE_PLUS_MFA, FEATURE_ONE_PLUS_MANUAL_ALARM, FEATURE_SHUTDOWN_ONE,
            FEATURE_HUMAN_DETECTION, FEATURE_COUNTDOWN, FEATURE_VIDEOSTORAGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SiteFeature {

    }
    /**
     * Key for every lookup in the Galtalor.getData() maps, so changing it changes which devices,
     * users, scenarios and services this site reports.
     */
    private String site_id;

    /**
     * Sorted on by COMPARATOR_LABEL_ASC and parsed by getInvitedByDisplayName as its last
     * fallback.
     */
    private String label;

    /**
     * Timezone ID string; getTimezoneObject falls back to the device default when it is null or
     * empty.
     */
    private String timezone;

    private String short_site_id;

    private String token;

    private String name;

    private String security_level;

    /**
     * Raw profile list. getProfiles wraps it on each call, while hasProfileEnabled scans it
     * directly and tolerates null, which setProfiles can store.
     */
    private List<GaltalorProfile> profiles;

    private GaltalorSiteInvitation invitation;

    private String address1;

    private String address2;

    private String zip_code;

    private String crosstreet;

    private String complement;

    private String region;

    private String country;

    private String city;

    private String police_phone_number;

    private GaltalorSecurityAlarm alarm;

    private List<GaltalorDomesticAlarm> domestic_alarm;

    private boolean smoke_alarm_listening_enabled;

    private boolean shutter_automatic_enabled;

    private boolean outdoor_shutter_automatic_enabled;

    private boolean presence_enabled;

    private boolean mfa_available;

    private boolean mfa_enabled;

    /**
     * Backs both isReadOnly and isHcs.
     */
    private boolean read_only;

    private boolean privacy_active;

    /**
     * Null by default, so callers of getGeofence must handle null.
     */
    @Nullable
    private GaltalorGeofence geofence;

    private Services services;
    /**
     * Starts at 1 and is changed only by setServicesVersion.
     */
    private int services_version;

    private String alexa_state;

    private GaltalorDiagnosis diagnosis;

    private String axa_it_phone_number;

    private String axa_it_phone_number_displayed;

    private String axa_fr_phone_number;

    private String axa_fr_phone_number_displayed;

    /**
     * Partner code returned by both getOrigin and getB2BOrigin and compared against the B2B
     * constants by the partner checks below.
     */
    private String origin;

    /**
     * Feature codes; hasFeature tests membership with List.contains, so matching is exact and
     * case-sensitive.
     */
    private List<String> features;

    /**
     * Transient, unlike the other fields; starts at TESTING_INITIAL and is read through
     * getTestingState.
     */
    private transient int testingStatus;

    private double longitude;

    private double latitude;

    private boolean display_kid_presence;

    private boolean display_guest_presence;

    /**
     * Set to an empty plan by the constructor, but getPlan reads the cache instead of this field.
     */
    private GaltalorPlan plan;

    /** Exit Delay countdown value. */
    private int exit_delay;

    /** HKP Installer ID. For HKP related sites. */
    @Nullable
    private String installer_id;

    /** Brand code. */
    @Nullable
    private Brand brand;

    /** Bundle type code: home or flat. */
    @Nullable
    private String bundle_type;

    /** For HKP sites. App users limit. */
    private int max_users;

    /**
     * Gives reference fields empty strings, lists or objects, so getters that return them directly
     * give no null on a bare instance. The exceptions are geofence, brand and bundle_type, which
     * start null. max_users starts at 21 and services_version at 1.
     */
    public GaltalorSite() {
        this.site_id = "";
        this.label = "";
        this.timezone = "";
        this.short_site_id = "";
        this.token = "";
        this.name = "";
        this.security_level = "";
        this.profiles = new ArrayList<>();
        this.invitation = new GaltalorSiteInvitation();
        this.address1 = "";
        this.address2 = "";
        this.zip_code = "";
        this.crosstreet = "";
        this.complement = "";
        this.region = "";
        this.country = "";
        this.city = "";
        this.police_phone_number = "";
        this.alarm = new GaltalorSecurityAlarm();
        this.domestic_alarm = new ArrayList<>();
        this.smoke_alarm_listening_enabled = false;
        this.shutter_automatic_enabled = false;
        this.outdoor_shutter_automatic_enabled = false;
        this.presence_enabled = false;
        this.mfa_available = false;
        this.mfa_enabled = false;
        this.read_only = false;
        this.privacy_active = false;
        this.geofence = null;
        this.alexa_state = "";
        this.diagnosis = new GaltalorDiagnosis();
        this.services = new Services();
        this.services_version = 1;
        this.axa_it_phone_number = "";
        this.axa_it_phone_number_displayed = "";
        this.axa_fr_phone_number = "";
        this.axa_fr_phone_number_displayed = "";
        this.origin = "";
        this.features = new ArrayList<>();
        this.testingStatus = TESTING_INITIAL;
        this.longitude = 0;
        this.latitude = 0;
        this.display_kid_presence = false;
        this.display_guest_presence = false;
        this.plan = new GaltalorPlan();
        this.exit_delay = 0;
        this.installer_id = "";
        this.brand = null;
        this.bundle_type = null;
        this.max_users = HKP_DEFAULT_MAX_USERS;
    }

    public String getSiteId() {
        return site_id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * get timezone as string
     * Example : "Europe/Paris"
     *
     * @return String timezone_id
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * get timezone as TimeZone object to use calandar.
     *
     * @return TimeZone object
     */
    public TimeZone getTimezoneObject() {
        // TextUtils.isEmpty covers both null and "", so either falls back to the device default. A
        // non-empty but unknown ID such as "Bad/Zone" makes TimeZone.getTimeZone return GMT
        // instead.
        if (!TextUtils.isEmpty(timezone)) {
            return TimeZone.getTimeZone(timezone);
        }
        return TimeZone.getDefault();
    }

    public String getShortSiteId() {
        return short_site_id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public
    @SecurityLevel
    String getSecurityLevel() {
        return security_level;
    }

    public GaltalorProfiles getProfiles() {
        // Wraps the raw list in a new GaltalorProfiles on every call.
        return new GaltalorProfiles(profiles);
    }

    public GaltalorSiteInvitation getInvitation() {
        return invitation;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getZipCode() {
        return zip_code;
    }

    public String getCrosstreet() {
        return crosstreet;
    }

    public String getComplement() {
        return complement;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public Services getServices() {
        return services;
    }

    public int getServicesVersion() {
        return services_version;
    }

    public String getPolicePhoneNumber() {
        return police_phone_number;
    }

    public boolean isSmokeAlarmListeningEnabled() {
        return smoke_alarm_listening_enabled;
    }

    public boolean isShutterAutomaticEnabled() {
        return shutter_automatic_enabled;
    }

    public boolean isOutdoorShutterAutomaticEnabled() {
        return outdoor_shutter_automatic_enabled;
    }

    public boolean isPresenceEnabled() {
        return presence_enabled;
    }

    public boolean isMfaAvailable() {
        return mfa_available;
    }

    public boolean isMfaEnabled() {
        return mfa_enabled;
    }

    public boolean isReadOnly() {
        return read_only;
    }

    public boolean isHcs() {
        return read_only;
    }

    public boolean isPrivacyActive() {
        return privacy_active;
    }

    public String getAlexaState() {
        return alexa_state;
    }

    public GaltalorSecurityAlarm getAlarm() {
        return alarm;
    }

    public List<GaltalorDomesticAlarm> getDomesticAlarms() {
        return domestic_alarm;
    }

    public String getAxaItPhoneNumber() {
        return axa_it_phone_number;
    }

    public String getAxaItPhoneNumberDisplayed() {
        return axa_it_phone_number_displayed;
    }

    public String getAxaFrPhoneNumber() {
        return axa_fr_phone_number;
    }

    public String getAxaFrPhoneNumberDisplayed() {
        return axa_fr_phone_number_displayed;
    }

    public String getOrigin() {
        return origin;
    }

    public GaltalorDiagnosis getDiagnosis() {
        return diagnosis;
    }

    @Nullable
    public GaltalorGeofence getGeofence() {
        return geofence;
    }

    /**
     * Same value as getOrigin.
     */
    public String getB2BOrigin() {
        return origin;
    }

    public boolean isAxaFr() {
        // TextUtils.equals is null-safe, so a null origin yields false rather than throwing; a
        // match with either of the two codes returns true.
        return TextUtils.equals(getB2BOrigin(), B2B_AXA_FR_CUSTOMER) || TextUtils.equals(getB2BOrigin(), B2B_AXA_FR_PRO);
    }

    public boolean isAxaFrPro() {
        return TextUtils.equals(getB2BOrigin(), B2B_AXA_FR_PRO);
    }

    /**
     * Requires an accepted invitation and at least one of the admin, community or guest-kid
     * profile checks on a freshly wrapped profile list.
     */
    public boolean hasInvitationAndValidProfile() {
        GaltalorProfiles profiles = getProfiles();
        return invitation.isAccepted() && (profiles.isAdmin() || profiles.isCommunity() || profiles.isGuestKid());
    }

    public List<GaltalorDevice> getDevices() {
        // Lists come from the shared Galtalor data cache keyed by site_id; a site not yet loaded gets
        // a fresh empty list, so changes to it are never stored.
        if (Galtalor.getData().getSitesDevices().containsKey(site_id)) {
            return Galtalor.getData().getSitesDevices().get(site_id);
        }
        return new ArrayList<>();
    }

    /**
     * Same cache pattern as getDevices: a site not yet loaded gets a new empty list that is not
     * stored.
     */
    public List<GaltalorSiteUser> getUsers() {
        if (Galtalor.getData().getSitesUsers().containsKey(site_id)) {
            return Galtalor.getData().getSitesUsers().get(site_id);
        }
        return new ArrayList<>();
    }

    public List<GaltalorSiteScenario> getScenarios() {
        if (Galtalor.getData().getSitesScenarios().containsKey(site_id)) {
            return Galtalor.getData().getSitesScenarios().get(site_id);
        }
        return new ArrayList<>();
    }

    /**
     * Reads the cache directly rather than through getScenarios. Returns the first scenario whose
     * id equals scenarioId, or null when the site is not cached, its entry is null, or nothing
     * matches.
     */
    @Nullable
    public GaltalorSiteScenario findScenario(final String scenarioId) {
        if (Galtalor.getData().getSitesScenarios().containsKey(site_id)) {
            List<GaltalorSiteScenario> list = Galtalor.getData().getSitesScenarios().get(site_id);
            if (list != null) {
                for (GaltalorSiteScenario scenario : list) {
                    if (scenario.getScenarioId().equals(scenarioId)) return scenario;
                }
            }
        }
        return null;
    }

    /**
     * Get user by user_id.
     */
    @Nullable
    public GaltalorSiteUser getUser(@Nullable final String userId) {
        // Compares with TextUtils.equals, so a null userId matches the first user whose id is also
        // null.
        List<GaltalorSiteUser> users = getUsers();
        for (GaltalorSiteUser user : users) {
            if (TextUtils.equals(user.getUserId(), userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Same lookup as findScenario but over the cached devices, returning the first device whose id
     * equals deviceId.
     */
    @Nullable
    public GaltalorDevice getDevice(final String deviceId) {
        if (Galtalor.getData().getSitesDevices().containsKey(site_id)) {
            List<GaltalorDevice> list = Galtalor.getData().getSitesDevices().get(site_id);
            if (list != null) {
                for (GaltalorDevice device : list) {
                    if (device.getDeviceId().equals(deviceId)) return device;
                }
            }
        }
        return null;
    }

    /**
     * Uses Class.isInstance, so subclasses match too: passing GaltalorDeviceVideo.class also
     * returns GaltalorSic devices, since GaltalorSic extends it. The result is a new list, so
     * removing from it leaves the cache unchanged.
     */
    public List<GaltalorDevice> getDevices(final Class<? extends GaltalorDevice> clazz) {
        List<GaltalorDevice> devices = new ArrayList<>();
        for (GaltalorDevice device : getDevices()) {
            if (clazz.isInstance(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Same filter as getDevices(Class) but typed, so callers get GaltalorDeviceVideo elements
     * without casting.
     */
    public List<GaltalorDeviceVideo> getVideoDevices() {
        List<GaltalorDeviceVideo> devices = new ArrayList<>();
        for (GaltalorDevice device : getDevices()) {
            if (device instanceof GaltalorDeviceVideo) {
                devices.add((GaltalorDeviceVideo) device);
            }
        }
        return devices;
    }

    /**
     * Get the partner service associated.
     *
     * @return GaltalorPartnerService
     */
    @Nullable
    public GaltalorPartnerService getPartnerService() {
        // Returns null when site_id has no entry in the partner-service map.
        if (Galtalor.getData().getSitesPartnersService().containsKey(site_id)) {
            return Galtalor.getData().getSitesPartnersService().get(site_id);
        }
        return null;
    }

    /**
     * Get the current service associated
     *
     * @return GaltalorCurrentService
     */
    @Nullable
    public GaltalorCurrentService getCurrentService() {
        if (Galtalor.getData().getSitesCurrentService().containsKey(site_id)) {
            return Galtalor.getData().getSitesCurrentService().get(site_id);
        }
        return null;
    }

    /**
     * Get the available services
     *
     * @return List<GaltalorAvailableService>
     */
    @Nullable
    public List<GaltalorAvailableService> getAvailableServices() {
        if (Galtalor.getData().getSitesAvailableService().containsKey(site_id)) {
            return Galtalor.getData().getSitesAvailableService().get(site_id);
        }
        return null;
    }

    /**
     * Get the cached site plan.
     */
    @Nullable
    public GaltalorPlan getPlan() {
        // Uses get alone, so a missing site_id and a stored null both give null.
        return Galtalor.getData().getSitesPlanData().get(site_id);
    }

    /**
     * Get the site emergency provider information.
     */
    @Nullable
    public GaltalorEmergencyData getEmergencyData() {
        if (Galtalor.getData().getSitesEmergencyData().containsKey(site_id)) {
            return Galtalor.getData().getSitesEmergencyData().get(site_id);
        }
        return null;
    }

    /**
     * Get an specific available service according to its code
     *
     * @return GaltalorAvailableService
     */
    @Nullable
    public GaltalorAvailableService getAvailableService(final String code) {
        // Returns the first cached service whose code equals code, or null when the site has none
        // cached or nothing matches.
        if (Galtalor.getData().getSitesAvailableService().containsKey(site_id)) {
            List<GaltalorAvailableService> list = Galtalor.getData().getSitesAvailableService().get(site_id);
            if (list != null) {
                for (GaltalorAvailableService service : list) {
                    if (service.getCode().equals(code)) return service;
                }
            }
        }
        return null;
    }

    /**
     * Get device of the given type by user_id.
     */
    public GaltalorDevice findDevice(final String userId, final Class<? extends GaltalorDevice> clazz) {
        // Matches on type first, then on the userId in each device's global settings. The first
        // hit in list order wins, and null means none matched.
        for (GaltalorDevice device : getDevices()) {
            if (clazz.isInstance(device) &&  TextUtils.equals(device.getSettings().getGlobal().getUserId(), userId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Get remote keyfob by user_id.
     */
    public HkpRemote findUserRemote(final String userId) {
        // HkpRemoteRfidBadge instances are skipped, so a badge is never returned here even if it
        // carries the same userId.
        for (GaltalorDevice device : getDevices()) {
            if (device instanceof HkpRemote && !(device instanceof HkpRemoteRfidBadge)) {
                if (TextUtils.equals(device.getSettings().getGlobal().getUserId(), userId)) {
                    return (HkpRemote) device;
                }
            }
        }
        return null;
    }

    /**
     * Check if site has a specific type of device
     */
    public boolean hasDevice(final Class<? extends GaltalorDevice> clazz) {
        for (GaltalorDevice device : getDevices()) {
            if (clazz.isInstance(device)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checks if a {@link GaltalorSite} has {@link GaltalorDevice}s and has only video devices.
     *
     * @return true if all devices are video devices
     */
    public boolean hasOnlyVideoDevices() {
        // An empty device list makes this false, not vacuously true; otherwise any non-video
        // device returns false.
        boolean onlyVideo = getDevices().size() > 0;
        if (onlyVideo) {
            for (GaltalorDevice device : getDevices()) {
                if (!(device instanceof GaltalorDeviceVideo)) {
                    return false;
                }
            }
        }
        return onlyVideo;
    }

    /**
     * Checks if a {@link GaltalorSite} has video devices and all of them are
     * outdoor (SOC) cameras.
     *
     * @return true if all video devices are outdoor ones
     */
    public boolean hasOnlyOutdoorVideoDevices() {
        // Needs at least one video device, and non-video devices are ignored. A site with only a
        // siren gives false, and any video device that is not a GaltalorSoc also gives false.
        boolean onlyVideo = getDevices().size() > 0 && hasVideoDevices();
        if (onlyVideo) {
            for (GaltalorDevice device : getDevices()) {
                if (device instanceof GaltalorDeviceVideo && !(device instanceof GaltalorSoc)) {
                    return false;
                }
            }
        }
        return onlyVideo;
    }

    /**
     * Checks if a {@link GaltalorSite} has outdoor (SOC) devices and indoor video devices.
     *
     * @return true if both kinds are present
     */
    public boolean hasIndoorAndOutdoorVideoDevices() {
        // Each flag latches once set, and the loop returns as soon as both are true. A GaltalorSoc
        // sets only hasSIC, and only a video device that is not a GaltalorSoc sets hasVideo, so
        // two GaltalorSoc devices still give false.
        boolean hasSIC = false;
        boolean hasVideo = false;
        if (getDevices().size() > 0) {
            for (GaltalorDevice device : getDevices()) {
                if (!hasSIC) hasSIC = (device instanceof GaltalorSoc);
                if (!hasVideo)
                    hasVideo = (device instanceof GaltalorDeviceVideo && !(device instanceof GaltalorSoc));

                if (hasSIC && hasVideo) return true;
            }
        }
        return false;
    }

    /**
     * Checks if a {@link GaltalorSite} has at least one video device.
     *
     * @return true if this has video devices
     */
    public boolean hasVideoDevices() {
        // The size check only skips the loop; an empty list returns false either way.
        if (getDevices().size() > 0) {
            for (GaltalorDevice device : getDevices()) {
                if (device instanceof GaltalorDeviceVideo) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public GaltalorDevice getMasterDevice() {
        // Takes the first device in list order that reports isMaster or is an HkpGateway; null
        // when the list has neither.
        GaltalorDevice device_master = null;
        for (GaltalorDevice device : getDevices()) {
            if (device.isMaster() || device instanceof HkpGateway) {
                device_master = device;
                break;
            }
        }
        return device_master;
    }

    public boolean isSP() {
        // A null brand, the constructor default, makes this and the other brand checks false.
        return this.brand != null && this.brand.isSP();
    }

    public String getBundleType() {
        return bundle_type;
    }

    public boolean isHkp() {
        return this.brand != null && this.brand.isHKP();
    }

    public boolean isIlo() {
        return this.brand != null && this.brand.isIlo();
    }

    /**
     * Has installer.
     *
     * @return true if HKP installer ID exists
     */
    public boolean hasHkpInstaller() {
        // Null and "" both count as no installer; the constructor default is "".
        return installer_id != null && !installer_id.isEmpty();
    }

    /**
     * HKP-B2B Security provider.
     *
     * @return {@link String} installer ID
     */
    @Nullable
    public String getHkpInstallerId() {
        return installer_id;
    }

    /**
     * Check if the global diagnostics can be tested.
     */
    public boolean isGlobalTestingEnabled() {
        // All three must hold: API info is loaded, the site has at least one cached device, and
        // the diagnosis says device diagnosis is available.
        return Galtalor.getData().getApiInfo() != null
                && getDevices().size() > 0
                && diagnosis.isDeviceDiagnosisAvailable();
    }

    /**
     * Check if all {@link GaltalorLink} devices are online.
     */
    public boolean isAllPlugsOnline() {
        for (GaltalorDevice device : getDevices()) {
            // Only GaltalorLink devices are checked; a site without any returns true.
            if (device instanceof GaltalorLink && !device.getStatus().isOnline()) {
                return false;
            }
        }
        return true;
    }

    @TestingState
    public int getTestingState() {
        return testingStatus;
    }
    /**
     * An empty device list counts as all stopped.
     */
    public boolean isAllDevicesTestingStopped() {
        for (GaltalorDevice device : getDevices()) {
            if (device.isTestingStarted()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Also true for an empty device list.
     */
    public boolean isAllDevicesStatusUpdated() {
        for (GaltalorDevice device : getDevices()) {
            if (!device.isTestingUpdated()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Health Statuses testing is obsolete?
     * @return true if the device diagnosis has expired
     */
    public boolean isGlobalTestingObsolete() {
        return diagnosis.isDeviceDiagnosisExpired();
    }

    /**
     * && binds tighter than ||, so this is true when MFA is unavailable, when there is no master,
     * when the master is a GaltalorAllInOne of type "lorvivik_one", or when it is a
     * GaltalorAllInOne and FEATURE_ONE_PLUS_MFA is absent. Example: MFA available with a master
     * that is not an all-in-one gives false.
     */
    public boolean isNotCompatibleMfa() {
        GaltalorDevice masterDevice = getMasterDevice();
        boolean isAllInOne = masterDevice instanceof GaltalorAllInOne;
        // instanceof is false for null, so getLorvivikOneType is only called on a non-null
        // all-in-one master.
        boolean isCompatible = isAllInOne && masterDevice.getLorvivikOneType().equals("lorvivik_one");
        return !isMfaAvailable() || masterDevice == null || isCompatible || isAllInOne && !hasFeature(FEATURE_ONE_PLUS_MFA);
    }

    /**
     * Does nothing when the state is unchanged. TESTING_INITIAL clears both testing flags on every
     * cached device, TESTING_STARTED clears the diagnosis expiry, and TESTING_ASKED only records
     * the value.
     */
    public void setTestingState(@TestingState final int state) {
        if (testingStatus != state) {
            testingStatus = state;
            if (state == TESTING_INITIAL) {
                for (GaltalorDevice device : getDevices()) {
                    device.setTestingUpdated(false);
                    device.setTestingStarted(false);
                }
            } else if (state == TESTING_STARTED) {
                // Testing started: the diagnosis is no longer expired
                getDiagnosis().setDeviceDiagnosisExpired(false);
            }
        }
    }

    /**
     * Get the cached nest information.
     */
    @Nullable
    public GaltalorNestInfo getNestInfo() {
        // Same cache pattern as getPartnerService: null when site_id has no entry.
        if (Galtalor.getData().getSitesNestInfo().containsKey(site_id)) {
            return Galtalor.getData().getSitesNestInfo().get(site_id);
        }
        return null;
    }

    /**
     * Get the cached structures information.
     *
     * @return null if not found
     */
    @Nullable
    public GaltalorNestStructures getNestStructures() {
        if (Galtalor.getData().getSitesNestStructures().containsKey(site_id)) {
            return Galtalor.getData().getSitesNestStructures().get(site_id);
        }
        return null;
    }

    /**
     * @return null if not found
     */
    @Nullable
    public GaltalorNestStructure getNestStructure(final String structureId) {
        // Scans the cached structures for an equal structureId; null if the structures are not
        // cached or none match.
        GaltalorNestStructures structures = getNestStructures();
        if (structures != null) {
            for (GaltalorNestStructure structure : structures.getStructures()) {
                if (structure.getStructureId().equals(structureId)) {
                    return structure;
                }
            }
        }
        return null;
    }

    public boolean hasFeature(@SiteFeature final String feature) {
        return features.contains(feature);
    }

    /**
     * Tries three sources in order: the invitation's username if non-empty, then the display name
     * of the cached user whose id equals invitedBy, then the text in the label's last parentheses.
     * Returns "" when all three fail.
     */
    public String getInvitedByDisplayName() {
        if (!TextUtils.isEmpty(invitation.getInvitedByUsername())) {
            return invitation.getInvitedByUsername();
        }
        GaltalorSiteUser user = getUser(invitation.getInvitedBy());
        if (user != null) {
            return user.getDisplayName();
        }
        // matches() needs the whole label to fit the pattern, so a label like "(x) Home" does not
        // match and the method returns "".
        final Matcher matcher = PATTERN_LABEL_INVITED.matcher(label);
        if (matcher.matches()) {
            if (matcher.groupCount() > 0) {
                return matcher.group(1);
            }
        }
        return "";
    }

    /**
     * Scans the raw list rather than getProfiles. Returns true only for a profile with the same
     * type that is also enabled, so a disabled match is passed over.
     */
    public boolean hasProfileEnabled(final String profileType) {
        if (profiles != null) {
            for (GaltalorProfile p : profiles) {
                if (TextUtils.equals(p.getType(), profileType) && p.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * String.compareTo is case-sensitive by character code, so "Zoo" sorts before "attic".
     */
    public static final Comparator<GaltalorSite> COMPARATOR_LABEL_ASC = (s1, s2) -> s1.label.compareTo(s2.label);

    public void setServicesVersion(int servicesVersion) {
        this.services_version = servicesVersion;
    }

    /**
     * Tells a site that is not yet loaded apart from one with no devices or users, since
     * getDevices and getUsers return an empty list in both cases; both maps must contain site_id.
     */
    public boolean isUsersDevicesDataLoaded() {
        return Galtalor.getData().getSitesUsers().containsKey(site_id) && Galtalor.getData().getSitesDevices().containsKey(site_id);
    }

    public void setPrivacyActive(boolean privacyActive) {
        this.privacy_active = privacyActive;
    }

    public void setSecurityLevel(@SecurityLevel String security_level) {
        this.security_level = security_level;
    }

    public void setProfiles(List<GaltalorProfile> profiles) {
        // Stores the given list reference; hasProfileEnabled reads it directly, so later changes
        // to the list show there.
        this.profiles = profiles;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isDisplayKidPresence() {
        return display_kid_presence;
    }

    public void setDisplayKidPresence(boolean displayKidPresence) {
        this.display_kid_presence = displayKidPresence;
    }

    public boolean isDisplayGuestPresence() {
        return display_guest_presence;
    }

    public void setDisplayGuestPresence(boolean display_guest_presence) {
        this.display_guest_presence = display_guest_presence;
    }

    public void setDiagnosis(GaltalorDiagnosis galtalorDiagnosis) {
        this.diagnosis = galtalorDiagnosis;
    }

    /**
     * Starts at HKP_DEFAULT_MAX_USERS, which is 21.
     */
    public int getMaxUsers() {
        return max_users;
    }

    /**
     * Returns exit_delay, which starts at 0.
     */
    public int getCountdown() {
        return exit_delay;
    }
}
