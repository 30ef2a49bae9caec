package com.drarefen.epos.events

/**
 * An action group was created, updated or deleted on the server (ActionGroupCreatedEvent / ActionGroupUpdatedEvent /
 * ActionGroupDeletedEvent {actionGroupOID}).
 */
sealed class ActionGroupEvent(val actionGroupOID: String) : Event() {
    /**
     * The subclasses differ only by type, so a when on the class tells the change apart.
     */
    class Created(actionGroupOID: String) : ActionGroupEvent(actionGroupOID)
    class Updated(actionGroupOID: String) : ActionGroupEvent(actionGroupOID)
    class Deleted(actionGroupOID: String) : ActionGroupEvent(actionGroupOID)
}
