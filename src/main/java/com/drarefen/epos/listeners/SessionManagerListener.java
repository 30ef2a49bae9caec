/*
 * Callbacks for changes of the internet and server connection states, session expiry, logout
 * (which takes a boolean flag), and re-login.
 */
package com.drarefen.epos.listeners;

import com.drarefen.epos.manager.SessionManager;

/**
 * Connection and session changes (SessionManager).
 */
public interface SessionManagerListener {
    void onConnectionStateChanged(SessionManager.InternetConnectionState state);

    void onServerStateChanged(SessionManager.ServerConnectionState state);

    void sessionExpired();

    void userIsLoggedOut(boolean automaticOrSuccessful);

    void userReloged();
}
