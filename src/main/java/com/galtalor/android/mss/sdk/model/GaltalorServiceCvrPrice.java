package com.galtalor.android.mss.sdk.model;

public class GaltalorServiceCvrPrice {

    /**
     * The option price period
     *
     * @example CVR_ONE_CAMERA
     */
    private String period = "";
    /**
     * The option price
     *
     * @example 500
     */
    private int price = 0;
    /**
     * The price description
     *
     * @example 5€/month
     */
    private String text = "";

    public String getPeriod() {
        return period;
    }

    public int getPrice() {
        return price;
    }

    public String getText() {
        return text;
    }
}
