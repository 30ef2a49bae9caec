package com.drarefen.epos.listeners;

import com.drarefen.epos.models.ConditionGroupEvaluationStatus;

/**
 * Changes and evaluations of condition groups (ConditionGroupManager).
 */
public interface ConditionGroupListener {
    /**
     * These three callbacks pass only the oid, not the group itself.
     */
    void onConditionGroupCreatedEvent(String oid);

    void onConditionGroupUpdatedEvent(String oid);

    void onConditionGroupDeletedEvent(String oid);

    /** The status of an evaluation; the second argument is the group oid, or the error message when it failed. */
    void onConditionGroupEvaluatedEvent(ConditionGroupEvaluationStatus evaluationStatus, String oidOrMessage);
}
