package com.galtalor.android.mss.sdk.model;

import java.util.List;

/**
 * This class is used to access the items array of home-keeping scenarios
 */
public class HkpScenarioCore {
    /**
     * The scenario list
     */
    public List<HkpScenario> items = null;
}
