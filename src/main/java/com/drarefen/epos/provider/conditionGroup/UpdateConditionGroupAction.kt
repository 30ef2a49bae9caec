/*
 * Replaces the manager's copy of one condition group with the given one and then fires an update
 * event. Order is kept and entries whose oid doesn't match are left alone. If no oid matches, the
 * list is unchanged but the event still fires.
 */
package com.drarefen.epos.provider.conditionGroup

import com.drarefen.epos.manager.ConditionGroupManager
import com.drarefen.epos.models.ConditionGroup

class UpdateConditionGroupAction(private val conditionGroup: ConditionGroup) :
    () -> Unit {

    override fun invoke() {
        val manager = ConditionGroupManager.getInstance()

        val conditions: MutableList<ConditionGroup> = mutableListOf()

        for (c in manager.conditions) {
            val tmp = if (c.oid == conditionGroup.oid) {
                conditionGroup
            } else {
                c
            }
            conditions.add(tmp)
        }

        // The list is set before the event, so listeners read the updated list.
        manager.conditions = conditions
        manager.notifyConditionGroupUpdatedEvent(conditionGroup.oid)
    }
}
