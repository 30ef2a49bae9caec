package com.galtalor.android.mss.sdk.model;

/**
 * Represents a price for a service
 */
public class GaltalorServicePrice {
    /**
     * Compare getPeriod() against this value to tell a monthly price apart from other periods.
     */
    public static final String SERVICE_MONTHLY_PERIOD = "month";

    private String period;

    private int price;

    /**
     * A price of 0 with an empty period is what a price looks like when nothing has been filled
     * in.
     */
    public GaltalorServicePrice() {
        this.period = "";
        this.price = 0;
    }

    /**
     * Get the period of the service (ex : month)
     */
    public String getPeriod() {
        return period;
    }

    /**
     * Get the price of the subscription
     */
    public int getPrice() {
        return price;
    }
}
