package com.drarefen.epos.manager;

import android.os.Handler;
import android.os.Looper;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.events.Event;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.EventListener;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.models.FailedCommand;
import com.drarefen.epos.provider.execution.EPExecutionRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;

/**
 * Runs commands (exec/apply) and follows their executions through the Execution events. {@link #applyInternal} gives
 * at once an id of its own for the execution (the server's id comes later); listeners registered for that id, or for
 * a server execution id, hear of the execution's states, then of its end (completed or failed), on the main thread.
 */
public class ExecutionManager implements EPOSManager, EventListener {
    private static final String TAG = ExecutionManager.class.getSimpleName();
    private static ExecutionManager sInstance;

    /** The listeners by execution id (an id of applyInternal, or a server execution id). */
    private final Map<String, List<ExecutionManagerListener>> mListeners = new HashMap<>();
    /** The server execution id of each id given by applyInternal, once the server answered. */
    private final Map<String, String> mServerIds = new HashMap<>();
    /** The first device URL of each execution started here, by id of applyInternal. */
    private final Map<String, String> mDeviceUrls = new HashMap<>();
    /** The end events of server executions not known yet (their apply answer is still on its way). */
    private final Map<String, EventPoll> mEndedExecutions = new HashMap<>();
    /** The number of applies whose answer has not come yet. */
    private int mPendingApplies;

