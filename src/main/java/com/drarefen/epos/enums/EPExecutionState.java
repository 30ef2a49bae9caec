package com.drarefen.epos.enums;

/**
 * The state of an execution, as the server names it (Execution "state", ExecutionStateChangedEvent "newState").
 */
public enum EPExecutionState {
    TRANSMITTED, IN_PROGRESS, COMPLETED, FAILED, UNKNOWN;

    public static EPExecutionState fromString(String value) {
        for (EPExecutionState state : values()) {
            // The match ignores case, so "in_progress" works. Null or any other text gives
            // UNKNOWN.
            if (state.name().equalsIgnoreCase(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
