/*
 * Keeps an in-memory list of scheduled action groups in step with delayed-trigger events from
 * PollManager and tells registered listeners when a group is added or removed. initialize must run
 * first to subscribe to PollManager, and clear unsubscribes. A set event asks for the group by
 * trigger id and stores it only if no group with that trigger id is held. A cancel event removes
 * the matching group and reports it. Listener calls run while holding the listener set's lock.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.ScheduledActionGroup
import com.drarefen.epos.provider.scheduledActionGroup.EPScheduledActionGroupRequest
import java.util.Collections
import kotlin.jvm.JvmStatic

class EPDelayedTriggerScheduleManager private constructor() : EPOSManager, EventListener {
    interface Listener {
        fun onScheduledActionGroupCreated(scheduledActionGroup: ScheduledActionGroup)
        fun onScheduledActionGroupDeleted(scheduledActionGroup: ScheduledActionGroup)
    }

    companion object {
        @JvmStatic
        val instance: EPDelayedTriggerScheduleManager by lazy {
            EPDelayedTriggerScheduleManager()
        }
    }

    private val _listeners = Collections.synchronizedSet(mutableSetOf<Listener>())
    private val _scheduledActionGroups = mutableListOf<ScheduledActionGroup>()

    /**
     * Returns the backing list itself behind a read-only type, so later adds and removals show
     * through any reference already held.
     */
    val scheduledActionGroups: List<ScheduledActionGroup>
        get() = _scheduledActionGroups

    /**
     * Returns whatever Int request gives back; the first argument of the error callback is
     * dropped.
     */
    fun requestDelayedTrigger(
        triggerId: String,
        onSuccess: (scheduledActionGroup: ScheduledActionGroup) -> Unit,
        onError: (mtlError: EPError) -> Unit = {}
    ): Int = request<ScheduledActionGroup>(
        EPScheduledActionGroupRequest.getDelayedScheduledActionGroup(triggerId),
        { onSuccess(it) },
        { _, error -> onError(error) }
    )

    fun deleteScheduledActionGroup(
        triggerId: String,
        onSuccess: () -> Unit,
        onError: (mtlError: EPError) -> Unit
    ): Int = request<Any?>(
        EPScheduledActionGroupRequest.deleteDelayedScheduledActionGroup(triggerId),
        { onSuccess() },
        { _, error -> onError(error) }
    )

    fun registerListener(listener: Listener) {
        synchronized(_listeners) {
            _listeners.add(listener)
        }
    }

    fun unregisterListener(listener: Listener) {
        synchronized(_listeners) {
            _listeners.remove(listener)
        }
    }

    internal fun notifyCreated(scheduledActionGroup: ScheduledActionGroup) {
        synchronized(_listeners) {
            _listeners.forEach {
                it.onScheduledActionGroupCreated(scheduledActionGroup)
            }
        }
    }

    internal fun notifyDeleted(scheduledActionGroup: ScheduledActionGroup) {
        synchronized(_listeners) {
            _listeners.forEach {
                it.onScheduledActionGroupDeleted(scheduledActionGroup)
            }
        }
    }

    override fun initialize() {
        PollManager.instance.registerEventListener(this)
    }

    override fun clear() {
        PollManager.instance.unregisterEventListener(this)
    }

    override fun onEventReceived(event: Event) {}

    override fun onEventReceived(eventPoll: EventPoll) {
        when (eventPoll.eventName) {
            "DelayedTriggerSetEvent" -> onDelayedTriggerSet(eventPoll)
            "DelayedTriggerCancelledEvent" -> onDelayedTriggerCanceled(eventPoll)
            else -> {}
        }
    }

    // Fetches the group for the trigger and keeps it only if that trigger is not known yet.
    private fun onDelayedTriggerSet(event: EventPoll) {
        // No onError is passed here, so a failed lookup falls to the default no-op and stores
        // nothing.
        requestDelayedTrigger(event.triggerID, { scheduledActionGroup ->
            val index = _scheduledActionGroups.indexOfFirst { it.triggerId == event.triggerID }
            if (index == -1) {
                _scheduledActionGroups.add(scheduledActionGroup)
                notifyCreated(scheduledActionGroup)
            }
        })
    }

    private fun onDelayedTriggerCanceled(event: EventPoll) {
        _scheduledActionGroups.indexOfFirst { it.triggerId == event.triggerID }.let { index ->
            if (index != -1)
                // For a list [x, y] and y's trigger, index is 1, so y is removed and passed to
                // notifyDeleted; an unknown trigger gives -1 and nothing changes.
                notifyDeleted(_scheduledActionGroups.removeAt(index))
        }
    }
}
