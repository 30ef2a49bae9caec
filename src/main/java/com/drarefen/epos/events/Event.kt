package com.drarefen.epos.events

import com.drarefen.epos.models.EventPoll

/**
 * A polled event in its typed form. [from] gives the typed event of an [EventPoll] when its name has one.
 */
sealed class Event {

    companion object {
        /**
         * Any other event name gives null. A missing actionGroupOID gives "" through optString,
         * not null.
         */
        @JvmStatic
        fun from(poll: EventPoll): Event? = when (poll.eventName) {
            "ActionGroupCreatedEvent" -> ActionGroupEvent.Created(poll.json.optString("actionGroupOID"))
            "ActionGroupUpdatedEvent" -> ActionGroupEvent.Updated(poll.json.optString("actionGroupOID"))
            "ActionGroupDeletedEvent" -> ActionGroupEvent.Deleted(poll.json.optString("actionGroupOID"))
            else -> null
        }
    }
}
