/*
 * Keeps the dashboard's three collections (past executions, scheduled action groups and executions
 * in progress) and reloads each from the server when a poll event says it changed. loadHistory and
 * loadScheduled fill the first two from JSON; initialize registers for poll events and, unless
 * offline, reads the current executions. onEventReceived picks which of requestCurrentExecutions,
 * requestHistory or requestScheduled to run. Each request replaces its collection and then calls
 * every registered listener. The current-executions answer also tells DeviceManager which devices
 * gained or lost an execution.
 */
package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.events.Event;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.DashboardManagerListener;
import com.drarefen.epos.listeners.EventListener;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.models.Execution;
import com.drarefen.epos.models.HistoryExecution;
import com.drarefen.epos.models.ScheduledActionGroup;
import com.drarefen.epos.provider.execution.EPExecutionRequest;
import com.drarefen.epos.provider.scheduledActionGroup.EPScheduledActionGroupRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

/**
 * What the dashboard shows: the past executions (history), the scheduled action groups and the executions in
 * progress. Each is read again from the server when an event tells it changed. Listeners are called on the main
 * thread.
 */
public class DashboardManager implements EPOSManager, EventListener {
    private static final String TAG = DashboardManager.class.getSimpleName();
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static DashboardManager sInstance;

    private List<HistoryExecution> mHistory = new ArrayList<>();
    private List<ScheduledActionGroup> mScheduled = new ArrayList<>();
    /**
     * Keyed by execution id; the insertion order is the order in which getCurrentExecutions
     * returns them.
     */
    private final Map<String, Execution> mCurrentExecutions = new LinkedHashMap<>();
    private final List<DashboardManagerListener> mListeners = new ArrayList<>();

    public static synchronized DashboardManager getInstance() {
        if (sInstance == null) {
            sInstance = new DashboardManager();
        }
        return sInstance;
    }

    private DashboardManager() {
        // Registers the singleton with EPOSAgent as an EPOSManager.
        EPOSAgent.registerManager(this);
    }

    @Override
    public void initialize() {
        // Without this registration onEventReceived is never called.
        PollManager.getInstance().registerEventListener(this);
        // Offline, no server read is made and the map keeps whatever it holds.
        if (!EPOSAgent.isOffLine()) {
            requestCurrentExecutions();
        }
    }

    @Override
    public void clear() {
        PollManager.getInstance().unregisterEventListener(this);
        // Fresh lists rather than clear(), so a list a caller got earlier from a getter keeps its
        // old content.
        mHistory = new ArrayList<>();
        mScheduled = new ArrayList<>();
        mCurrentExecutions.clear();
        // Listeners are dropped as well, so they must register again after the next initialize.
        mListeners.clear();
    }

    /** Called by InitManager with the answer of history/executions. */
    public void loadHistory(String json) {
        // Replaces the whole list with a mutable copy of the parsed result.
        mHistory = new ArrayList<>(EPExecutionRequest.parseHistory(json));
    }

    /** Called by InitManager with the answer of exec/schedule. */
    public void loadScheduled(String json) {
        mScheduled = new ArrayList<>(EPScheduledActionGroupRequest.parseList(json));
    }

    public List<HistoryExecution> getAllHistoryExecutions() {
        // Returns the live list; reloads replace it rather than change it, so a held reference
        // goes stale after a reload.
        return mHistory;
    }

    public List<ScheduledActionGroup> getScheduled() {
        return mScheduled;
    }

    public Collection<Execution> getCurrentExecutions() {
        // A live view that changes at each refresh of the map.
        return mCurrentExecutions.values();
    }

