/*
 * Keeps an in-memory cache of action groups and tells registered listeners when it changes. Remote
 * fetch, create, start, update and delete calls wrap the request's success and error callbacks for
 * the caller, and the results of the public fetch, create and update calls are passed back without
 * being cached. The cache changes through setActionGroups, through a successful deleteActionGroup,
 * and through events that arrive once initialize has registered this object with PollManager.
 * Created and Updated events fetch the group before the cache and listeners are touched, while
 * Deleted events act on the cached copy alone.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.events.ActionGroupEvent
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.provider.actionGroup.EPActionGroupRequest
import com.drarefen.epos.requests.EPRequest

/**
 * This manager handles data and processing relative to action groups
 *
 */
object EPActionGroupManager : EPOSManager, EventListener {
    /**
     * This is a view of the live backing list, so its contents change as events arrive; assigning replaces them.
     */
    var actionGroups: List<ActionGroup>
        get() = _actionGroups
        /**
         * The setter gets its own JVM name because the default one would clash with the explicit
         * setActionGroups(List) function below.
         */
        @JvmName("replaceActionGroups") set(value) = setActionGroups(value)

    /**
     * Every cache change in this object goes through this list, and actionGroups exposes it
     * read-only.
     */
    private val _actionGroups = mutableListOf<ActionGroup>()
    /**
     * A set, so registering an equal listener twice still delivers each notification once.
     */
    private val listeners = mutableSetOf<Listener>()

    fun setActionGroups(actionGroups: List<ActionGroup>) {
        // Replaces the contents rather than the list object, so a reference obtained from
        // actionGroups sees the new groups; no listener is notified.
        _actionGroups.clear()
        _actionGroups.addAll(actionGroups)
    }

