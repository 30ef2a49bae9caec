/*
 * Swaps the given action group into ActionGroupManager's list and OID map in place of the entry
 * with the same OID. It then copies the rebuilt list into EPActionGroupManager and notifies both.
 * The list is rebuilt in its original order, so the new version keeps the old one's position.
 */
package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.manager.EPActionGroupManager
import com.drarefen.epos.models.ActionGroup

internal class UpdateActionGroupTask(private val actionGroup: ActionGroup) : () -> Unit {
    override fun invoke() {
        val actionGroups: MutableList<ActionGroup> = ArrayList()
        val cachedItems: MutableMap<String, ActionGroup> = LinkedHashMap()

        val actionGroupsToUpdate: List<ActionGroup> = ActionGroupManager.getInstance().actionGroups

        // Every entry with a matching OID is replaced, so duplicates all become the new group. If
        // none matches, the list is rebuilt unchanged, yet update listeners still fire.
        for(actionGroupToUpdate in actionGroupsToUpdate){
            // find the selected actionGroup
            if(actionGroupToUpdate.getActionGroupOID() == actionGroup.getActionGroupOID()){
                actionGroups.add(actionGroup)
                cachedItems[actionGroup.getActionGroupOID().orEmpty()] = actionGroup
            }else{
                actionGroups.add(actionGroupToUpdate)
                cachedItems[actionGroupToUpdate.getActionGroupOID().orEmpty()] = actionGroupToUpdate
            }
        }

        ActionGroupManager.getInstance().setActionGroups(actionGroups)
        ActionGroupManager.getInstance().setActionGroupsByIdMap(cachedItems)
        ActionGroupManager.getInstance().run {
            notifyListenersForUpdate(actionGroup.getActionGroupOID().orEmpty())
            notifyListeners()
        }
        EPActionGroupManager.actionGroups = actionGroups
        EPActionGroupManager.notifyActionGroupUpdated(actionGroup)

    }
}