    public void registerListener(DashboardManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(DashboardManagerListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onEventReceived(EventPoll poll) {
        String name = poll.getEventName();
        if ("ExecutionRegisteredEvent".equals(name)) {
            // running from now on: its devices' state changes may come in this same fetch, before exec/current answers
            try {
                // A provisional execution built only from the event's label and actions, so its
                // devices count as running before the server answers.
                JSONObject group = new JSONObject().put("label", poll.getJson().optString("label"))
                        .put("actions", poll.getJson().optJSONArray("actions"));
                // The next requestCurrentExecutions answer clears the map, so this entry is
                // replaced or dropped then.
                mCurrentExecutions.put(poll.getExecId(), new Execution(new JSONObject().put("id", poll.getExecId()).put("actionGroup", group)));
            } catch (JSONException e) {
                EPOSAgent.getLogger().e(TAG, "registered execution: " + e);
            }
            // Runs even when building the provisional entry failed.
            requestCurrentExecutions();
        } else if ("ExecutionStateChangedEvent".equals(name)) {
            // Every state change refreshes the running list; only COMPLETED and FAILED also reload
            // the history.
            requestCurrentExecutions();
            String state = poll.getJson().optString("newState");
            if ("COMPLETED".equals(state) || "FAILED".equals(state)) {
                requestHistory();
            }
        } else if ("DelayedTriggerSetEvent".equals(name) || "DelayedTriggerCancelledEvent".equals(name)) {
            requestScheduled();
        }
    }

    @Override
    public void onEventReceived(Event event) {
    }

    /**
     * Reads the executions in progress; the devices whose executions started or ended hear of it through
     * DeviceManager's onDeviceEvent.
     */
    private void requestCurrentExecutions() {
        RequestKt.<List<Execution>>request(EPExecutionRequest.getCurrentExecutions(), executions -> {
            // URLs are collected before the clear, so devices of executions that ended are
            // notified too. Example: old devices {A,B}, new {B,C} gives the notified set {A,B,C}.
            Set<String> deviceUrls = deviceUrlsOf(mCurrentExecutions.values());
            mCurrentExecutions.clear();
            for (Execution execution : executions) {
                mCurrentExecutions.put(execution.getId(), execution);
            }
            deviceUrls.addAll(deviceUrlsOf(mCurrentExecutions.values()));
            // Iterates a copy, so a listener may unregister inside its callback without breaking
            // the loop.
            for (DashboardManagerListener listener : new ArrayList<>(mListeners)) {
                listener.currentExecutionChange();
            }
            // DeviceManager is told after the dashboard listeners.
            DeviceManager.getInstance().notifyDevicesEvent(new ArrayList<>(deviceUrls));
            return Unit.INSTANCE;
        }, (error, epError) -> logError("current executions", epError));
    }

    private static Set<String> deviceUrlsOf(Collection<Execution> executions) {
        // A LinkedHashSet drops duplicate URLs and keeps first-seen order.
        Set<String> deviceUrls = new LinkedHashSet<>();
        for (Execution execution : executions) {
            for (ActionGroup actionGroup : execution.getActionGroups()) {
                for (Action action : actionGroup.getActions()) {
                    deviceUrls.add(action.getDeviceUrl());
                }
            }
        }
        return deviceUrls;
    }

    private void requestHistory() {
        RequestKt.<List<HistoryExecution>>request(EPExecutionRequest.getHistory(), history -> {
            mHistory = new ArrayList<>(history);
            for (DashboardManagerListener listener : new ArrayList<>(mListeners)) {
                listener.onHistoryEvent();
            }
            return Unit.INSTANCE;
        }, (error, epError) -> logError("history", epError));
    }

    private void requestScheduled() {
        RequestKt.<List<ScheduledActionGroup>>request(EPScheduledActionGroupRequest.getScheduledActionGroups(), scheduled -> {
            mScheduled = new ArrayList<>(scheduled);
            for (DashboardManagerListener listener : new ArrayList<>(mListeners)) {
                listener.onScheduledEvent();
            }
            return Unit.INSTANCE;
        }, (error, epError) -> logError("scheduled action groups", epError));
    }

    /**
     * Returns Unit so the error lambdas can return its result directly.
     */
    private Unit logError(String what, EPError epError) {
        EPOSAgent.getLogger().e(TAG, what + ": " + epError);
        return Unit.INSTANCE;
    }
}
