/*
 * Adds a copy of the given action group, stamped with a new OID from StringUtils.createUID, to
 * both ActionGroupManager and EPActionGroupManager, then notifies each.
 */
package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.manager.EPActionGroupManager
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.utils.StringUtils

internal class CreateActionGroupTask(
    private val actionGroup: ActionGroup
) : () -> Unit {
    override fun invoke() {
        val createdActionGroup = ActionGroup.Builder(actionGroup).oid(StringUtils.createUID()).build()

        val cachedItems: MutableMap<String, ActionGroup> = LinkedHashMap()
        // Only the new group goes into this map, keyed by its OID, or by an empty string if it has
        // none.
        cachedItems[createdActionGroup.getActionGroupOID().orEmpty()] = createdActionGroup
        ActionGroupManager.getInstance().setActionGroupsByIdMap(cachedItems)

        // The manager's list is extended and set back, so the new group sits at the end.
        val actionGroupsUpdated: MutableList<ActionGroup> = ActionGroupManager.getInstance().actionGroups
        actionGroupsUpdated.add(createdActionGroup)
        ActionGroupManager.getInstance().setActionGroups(actionGroupsUpdated)

        ActionGroupManager.getInstance().run {
            // Creation listeners receive the new OID before the general listeners run.
            notifyListenersForCreation(createdActionGroup.getActionGroupOID().orEmpty())
            notifyListeners()
        }

        EPActionGroupManager.actionGroups = EPActionGroupManager.actionGroups + listOf(createdActionGroup)
        EPActionGroupManager.notifyActionGroupCreated(createdActionGroup)
    }
}
