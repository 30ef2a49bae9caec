package com.drarefen.epos.listeners;

/**
 * Changes of the setup triggers (SetupTriggerManager).
 */
public interface SetupTriggerListener {
    /**
     * This is the general event, next to the specific created, updated and deleted ones.
     */
    void onSetupTriggerEvent();

    void onSetupTriggerCreatedEvent();

    void onSetupTriggerUpdatedEvent();

    void onSetupTriggerDeletedEvent();
}
