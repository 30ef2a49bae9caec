/*
 * Message path strings exchanged with the phone; the activity matches the same values, such as
 * /fetchScenarios, written as literals.
 */
package com.lorvivik.connexoonwear.model;

public class WearUtils {
    public static final String PATH_FETCH_SCENARIOS = "/fetchScenarios";
    public static final String PATH_LAUNCH_SCENARIO= "/launchScenario";
    public static final String PATH_CONNECTION_FAILED= "/connectionFailed";
    public static final String PATH_SCENARIO_EXECUTED_SUCCESS= "/launchScenarioSuccess";
    public static final String PATH_SCENARIO_EXECUTED_FAILURE= "/launchScenarioFailure";
}
