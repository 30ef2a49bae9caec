package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.ActionGroupManagerListener;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.ScheduledActionGroup;
import com.drarefen.epos.provider.actionGroup.CreateActionGroupTask;
import com.drarefen.epos.provider.actionGroup.DeleteActionGroupTask;
import com.drarefen.epos.provider.actionGroup.EPActionGroupRequest;
import com.drarefen.epos.provider.actionGroup.UpdateActionGroupTask;
import com.drarefen.epos.provider.scheduledActionGroup.EPScheduledActionGroupRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The action groups (scenarios) of the setup, for the app's listeners. It shares its data with EPActionGroupManager:
 * it gives it the groups at init, and hears through it of the ActionGroup events (EPActionGroupManager is registered
 * to the poll and fetches each created or updated group). Offline (demo), the changes are made locally by the
 * provider's tasks. Listeners are called on the main thread.
 */
public class ActionGroupManager implements EPOSManager, EPActionGroupManager.Listener {
    private static final String TAG = ActionGroupManager.class.getSimpleName();
    private static ActionGroupManager sInstance;

    /**
     * Every change made here builds a new list, so a list already returned by getActionGroups is
     * not changed under its caller.
     */
    private List<ActionGroup> mActionGroups = new ArrayList<>();
    /**
     * LinkedHashMap keeps the groups in the order they were added.
     */
    private Map<String, ActionGroup> mActionGroupsById = new LinkedHashMap<>();
    private final List<ActionGroupManagerListener> mListeners = new ArrayList<>();
    /** The trigger id of each action group scheduled here, by action group oid. */
    private final Map<String, String> mScheduleTriggerIds = new HashMap<>();

