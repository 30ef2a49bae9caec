/*
 * Keeps two lists of interactive notifications, pending and history, which InitManager fills from
 * JSON and which are fetched again whenever the event poll delivers an event named
 * InteractiveNotificationEvent. Listening starts in initialize and stops in clear, which also
 * empties both lists. Completing a notification removes it from the pending list once the server
 * accepts.
 */
package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.events.Event;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.EventListener;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.models.InteractiveNotification;
import com.drarefen.epos.provider.notification.EPNotificationRequest;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The interactive notifications (messages) of the account: the pending ones and the whole history, read again when
 * an InteractiveNotificationEvent comes (into the same lists, that the app's LocalInteractiveNotificationManager holds).
 */
public class InteractiveNotificationManager implements EPOSManager, EventListener {
    public static final String TAG = InteractiveNotificationManager.class.getSimpleName();

    private static InteractiveNotificationManager sInstance;

    /**
     * Returned as is by getUnreadNotifications. The event refresh and completion change this list
     * object in place, while loadInitData and clear swap in a new one, so callers holding the
     * earlier list keep the old one.
     */
    private List<InteractiveNotification> mUnread = new ArrayList<>();
    private List<InteractiveNotification> mAll = new ArrayList<>();

    private InteractiveNotificationManager() {
        EPOSAgent.registerManager(this);
    }

    public static synchronized InteractiveNotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new InteractiveNotificationManager();
        }
        return sInstance;
    }

    @Override
    public void initialize() {
        PollManager.getInstance().registerEventListener(this);
    }

    @Override
    public void clear() {
        PollManager.getInstance().unregisterEventListener(this);
        mUnread = new ArrayList<>();
        mAll = new ArrayList<>();
    }

    /** Called by InitManager with the answer of interactiveNotifications (the pending ones). */
    public void loadInitData(String json) {
        mUnread = new ArrayList<>(EPNotificationRequest.parseNotifications(json));
    }

    /** Called by InitManager with the answer of interactiveNotifications/history. */
    public void loadHistory(String json) {
        mAll = new ArrayList<>(EPNotificationRequest.parseNotifications(json));
    }

    public List<InteractiveNotification> getAllNotifications() {
        return mAll;
    }

    public List<InteractiveNotification> getUnreadNotifications() {
        return mUnread;
    }

    /** Marks the notification as answered. */
    public void setCompleteNotification(final InteractiveNotification notification) {
        RequestKt.request(EPNotificationRequest.completeInteractiveNotification(notification.getOid()), answer -> {
            // Only the pending list loses the notification, matched by equals; the history keeps
            // it.
            mUnread.remove(notification);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "notification " + notification.getOid() + " not completed: " + epError);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onEventReceived(EventPoll poll) {
        // Every other polled event is ignored.
        if (!"InteractiveNotificationEvent".equals(poll.getEventName())) {
            return;
        }
        RequestKt.<List<InteractiveNotification>>request(EPNotificationRequest.getInteractiveNotifications(),
                notifications -> {
                    // Clearing then calling addAll keeps the same list object, so callers holding
                    // it see the refresh; a failed request leaves the list unchanged.
                    mUnread.clear();
                    mUnread.addAll(notifications);
                    return Unit.INSTANCE;
                }, (error, epError) -> Unit.INSTANCE);
        // Sent without waiting for the first request, so either list may be refreshed first.
        RequestKt.<List<InteractiveNotification>>request(EPNotificationRequest.getInteractiveNotificationHistory(),
                notifications -> {
                    mAll.clear();
                    mAll.addAll(notifications);
                    return Unit.INSTANCE;
                }, (error, epError) -> Unit.INSTANCE);
    }

    /**
     * Typed events are not used; only the raw poll's event name is checked above.
     */
    @Override
    public void onEventReceived(Event event) {
    }
}
