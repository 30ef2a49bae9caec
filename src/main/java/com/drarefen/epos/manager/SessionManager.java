package com.drarefen.epos.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.listeners.SessionManagerListener;
import com.drarefen.epos.requests.EPRequest;
import com.drarefen.epos.requests.EPRequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * The session with the device cloud once a login succeeded: its end (logout, or expiry when a request is answered
 * 401), the user id, and the state of the internet connection and of the server. Listeners are called on the main
 * thread.
 */
public class SessionManager implements EPOSManager {
    public static final String TAG = SessionManager.class.getSimpleName();

    public enum InternetConnectionState {
        CONNECTION_AVAILABLE,
        CONNECTION_NOT_AVAILABLE
    }

    public enum ServerConnectionState {
        SERVER_AVAILABLE,
        SERVER_NOT_AVAILABLE
    }

    private static SessionManager sInstance;

    private final List<SessionManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mUserId;
    private boolean mLoggedIn;
    private boolean mExpired;
    private EPRequestManager mWatchedRequests;
    /**
     * Both states start as available and only changes are reported, so the first loss is the first
     * call.
     */
    private InternetConnectionState mInternetState = InternetConnectionState.CONNECTION_AVAILABLE;
    private ServerConnectionState mServerState = ServerConnectionState.SERVER_AVAILABLE;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    private SessionManager() {
        EPOSAgent.registerManager(this);
    }

    public static synchronized SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    @Override
    public void initialize() {
    }

    /** Forgets the session (the listeners stay registered). */
    @Override
    public void clear() {
        // mExpired is not reset here, so a login after an expiry still tells the listeners
        // userReloged.
        mLoggedIn = false;
        mUserId = null;
        // Reset so the next session again starts with both states available.
        mInternetState = InternetConnectionState.CONNECTION_AVAILABLE;
        mServerState = ServerConnectionState.SERVER_AVAILABLE;
        Context context = EPOSAgent.getContext();
        // The callback is unregistered only when a context is available; the reference is dropped
        // either way.
        if (mNetworkCallback != null && context != null) {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .unregisterNetworkCallback(mNetworkCallback);
        }
        mNetworkCallback = null;
    }

    public void registerLogoutListener(SessionManagerListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterLogoutListener(SessionManagerListener listener) {
        mListeners.remove(listener);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Ends the session: the server's (nothing is sent in demo mode), then the data of every manager; the listeners
     * are told userIsLoggedOut(true).
     */
    public void startLogout() {
        // Set before the logout request, so a 401 answer to it is ignored by onRequestFailed.
        mLoggedIn = false;
        mExpired = false;
        if (!EPOSAgent.isOffLine()) {
            EPOSAgent.getRequests().startLogoutRequest();
        }
        // This also clears this manager and stops the poll, since both are registered with the
        // agent.
        EPOSAgent.clearManagers();
        // Reset only after the request check above, so a logout in demo mode sends nothing.
        EPOSAgent.setIsOffLine(false);
        for (SessionManagerListener listener : new ArrayList<>(mListeners)) {
            listener.userIsLoggedOut(true);
        }
    }

    /**
     * Called by InitManager once a login and its data load succeeded: from now on a request answered 401 ends the
     * session (sessionExpired), and the connection is watched. After an expiry, the listeners are told userReloged.
     */
    void sessionStarted() {
        mLoggedIn = true;
        EPRequestManager requests = EPOSAgent.getRequests();
        // One failure listener per EPRequestManager, so failures are never handled twice.
        if (requests != mWatchedRequests) {
            mWatchedRequests = requests;
            requests.addFailureListener((request, result) -> {
                // The logout of an expired session is answered 401 too, possibly once a new session has started.
                if (!request.getSegments().equals(Collections.singletonList("logout"))) {
                    onRequestFailed(result.getError());
                }
                return Unit.INSTANCE;
            });
        }
        // Does nothing when the connection is already watched.
        watchConnection();
        // userReloged comes only after an expiry, never on a first login.
        if (mExpired) {
            mExpired = false;
            for (SessionManagerListener listener : new ArrayList<>(mListeners)) {
                listener.userReloged();
            }
        }
    }

    /** Called (main thread) with every failed request. */
    private void onRequestFailed(EPRequest.Error error) {
        // Failures outside a session are ignored; after an expiry this holds until the next login,
        // so the listeners hear sessionExpired once.
        if (!mLoggedIn) {
            return;
        }
        if (error == EPRequest.Error.notAuthenticated) {
            mLoggedIn = false;
            mExpired = true;
            // The poll is stopped here and is started again once the next login is done.
            PollManager.getInstance().stop();
            EPOSAgent.getRequests().clearSession();
            EPOSAgent.getLogger().w(TAG, "session expired");
            for (SessionManagerListener listener : new ArrayList<>(mListeners)) {
                listener.sessionExpired();
            }
        } else if (error == EPRequest.Error.network) {
            // Set back to available by the next successful poll fetch.
            setServerState(ServerConnectionState.SERVER_NOT_AVAILABLE);
        }
    }

    /** Called (main thread) by PollManager with the outcome of its fetches: the server answers or not. */
    void setServerState(ServerConnectionState state) {
        // Outside a session the state is neither stored nor reported.
        if (!mLoggedIn || state == mServerState) {
            return;
        }
        mServerState = state;
        for (SessionManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onServerStateChanged(state);
        }
    }

    private void setInternetState(InternetConnectionState state) {
        if (!mLoggedIn || state == mInternetState) {
            return;
        }
        mInternetState = state;
        for (SessionManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onConnectionStateChanged(state);
        }
    }

    /** Follows the phone's default network while the session lasts. */
    private void watchConnection() {
        Context context = EPOSAgent.getContext();
        if (mNetworkCallback != null || context == null) {
            return;
        }
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks come on a ConnectivityManager thread; they are posted so the
                // state and the listeners stay on the main thread.
                mHandler.post(() -> setInternetState(InternetConnectionState.CONNECTION_AVAILABLE));
            }

            @Override
            public void onLost(Network network) {
                // Losing the default network may be followed by onAvailable for another network.
                mHandler.post(() -> setInternetState(InternetConnectionState.CONNECTION_NOT_AVAILABLE));
            }
        };
        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .registerDefaultNetworkCallback(mNetworkCallback);
    }
}
