/*
 * Checkout parameters made of a cart name, a period that defaults to "month", and an option list.
 * addOption appends to the list and returns this for chaining.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class ApiParamCheckout {
    private static final String DEFAULT_PERIOD = "month";

    String name = "";
    String period = DEFAULT_PERIOD;
    List<ApiParamCheckoutOption> options = new ArrayList<>();

    public ApiParamCheckout(String cart) {
        this.name = cart;
    }

    public ApiParamCheckout addOption(ApiParamCheckoutOption option) {
        this.options.add(option);
        return this;
    }
}
