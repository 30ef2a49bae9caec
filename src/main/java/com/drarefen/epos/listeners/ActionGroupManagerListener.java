package com.drarefen.epos.listeners;

/**
 * Changes of the action groups known to ActionGroupManager.
 */
public interface ActionGroupManagerListener {
    /**
     * This callback carries no oid; the three below name the changed group.
     */
    void onActionGroupEvent();

    void onActionGroupCreated(String actionGroupOID);

    void onActionGroupUpdated(String actionGroupOID);

    void onActionGroupDeleted(String actionGroupOID);
}
