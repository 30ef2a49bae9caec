package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.ConditionGroupListener;
import com.drarefen.epos.models.ConditionGroup;
import com.drarefen.epos.models.ConditionGroupEvaluationStatus;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.provider.conditionGroup.EPConditionGroupRequest;
import com.drarefen.epos.provider.conditionGroup.UpdateConditionGroupAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The setup's condition groups (the states some devices must have, e.g. all windows closed): loaded at init, changed
 * and evaluated on the server, kept up to date by the ConditionGroup events. Offline (demo) the changes are made
 * locally. Listeners are called on the main thread.
 */
public class ConditionGroupManager extends ListenedManager<ConditionGroupListener> {
    private static ConditionGroupManager sInstance;

    private List<ConditionGroup> mConditions = new ArrayList<>();

    public static synchronized ConditionGroupManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConditionGroupManager();
        }
        return sInstance;
    }

    private ConditionGroupManager() {
    }

    @Override
    public void clear() {
        super.clear();
        mConditions = new ArrayList<>();
    }

    /** Called by InitManager with the answer of setup/conditionGroups. */
    public void loadInitData(String json) {
        mConditions = new ArrayList<>(EPConditionGroupRequest.parseList(json));
    }

    public List<ConditionGroup> getConditions() {
        return mConditions;
    }

    public void setConditions(List<ConditionGroup> conditions) {
        mConditions = conditions;
    }

    public ConditionGroup getConditionByOid(String oid) {
        for (ConditionGroup conditionGroup : mConditions) {
            if (conditionGroup.getOid() != null && conditionGroup.getOid().equals(oid)) {
                return conditionGroup;
            }
        }
        return null;
    }

    /** Creates the group on the server; listeners hear of it with its ConditionGroupCreatedEvent. */
    public void createConditionGroup(ConditionGroup conditionGroup) {
        if (EPOSAgent.isOffLine()) {
            // Offline, the group is only added locally and the listeners are told that it was
            // created; nothing goes to the server.
            List<ConditionGroup> conditions = new ArrayList<>(mConditions);
            conditions.add(conditionGroup);
            mConditions = conditions;
            for (ConditionGroupListener listener : new ArrayList<>(mListeners)) {
                listener.onConditionGroupCreatedEvent(conditionGroup.getOid());
            }
            return;
        }
        // Online, the group appears here only when its ConditionGroupCreatedEvent comes back.
        RequestKt.request(EPConditionGroupRequest.createConditionGroup(conditionGroup), oid -> Unit.INSTANCE,
                (error, epError) -> logError("creation of a condition group", epError));
    }

    /** Updates the group on the server; listeners hear of it with its ConditionGroupUpdatedEvent. */
    public void updateConditionGroup(ConditionGroup conditionGroup) {
        if (EPOSAgent.isOffLine()) {
            new UpdateConditionGroupAction(conditionGroup).invoke();
            return;
        }
        RequestKt.request(EPConditionGroupRequest.updateConditionGroup(conditionGroup), ok -> Unit.INSTANCE,
                (error, epError) -> logError("update of " + conditionGroup.getOid(), epError));
    }

    /** Deletes the group on the server; listeners hear of it with its ConditionGroupDeletedEvent. */
    public void deleteConditionGroup(String oid) {
        if (EPOSAgent.isOffLine()) {
            removeConditionGroup(oid);
            return;
        }
        RequestKt.request(EPConditionGroupRequest.deleteConditionGroup(oid), ok -> Unit.INSTANCE,
                (error, epError) -> logError("deletion of " + oid, epError));
    }

    /**
     * Asks the server whether the group's conditions hold; the listeners get the status (FAILED when the server could
     * not be asked) with the group's oid.
     */
    public void evaluateConditionGroup(final String oid) {
        // Listeners hear back on both outcomes, so a caller always gets a status for the oid.
        RequestKt.<ConditionGroupEvaluationStatus>request(EPConditionGroupRequest.evaluateConditionGroup(oid), status -> {
            notifyEvaluated(status, oid);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            logError("evaluation of " + oid, epError);
            // On failure the listeners get a status built from {"evaluationStatus": "FAILED"}
            // rather than no answer.
            JSONObject failed = new JSONObject();
            try {
                failed.put("evaluationStatus", "FAILED");
            } catch (JSONException ignored) {
                // put() only throws on a null key
            }
            notifyEvaluated(new ConditionGroupEvaluationStatus(failed), oid);
            return Unit.INSTANCE;
        });
    }

    private void notifyEvaluated(ConditionGroupEvaluationStatus status, String oid) {
        for (ConditionGroupListener listener : new ArrayList<>(mListeners)) {
            listener.onConditionGroupEvaluatedEvent(status, oid);
        }
    }

    /** Tells the listeners that the group changed (UpdateConditionGroupAction, and the ConditionGroupUpdatedEvent). */
    public void notifyConditionGroupUpdatedEvent(String oid) {
        for (ConditionGroupListener listener : new ArrayList<>(mListeners)) {
            listener.onConditionGroupUpdatedEvent(oid);
        }
    }

    private void removeConditionGroup(String oid) {
        List<ConditionGroup> conditions = new ArrayList<>(mConditions);
        // An unknown oid removes nothing, but the listeners are still told that it was deleted.
        conditions.remove(getConditionByOid(oid));
        mConditions = conditions;
        for (ConditionGroupListener listener : new ArrayList<>(mListeners)) {
            listener.onConditionGroupDeletedEvent(oid);
        }
    }

    @Override
    public void onEventReceived(EventPoll poll) {
        final String name = poll.getEventName();
        final String oid = poll.getJson().optString("conditionGroupOID");
        // A deletion is applied locally at once, with no request to the server.
        if ("ConditionGroupDeletedEvent".equals(name)) {
            removeConditionGroup(oid);
        } else if ("ConditionGroupCreatedEvent".equals(name) || "ConditionGroupUpdatedEvent".equals(name)) {
            RequestKt.<ConditionGroup>request(EPConditionGroupRequest.getConditionGroup(oid), conditionGroup -> {
                // This is checked when the answer arrives. A group already known, even through a
                // created event, is handled as an update.
                if (getConditionByOid(oid) == null) {
                    List<ConditionGroup> conditions = new ArrayList<>(mConditions);
                    conditions.add(conditionGroup);
                    mConditions = conditions;
                    for (ConditionGroupListener listener : new ArrayList<>(mListeners)) {
                        listener.onConditionGroupCreatedEvent(oid);
                    }
                } else {
                    // Replaces the group and tells the listeners.
                    new UpdateConditionGroupAction(conditionGroup).invoke();
                }
                return Unit.INSTANCE;
            }, (error, epError) -> logError("condition group " + oid, epError));
        }
    }
}
