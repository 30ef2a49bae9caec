package com.drarefen.epos.manager;

import android.os.Handler;
import android.os.Looper;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.events.Event;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.EventListener;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.provider.event.EPEventRequest;
import com.drarefen.epos.requests.EPRequest;
import com.drarefen.epos.requests.EPRequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * The event poll of a session: once the init is done, registers an event listener on the server
 * (POST events/register) and fetches its events (POST events/{id}/fetch) every 2 s on the main looper, until
 * clear() or logout. Each event goes to every registered {@link EventListener}, as an {@link EventPoll} and, when it
 * has one, as its typed {@link Event}; a failed fetch as onFetchError.
 */
public class PollManager implements EPOSManager {
    public static final String TAG = PollManager.class.getSimpleName();
    /**
     * Counted from the answer of the last request (postDelayed in next()), so ticks come every 2 s
     * plus the request time.
     */
    private static final long PERIOD_MS = 2000;

    /**
     * Created when the class loads, which also registers it with EPOSAgent.
     */
    public static PollManager instance = new PollManager();

    /**
     * Copy-on-write, so a listener may register or unregister while the events are being handed
     * out.
     */
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::poll;
    private boolean mRunning;
    private String mListenerId;
    /** The register or fetch request in flight; -1 for none. */
    private int mRequestId = -1;
    /**
     * HTTP status of the failed request in flight; 0 when no failure listener gave one.
     */
    private int mFailedStatus;
    private boolean mFetchAgain;
    private EPRequestManager mWatchedRequests;

    private PollManager() {
        EPOSAgent.registerManager(this);
    }

    public static PollManager getInstance() {
        return instance;
    }

    @Override
    public void initialize() {
    }

    /** Stops the poll (the event listeners stay registered). */
    @Override
    public void clear() {
        stop();
    }

    public void registerEventListener(EventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterEventListener(EventListener listener) {
        mListeners.remove(listener);
    }

    /** Fetches the events now (or right after the request in flight) instead of at the next tick. */
    public void fetchNow() {
        if (!mRunning) {
            return;
        }
        // Only one request at a time: the flag makes next() poll again right after the answer.
        if (mRequestId != -1) {
            mFetchAgain = true;
            return;
        }
        // The pending tick is removed so that it does not start a second poll.
        mHandler.removeCallbacks(mTick);
        poll();
    }

    /** Called by InitManager once the init is done. */
    void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        EPRequestManager requests = EPOSAgent.getRequests();
        // One failure listener per EPRequestManager: a new one after a re-login gets its own, and
        // the same one never gets two.
        if (requests != mWatchedRequests) {
            mWatchedRequests = requests;
            // Failure listeners are called before the request's own callbacks: this keeps the HTTP status.
            requests.addFailureListener((request, result) -> {
                // Failures of other requests are ignored.
                if (request.getId() == mRequestId) {
                    mFailedStatus = result.getStatus();
                }
                return Unit.INSTANCE;
            });
        }
        poll();
    }

    void stop() {
        mRunning = false;
        mListenerId = null;
        // With -1, answers of requests still in flight match no id and do nothing.
        mRequestId = -1;
        mFetchAgain = false;
        mHandler.removeCallbacks(mTick);
    }

    private void poll() {
        if (!mRunning) {
            return;
        }
        // Reset so that a status from an earlier failure is not read for this request.
        mFailedStatus = 0;
        if (mListenerId == null) {
            final int id = EPEventRequest.register();
            mRequestId = id;
            RequestKt.<String>request(id, listenerId -> {
                // A stale answer (after stop() or a newer request) changes nothing.
                if (id == mRequestId) {
                    mRequestId = -1;
                    mListenerId = listenerId;
                    next();
                }
                return Unit.INSTANCE;
            }, (error, epError) -> {
                if (id == mRequestId) {
                    mRequestId = -1;
                    EPOSAgent.getLogger().e(TAG, "register failed: " + epError);
                    // Not authenticated: no further poll is scheduled; start() has to be called
                    // after the next login.
                    if (error != EPRequest.Error.notAuthenticated) {
                        next();
                    }
                }
                return Unit.INSTANCE;
            });
            return;
        }
        final int id = EPEventRequest.fetch(mListenerId);
        mRequestId = id;
        RequestKt.<List<EventPoll>>request(id, events -> {
            if (id == mRequestId) {
                mRequestId = -1;
                SessionManager.getInstance().setServerState(SessionManager.ServerConnectionState.SERVER_AVAILABLE);
                dispatch(events);
                next();
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            if (id == mRequestId) {
                mRequestId = -1;
                // Already set by the failure listener, which runs before this callback.
                int status = mFailedStatus;
                // Listeners hear of the failure even when it is notAuthenticated.
                for (EventListener listener : new ArrayList<>(mListeners)) {
                    listener.onFetchError(error, status, epError.getDescription(), epError);
                }
                // Not rescheduled: SessionManager ends the session and stops the poll.
                if (error == EPRequest.Error.notAuthenticated) {
                    return Unit.INSTANCE;
                }
                if (status == 400) {
                    // The server no longer knows the listener id: register again.
                    mListenerId = null;
                }
                next();
            }
            return Unit.INSTANCE;
        });
    }

    /** Schedules the next poll, or runs it now when fetchNow() asked during the last one. */
    private void next() {
        if (!mRunning) {
            return;
        }
        if (mFetchAgain) {
            mFetchAgain = false;
            poll();
        } else {
            mHandler.postDelayed(mTick, PERIOD_MS);
        }
    }

    private void dispatch(List<EventPoll> events) {
        for (EventPoll poll : events) {
            // Null when the event has no typed form; listeners then get only the EventPoll.
            Event event = Event.from(poll);
            for (EventListener listener : new ArrayList<>(mListeners)) {
                // Each listener gets the EventPoll, then the typed event, before the next listener
                // gets either.
                listener.onEventReceived(poll);
                if (event != null) {
                    listener.onEventReceived(event);
                }
            }
        }
    }
}
