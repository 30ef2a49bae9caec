package com.galtalor.android.mss.sdk.model;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Informations about the API
 * The API provide flags about current state of the API (for instance to know whether we should display a message)
 * <p>You shouldn't have anything to do with this class</p>
 */
public class GaltalorApiInfo {
    private static final String SMOKE_ALARM_ONE = "smoke_alarm_listening_one";

    private static final String SMOKE_ALARM_V2_MSC = "smoke_alarm_listening_v2_msc";

    private static final String SMOKE_DETECTOR_SUPPORT = "smoke_detector_support";

    /**
     * This is a prefix, not a whole flag: the full feature name carries a suffix after it.
     */
    private static final String SERVICE_ADV_DATE = "webview_service_";

    private static final String RGPD_DELETE_ACCOUNT = "rgpd_delete_account";

    private static final String RGPD_LEGAL_DOCS = "legal_docs";

    private static final String DETECTION_REGIONS_ONE  = "detection_regions_one";

    /**
     * The defaults hold only for objects made through this constructor; Gson may null any of these
     * fields when the JSON sets them to null.
     */
    private String version = "";
    private Boolean maintenance = false;
    private Boolean incompatible_app = false;
    private Boolean outdated_app = false;
    private String minimal_version = "";
    private List<String> features = new ArrayList<>();
    private List<String> google_assistant_supported_languages = new ArrayList<>();

    public GaltalorApiInfo(Boolean maintenance, Boolean incompatible_app, Boolean outdated_app, String minimal_version) {
        this.maintenance = maintenance;
        this.incompatible_app = incompatible_app;
        this.outdated_app = outdated_app;
        this.minimal_version = minimal_version;
    }

    /**
     * @return true if the server requires that we give up
     */
    public boolean isServerGivingUp() {
        // The Boolean fields can be null, so each check treats null as false instead of unboxing
        // it.
        return maintenance != null && maintenance;
    }

    /**
     * @return true if the server suggest that we update the app
     */
    public boolean shouldUpdateApp() {
        return outdated_app != null && outdated_app;
    }

    /**
     * @return true if the server requires that we update the app to use the API
     */
    public boolean mustUpdateApp() {
        return incompatible_app != null && incompatible_app;
    }

    /**
     * Matching is exact and case-sensitive against the feature list.
     */
    private boolean hasFeature(String f) {
        return features != null && features.contains(f);
    }

    /**
     * Always returns false, whatever the feature list holds.
     */
    public boolean canAccessRgpdDocs() {
        return false;
    }

    /**
     * Always returns false, whatever the feature list holds.
     */
    public boolean canDeleteAccount() {
        return false;
    }

    public boolean hasGoogleAssistantSupport(String language) {
        // A null language or a null language list gives false.
        boolean hasGoogleAssistantSupport = false;
        if (language != null && google_assistant_supported_languages != null)
            hasGoogleAssistantSupport = google_assistant_supported_languages.contains(language);

        return hasGoogleAssistantSupport;
    }

    public boolean hasOneSmokeAlarm() {
        return hasFeature(SMOKE_ALARM_ONE);
    }

    public boolean hasMscSmokeAlarmV2() {
        return hasFeature(SMOKE_ALARM_V2_MSC);
    }

    public boolean hasSmokeDetectorSupport() {
        return hasFeature(SMOKE_DETECTOR_SUPPORT);
    }

    /**
     * @return the last feature starting with the service advertising prefix, or null
     */
    @Nullable
    public String getServiceAdvertisingFlag() {
        String serviceAdvertisingFlag = null;
        if (features == null) {
            return null;
        }
        // The loop keeps going after a match, so when several features share the prefix the last
        // one in list order wins.
        for (String feature : features) {
            if (feature.startsWith(SERVICE_ADV_DATE)) {
                serviceAdvertisingFlag = feature;
            }
        }

        return serviceAdvertisingFlag;
    }
}