    public static synchronized ExecutionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ExecutionManager();
        }
        return sInstance;
    }

    private ExecutionManager() {
        EPOSAgent.registerManager(this);
    }

    @Override
    public void initialize() {
        PollManager.getInstance().registerEventListener(this);
    }

    @Override
    public void clear() {
        PollManager.getInstance().unregisterEventListener(this);
        mListeners.clear();
        mServerIds.clear();
        mDeviceUrls.clear();
        mEndedExecutions.clear();
        mPendingApplies = 0;
    }

    /** Runs the actions as one execution named label. */
    public void apply(List<Action> actions, String label, boolean highPriority) {
        applyInternal(actions, label, highPriority);
    }

    /**
     * Runs the actions as one execution named label and returns the id to follow it with
     * {@link #registerListener(ExecutionManagerListener, String)}. A failed request ends it as failed.
     */
    public String applyInternal(List<Action> actions, String label, boolean highPriority) {
        final String id = UUID.randomUUID().toString();
        // Only the first action's device URL is kept; with no actions the listeners get a null
        // deviceUrl.
        if (!actions.isEmpty()) {
            mDeviceUrls.put(id, actions.get(0).getDeviceUrl());
        }
        if (EPOSAgent.isOffLine()) {
            // Demo: the devices take the states of the commands, once the caller had the id to listen with.
            new Handler(Looper.getMainLooper()).post(() -> runOffline(id, actions));
            return id;
        }
        mPendingApplies++;
        RequestKt.<String>request(EPExecutionRequest.apply(actions, label, highPriority), execId -> {
            // The server id must be recorded before the replay, so that onExecutionStateChanged
            // finds this applyInternal id in mServerIds and reaches its listeners.
            mServerIds.put(id, execId);
            EventPoll ended = mEndedExecutions.remove(execId);
            if (ended != null) {
                onExecutionStateChanged(ended);
            }
            // This comes after the remove above. Run first, it could empty mEndedExecutions when
            // this is the last pending apply, and the end kept for this execution would be lost.
            applyAnswered();
            return Unit.INSTANCE;
        }, (error, epError) -> {
            applyAnswered();
            EPOSAgent.getLogger().e(TAG, "apply " + label + ": " + epError);
            // takeListeners drops the registrations, so each listener hears of the failed apply
            // once.
            for (ExecutionManagerListener listener : takeListeners(id)) {
                listener.onExecutionFailed(id, mDeviceUrls.get(id), label, new ArrayList<>(), epError);
            }
            mDeviceUrls.remove(id);
            return Unit.INSTANCE;
        });
        return id;
    }

    private void runOffline(String id, List<Action> actions) {
        for (Action action : actions) {
            Device device = DeviceManager.getInstance().getDeviceByUrl(action.getDeviceUrl());
            if (device == null) {
                continue;
            }
            List<DeviceState> states = new ArrayList<>();
            for (DeviceState state : device.getStateFromCommandList(action.getCommands())) {
                // A command that changes no state gives a pseudo-state named after it (no "namespace:").
                if (state.getName() != null && state.getName().contains(":")) {
                    states.add(state);
                }
            }
            DeviceManager.getInstance().updateDeviceStates(action.getDeviceUrl(), states);
        }
        String deviceUrl = mDeviceUrls.remove(id);
        for (ExecutionManagerListener listener : takeListeners(id)) {
            listener.onExecutionChangeState(id, deviceUrl, EPExecutionState.COMPLETED);
            listener.onExecutionCompleted(id, deviceUrl);
        }
    }

    private void applyAnswered() {
        // When no apply is pending, no kept end can still be claimed, so they are all dropped. The
        // clamp matters because clear() sets the count to 0 while answers may still come: one late
        // answer would give -1, which is reset to 0.
        if (--mPendingApplies <= 0) {
            mPendingApplies = 0;
            mEndedExecutions.clear();
        }
    }

    /** Listens to the execution of this id (from applyInternal, or the server's execution id) until it ends. */
    public void registerListener(ExecutionManagerListener listener, String executionId) {
        List<ExecutionManagerListener> listeners = mListeners.get(executionId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(executionId, listeners);
        }
        // The same listener registered twice for one id is called only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Stops listening, for every execution. */
    public void unregisterListener(ExecutionManagerListener listener) {
        for (List<ExecutionManagerListener> listeners : mListeners.values()) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns an empty list when nobody is registered, so callers can loop without a null check.
     */
    private List<ExecutionManagerListener> takeListeners(String id) {
        List<ExecutionManagerListener> listeners = mListeners.remove(id);
        return listeners == null ? new ArrayList<>() : listeners;
    }

    @Override
    public void onEventReceived(EventPoll poll) {
        if ("ExecutionStateChangedEvent".equals(poll.getEventName())) {
            onExecutionStateChanged(poll);
        }
    }

    private void onExecutionStateChanged(EventPoll poll) {
        String execId = poll.getExecId();
        JSONObject json = poll.getJson();
        EPExecutionState state = EPExecutionState.fromString(json.optString("newState"));
        boolean ended = state == EPExecutionState.COMPLETED || state == EPExecutionState.FAILED;

        // The ids that stand for this execution: its own, and the one applyInternal gave for it.
        List<String> ids = new ArrayList<>();
        ids.add(execId);
        for (Map.Entry<String, String> entry : mServerIds.entrySet()) {
            if (entry.getValue().equals(execId)) {
                ids.add(entry.getKey());
            }
        }
        // An end event that no applyInternal id maps to yet may belong to an apply whose answer is
        // still on its way. It is kept so that the apply's success callback can replay it once the
        // server id is known. Listeners registered under the server id itself are still called
        // below.
        if (ended && ids.size() == 1 && mPendingApplies > 0) {
            // Maybe the end of an execution whose apply answer has not come yet: kept until it comes.
            mEndedExecutions.put(execId, poll);
        }

        for (String id : ids) {
            String deviceUrl = mDeviceUrls.get(id);
            // On an end, the listeners are removed from mListeners as they are taken, so none
            // hears the same execution end twice. On other states they stay registered.
            List<ExecutionManagerListener> listeners = ended ? takeListeners(id) : mListeners.get(id);
            if (listeners == null) {
                continue;
            }
            // The copy lets a listener unregister during its own call without breaking this loop.
            for (ExecutionManagerListener listener : new ArrayList<>(listeners)) {
                listener.onExecutionChangeState(id, deviceUrl, state);
                if (state == EPExecutionState.COMPLETED) {
                    listener.onExecutionCompleted(id, deviceUrl);
                } else if (state == EPExecutionState.FAILED) {
                    List<FailedCommand> failedCommands = new ArrayList<>();
                    JSONArray array = json.optJSONArray("failedCommands");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject failed = array.optJSONObject(i);
                        if (failed != null) {
                            failedCommands.add(new FailedCommand(failed));
                        }
                    }
                    String failureType = json.optString("failureType");
                    // The first failed command names the failure; with an empty or missing
                    // "failedCommands" the failureType is used instead.
                    String commandName = failedCommands.isEmpty() ? failureType : failedCommands.get(0).getCommandName();
                    listener.onExecutionFailed(id, deviceUrl, commandName, failedCommands,
                            new EPError(failureType, "Execution " + execId + " failed"));
                }
            }
        }
        // The mappings are dropped only after all listeners ran, since the loop above reads
        // mDeviceUrls.
        if (ended) {
            for (String id : ids) {
                mServerIds.remove(id);
                mDeviceUrls.remove(id);
            }
        }
    }

    @Override
    public void onEventReceived(Event event) {
    }
}
