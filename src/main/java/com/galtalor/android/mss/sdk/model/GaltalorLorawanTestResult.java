package com.galtalor.android.mss.sdk.model;

/**
 * Model for the lorawan test result.
 * The result is a simple boolean telling if the lora is working or not
 *
 */
public class GaltalorLorawanTestResult {

    /**
     * Current lora wan coverage test result.
     */
    private boolean lora_wan_cover_test_result = false;

    /**
     * Is the current lorawan test result a success.
     *
     * @return Is the lorawan test result a success ?
     */
    public boolean isLorawanTestSuccess() {
        // Defaults to false, so a missing field in the reply reads as a failed test.
        return lora_wan_cover_test_result;
    }
}
