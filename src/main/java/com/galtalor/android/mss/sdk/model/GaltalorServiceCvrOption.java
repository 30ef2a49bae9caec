package com.galtalor.android.mss.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording option offered for cameras, with separate price lists for the first and for further
 * cameras.
 */
public class GaltalorServiceCvrOption {
    /**
     * The current selected. False if the option is proposed but not subscribed
     *
     * @example true
     */
    private boolean selected = false;

    /**
     * The date span of the cvr option. Will return 0 if it's unlimited
     *
     * @example 8
     */
    private int cvr_span = 0;

    /**
     * The list of prices associated with this service (linked to subscription period)
     *
     * @example {
     * "period": "monthly",
     * "price": 500,
     * "text": "5.00€ / mois"
     * }
     */
    private List<GaltalorServiceCvrPrice> first_camera_prices = new ArrayList<>();

    /**
     * The list of prices associated with this service (linked to subscription period)
     *
     * @example {
     * "period": "monthly",
     * "price": 1200,
     * "text": "12.00€ / mois"
     * }
     */
    private List<GaltalorServiceCvrPrice> other_camera_prices = new ArrayList<>();

    public boolean isSelected() {
        return selected;
    }

    public int getCvrSpan() {
        return cvr_span;
    }

    public List<GaltalorServiceCvrPrice> getFirstCameraPrices() {
        return first_camera_prices;
    }

    public List<GaltalorServiceCvrPrice> getOtherCameraPrices() {
        return other_camera_prices;
    }
}