    override fun initialize() {
        // Without this registration no ActionGroupEvent reaches onEventReceived, so the cache
        // changes only through setActionGroups and deleteActionGroup.
        PollManager.getInstance().registerEventListener(this)
    }

    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        _actionGroups.clear()
        listeners.clear()
    }

    /**
     * Returns the first cached match, or null if the oid is not cached, without making any
     * request.
     */
    fun getActionGroupByOid(oid: String): ActionGroup? =
        _actionGroups.find { it.actionGroupOID == oid }

    fun registerListener(listener: Listener) {
        this.listeners.add(listener)
    }

    fun unregisterListener(listener: Listener) {
        this.listeners.remove(listener)
    }

    internal fun notifyActionGroupCreated(actionGroup: ActionGroup) {
        // Iterates over a copy, so a listener may register or unregister during its callback
        // without disturbing the loop.
        listeners.toList().forEach { it.onActionGroupCreated(actionGroup) }
    }

    internal fun notifyActionGroupUpdated(actionGroup: ActionGroup) {
        listeners.toList().forEach { it.onActionGroupUpdated(actionGroup) }
    }

    internal fun notifyActionGroupDeleted(actionGroup: ActionGroup) {
        listeners.toList().forEach { it.onActionGroupDeleted(actionGroup) }
    }

    fun requestActionGroup(oid: String, onSuccess: (ActionGroup) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        EPActionGroupRequest.getActionGroup(oid).request<ActionGroup>(
            { onSuccess(it) },
            { _, error -> onError(error) }
        )
    }

    fun requestActionGroups(onSuccess: (List<ActionGroup>) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        EPActionGroupRequest.getActionGroups().request<List<ActionGroup>>(
            { onSuccess(it) },
            { _, error -> onError(error) }
        )
    }

    /**
     * Execute an action group
     * @param actionGroupOid Oid of the action group
     * @return request id
     */
    fun startActionGroup(actionGroupOid: String, onSuccess: (String) -> Unit = {}, onError: (error: EPError) -> Unit = {}): Int {
        // Unlike the other requests, this one is built through EPOSAgent.requests, and its Int
        // result is returned to the caller as the request id.
        return EPOSAgent.requests.startActionGroupRequestWithOID(actionGroupOid).request<String>(
            { onSuccess(it) },
            { _, error -> onError(error) }
        )
    }

    /**
     * Create a new action group
     *
     */
    fun createActionGroup(actionGroup: ActionGroup, onSuccess: (ActionGroup) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        // The created group goes to onSuccess but is not cached here; it enters the cache when a
        // Created event is handled.
        EPActionGroupRequest.createActionGroup(actionGroup).request<ActionGroup>(
            { onSuccess(it) },
            { _, error -> onError(error) },
        )
    }

    /**
     * Update an action group
     *
     */
    fun updateActionGroup(actionGroup: ActionGroup, onSuccess: (ActionGroup) -> Unit = {}, onError: (EPError) -> Unit = {}) {
        val oid = actionGroup.actionGroupOID
        // The update response is ignored; on success the group is fetched again by oid and that
        // fresh copy goes to onSuccess, with fetch failures going to the same onError, while the
        // cache is left alone.
        EPActionGroupRequest.updateActionGroup(actionGroup).request<Any?>(
            { requestActionGroup(oid, onSuccess, onError) },
            { _, error -> onError(error) }
        )
    }

    /**
     * Delete an action group
     *
     */
    fun deleteActionGroup(oid: String, onSuccess: () -> Unit = {}, onError: (EPError) -> Unit = {}) {
        EPActionGroupRequest.deleteActionGroup(oid).request<Any?>(
            {
                // Only a delete made through this call removes the group from the local list. It
                // notifies listeners itself, since a Deleted event arriving later no longer finds
                // the oid cached.
                val removed = _actionGroups.firstOrNull { group -> group.actionGroupOID == oid }
                // removeAll drops every entry with this oid, but the notification carries only the
                // first one found.
                _actionGroups.removeAll { group -> group.actionGroupOID == oid }
                removed?.let { notifyActionGroupDeleted(it) }
                onSuccess()
            },
            { _, error -> onError(error) },
        )
    }

    /**
     * Add or update action group locally
     * If the action group updated already exists in local, it will be replaced
     * @param actionGroup ActionGroup to add or update
     */
    internal fun addOrUpdateActionGroup(actionGroup: ActionGroup) {
        // Example: with cache [A, B] and a new copy of B, index is 1 and B is replaced in place
        // with order kept, while a group with an uncached oid is appended as the third entry.
        val index = _actionGroups.indexOfFirst { it.actionGroupOID == actionGroup.actionGroupOID }
        if (index != -1) {
            _actionGroups[index] = actionGroup
        } else {
            _actionGroups.add(actionGroup)
        }
    }

    @Deprecated("Use new event", ReplaceWith("onEventReceived"))
    override fun onEventReceived(poll: EventPoll) {
        super.onEventReceived(poll)
    }

    override fun onFetchError(error: EPRequest.Error, code: Int, message: String, epError: EPError) {
        super.onFetchError(error, code, message, epError)
    }

    override fun onEventReceived(event: Event) {
        // Other event types are ignored, and an ActionGroupEvent subtype not matched below has no
        // effect.
        if (event !is ActionGroupEvent) {
            return
        }
        if (event is ActionGroupEvent.Created) {
            onEventActionGroupCreated(event)
        } else if (event is ActionGroupEvent.Updated) {
            onEventActionGroupUpdated(event)
        } else if (event is ActionGroupEvent.Deleted) {
            onEventActionGroupDeleted(event)
        }
    }

    private fun onEventActionGroupCreated(event: ActionGroupEvent.Created) {
        // Fetch errors go to the default empty onError, so a failed fetch leaves the cache and
        // listeners unchanged; a Created event for an oid already cached replaces that entry.
        requestActionGroup(event.actionGroupOID, { actionGroup ->
            addOrUpdateActionGroup(actionGroup)
            notifyActionGroupCreated(actionGroup)
        })
    }

    private fun onEventActionGroupUpdated(event: ActionGroupEvent.Updated) {
        requestActionGroup(event.actionGroupOID, { actionGroup ->
            addOrUpdateActionGroup(actionGroup)
            notifyActionGroupUpdated(actionGroup)
        })
    }

    private fun onEventActionGroupDeleted(event: ActionGroupEvent.Deleted) {
        // Only the first matching entry is removed, and if the oid is not cached nothing is
        // removed and no listener is called.
        val index = _actionGroups.indexOfFirst { it.actionGroupOID == event.actionGroupOID }
        if (index != -1) {
            notifyActionGroupDeleted(_actionGroups.removeAt(index))
        }
    }

    /**
     * Listen to any changes in actionGroups
     *
     */
    interface Listener {
        /**
         * Each callback has an empty default, so implementers override only the changes they need.
         */
        fun onActionGroupCreated(actionGroup: ActionGroup) {}
        fun onActionGroupUpdated(actionGroup: ActionGroup) {}
        fun onActionGroupDeleted(actionGroup: ActionGroup) {}
    }
}
