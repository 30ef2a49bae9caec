package com.drarefen.epos.manager;

import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.SetupTriggerListener;
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.provider.trigger.EPSetupTriggerRequest;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The setup's "if-then" triggers: loaded at init, changed on the server, kept up to date by the SetupTrigger events.
 * Listeners are called on the main thread.
 */
public class SetupTriggerManager extends ListenedManager<SetupTriggerListener> {
    private static SetupTriggerManager sInstance;

    /**
     * The list is replaced, never changed in place, so a list already returned by
     * getAllIfThenTriggers stays as it was while a caller walks it.
     */
    private List<SetupTrigger> mTriggers = new ArrayList<>();

    public static synchronized SetupTriggerManager getInstance() {
        if (sInstance == null) {
            sInstance = new SetupTriggerManager();
        }
        return sInstance;
    }

    private SetupTriggerManager() {
    }

    @Override
    public void clear() {
        super.clear();
        mTriggers = new ArrayList<>();
    }

    /** Called by InitManager with the answer of setup/triggers. */
    public void loadInitData(String json) {
        mTriggers = new ArrayList<>(EPSetupTriggerRequest.parseList(json));
    }

    public List<SetupTrigger> getAllIfThenTriggers() {
        return mTriggers;
    }

    public SetupTrigger getIfThenTriggerByOid(String oid) {
        for (SetupTrigger trigger : mTriggers) {
            // Triggers without an oid are skipped, and a null oid never matches. With duplicate
            // oids the first in list order wins.
            if (trigger.getOid() != null && trigger.getOid().equals(oid)) {
                return trigger;
            }
        }
        return null;
    }

    /** Creates the trigger on the server; listeners hear of it with its SetupTriggerCreatedEvent. */
    public void createSetupTrigger(SetupTrigger trigger) {
        // The list is not touched here. The trigger comes in only when its created event arrives
        // in onEventReceived.
        RequestKt.request(EPSetupTriggerRequest.createSetupTrigger(trigger.toJSON()), oid -> Unit.INSTANCE,
                (error, epError) -> logError("creation of " + trigger.getLabel(), epError));
    }

    /** Updates the trigger on the server; listeners hear of it with its SetupTriggerUpdatedEvent. */
    public void updateSetupTrigger(SetupTrigger trigger) {
        updateSetupTrigger(trigger, false, null);
    }

    /**
     * Updates the trigger on the server, from its raw form (getObjectString) when useObjectString, and tells
     * callback (when given) how it went.
     */
    public void updateSetupTrigger(final SetupTrigger trigger, boolean useObjectString,
                                   final SingleAsyncOperationRunnable callback) {
        String json = useObjectString ? trigger.getObjectString() : trigger.toJSON();
        RequestKt.request(EPSetupTriggerRequest.updateSetupTrigger(trigger.getOid(), json), ok -> {
            if (callback != null) {
                callback.run(true, trigger.getOid(), null);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            if (callback != null) {
                callback.run(false, trigger.getOid(), epError);
            }
            return logError("update of " + trigger.getOid(), epError);
        });
    }

    /** Deletes the trigger on the server; listeners hear of it with its SetupTriggerDeletedEvent. */
    public void deleteSetupTrigger(SetupTrigger trigger) {
        RequestKt.request(EPSetupTriggerRequest.deleteSetupTrigger(trigger.getOid()), ok -> Unit.INSTANCE,
                (error, epError) -> logError("deletion of " + trigger.getOid(), epError));
    }

    /** Activates or deactivates the trigger on the server; the trigger takes the mode once the server accepted it. */
    public void setIfThenTriggerActivationMode(final SetupTrigger trigger, final SetupTrigger.TriggerMode mode) {
        RequestKt.request(EPSetupTriggerRequest.setActivationMode(trigger.getOid(), mode.name()), ok -> {
            // The mode is set only on success, so after a failure the trigger keeps its old mode.
            trigger.setMode(mode);
            return Unit.INSTANCE;
        }, (error, epError) -> logError("mode of " + trigger.getOid(), epError));
    }

    @Override
    public void onEventReceived(EventPoll poll) {
        final String name = poll.getEventName();
        // optString gives "" when the event has no triggerOID.
        final String oid = poll.getJson().optString("triggerOID");
        if ("SetupTriggerDeletedEvent".equals(name)) {
            // A deletion is applied and notified at once. A creation or update first fetches the
            // trigger and notifies only after the fetch succeeds, so a failed fetch tells no
            // listener.
            removeTrigger(oid);
            notifyListeners(name);
        } else if ("SetupTriggerCreatedEvent".equals(name) || "SetupTriggerUpdatedEvent".equals(name)) {
            RequestKt.<SetupTrigger>request(EPSetupTriggerRequest.getSetupTrigger(oid), trigger -> {
                // Replaced in place, so the list keeps its order.
                int index = mTriggers.indexOf(getIfThenTriggerByOid(oid));
                // The work is done on a copy, which then replaces mTriggers, for the reason given
                // on mTriggers.
                List<SetupTrigger> triggers = new ArrayList<>(mTriggers);
                if (index >= 0) {
                    triggers.set(index, trigger);
                } else {
                    triggers.add(trigger);
                }
                mTriggers = triggers;
                notifyListeners(name);
                return Unit.INSTANCE;
            }, (error, epError) -> logError("trigger " + oid, epError));
        }
    }

    private void removeTrigger(String oid) {
        List<SetupTrigger> triggers = new ArrayList<>(mTriggers);
        // When no trigger has the oid, the lookup gives null and remove(null) removes nothing from
        // a list without null entries.
        triggers.remove(getIfThenTriggerByOid(oid));
        mTriggers = triggers;
    }

    private void notifyListeners(String eventName) {
        // A copy is iterated so that a listener can register or unregister itself during its call.
        for (SetupTriggerListener listener : new ArrayList<>(mListeners)) {
            if ("SetupTriggerCreatedEvent".equals(eventName)) {
                listener.onSetupTriggerCreatedEvent();
            } else if ("SetupTriggerUpdatedEvent".equals(eventName)) {
                listener.onSetupTriggerUpdatedEvent();
            } else {
                listener.onSetupTriggerDeletedEvent();
            }
            // The general callback comes after the specific one, for each listener in turn.
            listener.onSetupTriggerEvent();
        }
    }
}
