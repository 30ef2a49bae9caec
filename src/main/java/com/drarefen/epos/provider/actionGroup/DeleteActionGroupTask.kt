/*
 * Removes the action group with the given OID from ActionGroupManager and EPActionGroupManager and
 * notifies both.
 */
package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.manager.EPActionGroupManager
import com.drarefen.epos.models.ActionGroup

internal class DeleteActionGroupTask(private val oid: String) : () -> Unit {
    override fun invoke() {
        val items: MutableList<ActionGroup> = ArrayList()

        // With an empty OID the manager's list and map are left untouched, yet its deletion
        // listeners still run with that empty OID.
        if (oid.isNotEmpty()) {
            val cachedItems: MutableMap<String, ActionGroup> = LinkedHashMap()
            val actionGroups: List<ActionGroup> = ActionGroupManager.getInstance().actionGroups

            // Every group whose OID differs is kept, in order, in both list and map, so all
            // entries with this OID drop out.
            actionGroups.filter { it.getActionGroupOID() != oid }.forEach { actionGroup ->
                items.add(actionGroup)
                cachedItems[actionGroup.getActionGroupOID().orEmpty()] = actionGroup
            }

            ActionGroupManager.getInstance().setActionGroups(items)
            ActionGroupManager.getInstance().setActionGroupsByIdMap(cachedItems)
        }

        ActionGroupManager.getInstance().run {
            notifyListenersForDeletion(oid)
            notifyListeners()
        }

        // remove item from data provider state
        EPActionGroupManager.actionGroups.firstOrNull { it.getActionGroupOID() == oid }?.let { item ->
            EPActionGroupManager.actionGroups = items
            // Reached only when EPActionGroupManager held a group with this OID; its state was
            // just replaced by the filtered list, which stays empty for an empty OID.
            EPActionGroupManager.notifyActionGroupDeleted(item)
        }

    }
}
