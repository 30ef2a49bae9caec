package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.events.Event;
import com.drarefen.epos.listeners.EventListener;
import com.drarefen.epos.models.EPError;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * What the managers kept up to date by the polled events share: registered with EPOSAgent, they listen to the poll
 * once initialized; their listeners (each once); the log of a failed request. clear() stops the listening and drops
 * the listeners.
 */
public abstract class ListenedManager<L> implements EPOSManager, EventListener {
    protected final List<L> mListeners = new ArrayList<>();

    /**
     * Constructing a subclass is enough to have it reached by the agent's initialize and clear.
     */
    protected ListenedManager() {
        EPOSAgent.registerManager(this);
    }

    @Override
    public void initialize() {
        PollManager.getInstance().registerEventListener(this);
    }

    @Override
    public void clear() {
        PollManager.getInstance().unregisterEventListener(this);
        // Listeners must register again after the next login.
        mListeners.clear();
    }

    public void registerListener(L listener) {
        // Each listener is kept once, compared by equals.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(L listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns Unit so an error callback can be written as (error, epError) -> logError("what",
     * epError).
     */
    protected Unit logError(String what, EPError epError) {
        EPOSAgent.getLogger().e(getClass().getSimpleName(), what + ": " + epError);
        return Unit.INSTANCE;
    }

    @Override
    public void onEventReceived(Event event) {
    }
}