    public static synchronized ActionGroupManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActionGroupManager();
        }
        return sInstance;
    }

    private ActionGroupManager() {
        EPOSAgent.registerManager(this);
    }

    @Override
    public void initialize() {
        // EPActionGroupManager is initialized before this manager registers, so the events it
        // relays come here.
        EPActionGroupManager.INSTANCE.initialize();
        EPActionGroupManager.INSTANCE.registerListener(this);
    }

    @Override
    public void clear() {
        // Listeners are dropped too, so they must register again after a clear.
        EPActionGroupManager.INSTANCE.clear();
        mActionGroups = new ArrayList<>();
        mActionGroupsById = new LinkedHashMap<>();
        mListeners.clear();
        mScheduleTriggerIds.clear();
    }

    /**
     * Called by InitManager with the answer of actionGroups: the groups of the setup, here and in
     * EPActionGroupManager.
     */
    public void loadInitData(String json) throws JSONException {
        List<ActionGroup> actionGroups = new ArrayList<>();
        Map<String, ActionGroup> byId = new LinkedHashMap<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            ActionGroup actionGroup = new ActionGroup(array.getJSONObject(i));
            actionGroups.add(actionGroup);
            // With a duplicate oid, both groups stay in the list, but the map keeps the later one.
            byId.put(actionGroup.getActionGroupOID(), actionGroup);
        }
        // setActionGroups must come first, because setActionGroupsByIdMap rebuilds the map from
        // mActionGroups.
        setActionGroups(actionGroups);
        setActionGroupsByIdMap(byId);
        EPActionGroupManager.INSTANCE.setActionGroups(actionGroups);
    }

    public List<ActionGroup> getActionGroups() {
        return mActionGroups;
    }

    public void setActionGroups(List<ActionGroup> actionGroups) {
        mActionGroups = actionGroups;
    }

    /**
     * Adds the groups of the map to the ones known by oid (CreateActionGroupTask gives only the new one,
     * Delete/UpdateActionGroupTask the whole list).
     */
    public void setActionGroupsByIdMap(Map<String, ActionGroup> actionGroupsById) {
        // Example: the list [A, B] and the map {B', C} give {A, B', C}. The given map wins on a
        // shared oid, and an oid known only to the old map is dropped.
        Map<String, ActionGroup> byId = new LinkedHashMap<>();
        for (ActionGroup actionGroup : mActionGroups) {
            byId.put(actionGroup.getActionGroupOID(), actionGroup);
        }
        byId.putAll(actionGroupsById);
        mActionGroupsById = byId;
    }

    public ActionGroup getActionGroupById(String oid) {
        // A null oid gives null without a lookup.
        return oid == null ? null : mActionGroupsById.get(oid);
    }

    /** Creates the group on the server; listeners hear of it with its ActionGroupCreatedEvent. */
    public void createActionGroup(ActionGroup actionGroup) {
        // Offline, the provider task makes the change and notifies; no request is sent.
        if (EPOSAgent.isOffLine()) {
            new CreateActionGroupTask(actionGroup).invoke();
            return;
        }
        // Success does nothing here. The group is added when its created event comes back through
        // EPActionGroupManager.
        RequestKt.request(EPActionGroupRequest.createActionGroup(actionGroup), created -> Unit.INSTANCE,
                (error, epError) -> logError("creation of " + actionGroup.getActionGroupName(), epError));
    }

    /** Updates the group on the server; listeners hear of it with its ActionGroupUpdatedEvent. */
    public void updateActionGroup(ActionGroup actionGroup) {
        if (EPOSAgent.isOffLine()) {
            new UpdateActionGroupTask(actionGroup).invoke();
            return;
        }
        RequestKt.request(EPActionGroupRequest.updateActionGroup(actionGroup), ok -> Unit.INSTANCE,
                (error, epError) -> logError("update of " + actionGroup.getActionGroupOID(), epError));
    }

    /** Deletes the group on the server; listeners hear of it with its ActionGroupDeletedEvent. */
    public void deleteActionGroup(String oid) {
        if (EPOSAgent.isOffLine()) {
            new DeleteActionGroupTask(oid).invoke();
            return;
        }
        RequestKt.request(EPActionGroupRequest.deleteActionGroup(oid), ok -> Unit.INSTANCE,
                (error, epError) -> logError("deletion of " + oid, epError));
    }

    /** Runs the group now (delay 0) or in delay seconds. */
    public void startScheduleActionGroup(final String oid, int delay) {
        if (EPOSAgent.isOffLine()) {
            // Demo: the group's commands are applied locally, at once.
            ActionGroup actionGroup = getActionGroupById(oid);
            if (actionGroup != null) {
                ExecutionManager.getInstance().apply(actionGroup.getActions(), actionGroup.getActionGroupName(), false);
            }
            return;
        }
        // A delay of 0 or below runs the group at once; any other delay schedules a trigger on the
        // server.
        if (delay <= 0) {
            RequestKt.request(EPOSAgent.getRequests().startActionGroupRequestWithOID(oid), execId -> Unit.INSTANCE,
                    (error, epError) -> logError("execution of " + oid, epError));
            return;
        }
        // The product is computed as a long, so a large delay cannot overflow int. Example: delay
        // 90 gives now + 90 000 ms.
        long time = System.currentTimeMillis() + delay * 1000L;
        RequestKt.<String>request(EPScheduledActionGroupRequest.scheduleActionGroup(oid, time), triggerId -> {
            // The trigger id is kept so stopScheduleActionGroup can cancel it. A new schedule of
            // the same oid replaces the id kept before.
            mScheduleTriggerIds.put(oid, triggerId);
            return Unit.INSTANCE;
        }, (error, epError) -> logError("schedule of " + oid, epError));
    }

    /** Cancels the schedules of the group (the one made here, and the ones the dashboard knows). */
    public void stopScheduleActionGroup(String oid) {
        List<String> triggerIds = new ArrayList<>();
        // The kept id is forgotten before the cancel is sent, whether or not the cancel succeeds.
        String triggerId = mScheduleTriggerIds.remove(oid);
        if (triggerId != null) {
            triggerIds.add(triggerId);
        }
        // Ids are gathered without duplicates, so a trigger known both here and to the dashboard
        // is cancelled only once.
        for (ScheduledActionGroup scheduled : DashboardManager.getInstance().getScheduled()) {
            if (oid.equals(scheduled.getActionGroupOID()) && !triggerIds.contains(scheduled.getTriggerId())) {
                triggerIds.add(scheduled.getTriggerId());
            }
        }
        for (String id : triggerIds) {
            RequestKt.request(EPScheduledActionGroupRequest.cancelScheduledActionGroup(id), ok -> Unit.INSTANCE,
                    (error, epError) -> logError("cancel of schedule " + id, epError));
        }
    }

    /**
     * Returns Unit so it can be the result of the request's error lambda.
     */
    private Unit logError(String what, EPError epError) {
        EPOSAgent.getLogger().e(TAG, what + ": " + epError);
        return Unit.INSTANCE;
    }

    public void registerListener(ActionGroupManagerListener listener) {
        // A listener already registered is not added again.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(ActionGroupManagerListener listener) {
        mListeners.remove(listener);
    }

    public void notifyListenersForCreation(String oid) {
        // The loop runs over a copy, so a listener may unregister itself while being called.
        for (ActionGroupManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onActionGroupCreated(oid);
        }
    }

    public void notifyListenersForUpdate(String oid) {
        for (ActionGroupManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onActionGroupUpdated(oid);
        }
    }

    public void notifyListenersForDeletion(String oid) {
        for (ActionGroupManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onActionGroupDeleted(oid);
        }
    }

    public void notifyListeners() {
        for (ActionGroupManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onActionGroupEvent();
        }
    }

    // EPActionGroupManager.Listener: the ActionGroup events, once EPActionGroupManager has the group. Offline, the
    // provider's tasks notify both managers themselves, so these are left to them.

    @Override
    public void onActionGroupCreated(ActionGroup actionGroup) {
        if (EPOSAgent.isOffLine()) {
            return;
        }
        putActionGroup(actionGroup);
        notifyListenersForCreation(actionGroup.getActionGroupOID());
        notifyListeners();
    }

    @Override
    public void onActionGroupUpdated(ActionGroup actionGroup) {
        if (EPOSAgent.isOffLine()) {
            return;
        }
        putActionGroup(actionGroup);
        notifyListenersForUpdate(actionGroup.getActionGroupOID());
        notifyListeners();
    }

    @Override
    public void onActionGroupDeleted(ActionGroup actionGroup) {
        if (EPOSAgent.isOffLine()) {
            return;
        }
        String oid = actionGroup.getActionGroupOID();
        List<ActionGroup> actionGroups = new ArrayList<>();
        // Every group with that oid is removed, not only the first.
        for (ActionGroup group : mActionGroups) {
            if (!oid.equals(group.getActionGroupOID())) {
                actionGroups.add(group);
            }
        }
        mActionGroups = actionGroups;
        mActionGroupsById.remove(oid);
        notifyListenersForDeletion(oid);
        notifyListeners();
    }

    private void putActionGroup(ActionGroup actionGroup) {
        List<ActionGroup> actionGroups = new ArrayList<>();
        boolean replaced = false;
        for (ActionGroup group : mActionGroups) {
            // A group without an oid is never replaced. When no oid matches, the new group is
            // appended at the end.
            if (group.getActionGroupOID() != null && group.getActionGroupOID().equals(actionGroup.getActionGroupOID())) {
                actionGroups.add(actionGroup);
                replaced = true;
            } else {
                actionGroups.add(group);
            }
        }
        if (!replaced) {
            actionGroups.add(actionGroup);
        }
        mActionGroups = actionGroups;
        mActionGroupsById.put(actionGroup.getActionGroupOID(), actionGroup);
    }
}
