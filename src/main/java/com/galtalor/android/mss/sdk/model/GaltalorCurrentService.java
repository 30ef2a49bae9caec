/*
 * Read-only snapshot of the account's current subscription: its code and name, a status string,
 * the end of term, the price with its currency, tax flag and period, one status object per option,
 * and the last card digits with their expiry. Every field starts non-null, so a getter returns
 * null only if something sets that field to null. Emergency, pro monitoring and emergency network
 * share one status type, while the GSM network has its own type with the same fields.
 */
package com.galtalor.android.mss.sdk.model;

/**
 * Class to hold a current service
 * You shouldn't have anything to do with this class
 */
public class GaltalorCurrentService {
    /**
     * Expected values of getStatus(); nothing here enforces them, and the default empty string
     * matches none.
     */
    public static final String CURRENT_STATUS_FREE = "free";
    public static final String CURRENT_STATUS_ACTIVE = "active";
    public static final String CURRENT_STATUS_SUBSCRIBING = "subscribing";
    public static final String CURRENT_STATUS_CANCEL = "cancelling";

    private String code = "";

    private String name = "";

    private String subname = "";

    private String status = "";

    private String end_term = "";

    private String currency = "";

    private boolean tax_included = false;

    private String period = "";

    /**
     * Whole-number price, read together with currency, tax_included and period; it is 0 when not
     * supplied.
     */
    private int price = 0;

    private GaltalorCurrentServiceCvrStatus cvr_status = new GaltalorCurrentServiceCvrStatus();

    private GaltalorCurrentServiceEmergencyStatus emergency_status = new GaltalorCurrentServiceEmergencyStatus();

    private GaltalorCurrentServiceEmergencyStatus pro_monitoring_status = new GaltalorCurrentServiceEmergencyStatus();

    private GaltalorCurrentServiceEmergencyStatus emergency_network_status = new GaltalorCurrentServiceEmergencyStatus();

    private GaltalorCurrentServiceGsmNetworkStatus gsm_network_status = new GaltalorCurrentServiceGsmNetworkStatus();

    /**
     * Card details are kept as strings, not as parsed numbers or dates, so formatting is left to
     * the caller.
     */
    private String card_last_4 = "";

    private String card_expires_at = "";

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getSubname() {
        return subname;
    }

    public String getStatus() {
        return status;
    }

    public String getEndTerm() {
        return end_term;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isTaxIncluded() {
        return tax_included;
    }

    public String getPeriod() {
        return period;
    }

    public int getPrice() {
        return price;
    }

    public GaltalorCurrentServiceCvrStatus getCvrStatus() {
        return cvr_status;
    }

    public GaltalorCurrentServiceEmergencyStatus getEmergencyStatus() {
        return emergency_status;
    }

    public GaltalorCurrentServiceEmergencyStatus getProMonitoringStatus() {
        return pro_monitoring_status;
    }

    public GaltalorCurrentServiceEmergencyStatus getEmergencyNetworkStatus() {
        return emergency_network_status;
    }

    public GaltalorCurrentServiceGsmNetworkStatus getGsmNetworkStatus() {
        return gsm_network_status;
    }

    public String getCardLast4() {
        return card_last_4;
    }

    public String getCardExpiresAt() {
        return card_expires_at;
    }
}
