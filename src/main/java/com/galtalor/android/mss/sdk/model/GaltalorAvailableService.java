/*
 * Read-only holder for one subscribable service offer: its identity and texts, pricing (currency,
 * tax flag, price list), display flags, feature and CVR option lists, and a button with its popup.
 * Every field starts non-null (an empty string, false, an empty list or a new popup object), so a
 * getter returns that default when no value was supplied. The list getters return the stored lists
 * themselves, so changes made through them alter this object.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold a service
 * You shouldn't have anything to do with this class
 */
public class GaltalorAvailableService {
    /**
     * Values meant to be compared with getButtonType(); the class never checks that button_type
     * holds one of them, and the default empty string matches none.
     */
    public static final String BUTTON_TYPE_ABORT_CANCELLING = "abort_cancelling";
    public static final String BUTTON_TYPE_CANCELLING = "cancelling";
    public static final String BUTTON_TYPE_SELECT = "select";
    public static final String BUTTON_TYPE_CURRENT = "current";
    public static final String BUTTON_TYPE_SUBSCRIBE = "subscribe";
    public static final String BUTTON_TYPE_SHOP = "shop";


    private String code = "";

    private String name = "";

    private String subname = "";

    private String description = "";

    private String currency = "";

    private String more_url = "";

    private boolean tax_included = false;

    private List<GaltalorServicePrice> prices = new ArrayList<>();

    /**
     * Both display flags default to false when no value is supplied.
     */
    private boolean display_cvr = false;

    private boolean display_emergency_network = false;

    private String comment = "";

    private List<GaltalorServiceFeature> features = new ArrayList<>();

    private List<GaltalorServiceCvrOption> cvr_options = new ArrayList<>();

    /**
     * button_url goes with button_type, and both default to empty strings.
     */
    private String button_url = "";

    private String button_type = "";

    private GaltalorServicePopUp popup = new GaltalorServicePopUp();

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getSubname() {
        return subname;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMoreUrl() {
        return more_url;
    }

    public boolean isTaxIncluded() {
        return tax_included;
    }

    public List<GaltalorServicePrice> getPrices() {
        return prices;
    }

    public boolean isDisplayCvr() {
        return display_cvr;
    }

    public boolean isDisplayEmergencyNetwork() {
        return display_emergency_network;
    }

    public String getComment() {
        return comment;
    }

    public List<GaltalorServiceFeature> getFeatures() {
        return features;
    }

    public List<GaltalorServiceCvrOption> getCvrOptions() {
        return cvr_options;
    }

    public String getButtonUrl() {
        return button_url;
    }

    public String getButtonType() {
        return button_type;
    }

    public GaltalorServicePopUp getPopup() {
        return popup;
    }
}
