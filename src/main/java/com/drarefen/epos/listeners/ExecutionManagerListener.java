/*
 * Callbacks that follow one execution through its state changes to completion or failure.
 */
package com.drarefen.epos.listeners;

import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;

import java.util.List;

/**
 * The course of one execution (ExecutionManager).
 */
public interface ExecutionManagerListener {
    void onExecutionChangeState(String executionId, String actionGroupOrDeviceId, EPExecutionState state);

    void onExecutionCompleted(String executionId, String actionGroupOrDeviceId);

    /**
     * On failure, the failed commands and the error come with the action group id and the device
     * oid or command name.
     */
    void onExecutionFailed(String executionId, String actionGroupId, String deviceOidOrCommandName,
                           List<FailedCommand> failedCommands, EPError error);
}
