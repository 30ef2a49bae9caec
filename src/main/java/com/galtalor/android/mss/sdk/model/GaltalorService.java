package com.galtalor.android.mss.sdk.model;

/**
 * Service model.
 * This model describes a local service that is enabled on the site.
 *
 */
public class GaltalorService {
    public static final String COPS_SERVICE_ID = "cops";
    public static final String SOTEL_SERVICE_ID = "sotel";
    public static final String AXA_SERVICE_ID = "axa";

    /**
     * The service will not be registered to the API
     */
    public static final String STATE_DELETED = "deleted";
    /**
     * The service will be registered to the API but not applied in reality for now
     */
    public static final String STATE_DISABLED = "disabled";
    /**
     * The service will be registered to the API
     */
    public static final String STATE_ENABLED = "enabled";
    /**
     * Service can be applied
     */
    public static final String STATE_WAITING = "waiting";
    /**
     * Service can't be applied
     */
    public static final String STATE_ERROR = "error";
    /**
     * Service can't be applied. There are missing information to configure the service on the site
     */
    public static final String STATE_INCOMPLETE = "incomplete";
    private String name = "";
    private String status = "";

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Waiting and error count as running; disabled, deleted, incomplete or any unknown status do
     * not.
     */
    public boolean isRunning() {
        return status.equals(STATE_ENABLED) || status.equals(STATE_WAITING) || status.equals(STATE_ERROR);
    }
}
