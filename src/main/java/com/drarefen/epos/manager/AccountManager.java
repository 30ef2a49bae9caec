package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.AccountListener;
import com.drarefen.epos.models.EndUser;
import com.drarefen.epos.models.UserLocation;
import com.drarefen.epos.provider.account.EPAccountRequest;
import com.drarefen.epos.requests.EPRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * The account of the user (its end user and e-mail addresses) and the changes made to it. Listeners are called on
 * the main thread with the name of the operation and the path it used.
 */
public class AccountManager implements EPOSManager {
    public static final String TAG = AccountManager.class.getSimpleName();

    /** Why an account operation failed. */
    public enum AccountError {
        errorNetwork,
        errorServer,
        errorNotAuthenticated
    }

    private static AccountManager sInstance;

    /**
     * Copy-on-write, so registering or unregistering from another thread does not break a
     * notification loop in progress.
     */
    private final List<AccountListener> mListeners = new CopyOnWriteArrayList<>();
    private EndUser mEndUser;

    private AccountManager() {
        EPOSAgent.registerManager(this);
    }

    /**
     * Synchronized so only one instance is built, and it registers itself with EPOSAgent only
     * once.
     */
    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
        mEndUser = null;
    }

    /** Called by InitManager with the answer of enduser/mainAccount. */
    public void loadInitData(String json) throws JSONException {
        mEndUser = new EndUser(new JSONObject(json));
    }

    public EndUser getEndUser() {
        return mEndUser;
    }

    /** The e-mail addresses of the account (empty before the account is loaded). */
    public List<String> getEmails() {
        return mEndUser != null ? mEndUser.getEmails() : Collections.emptyList();
    }

    public void registerListener(AccountListener listener) {
        // Null and already registered listeners are ignored, so each listener is called once per
        // event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(AccountListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Sets the location of the setup of gatewayId. Once done, EPSetupManager gives the new location and reads the
     * dawn and dusk times again.
     */
    public void startUpdateSetupLocation(EndUser endUser, final String gatewayId, final UserLocation location) {
        final String operation = "startUpdateSetupLocation";
        final String path = "setup/location";
        RequestKt.request(EPAccountRequest.updateLocation(location), answer -> {
            // The location is stored first, then dawn and dusk times are read again; listeners
            // hear of it last.
            EPSetupManager.getInstance().setCurrentUserLocation(location);
            EPSetupManager.getInstance().refreshDawnDuskTimes();
            for (AccountListener listener : new ArrayList<>(mListeners)) {
                listener.onAccountSuccess(operation, path);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "location of " + gatewayId + " not set: " + epError);
            // network and notAuthenticated get their own error. Every other request error counts
            // as a server error.
            AccountError accountError = error == EPRequest.Error.network ? AccountError.errorNetwork
                    : error == EPRequest.Error.notAuthenticated ? AccountError.errorNotAuthenticated
                    : AccountError.errorServer;
            for (AccountListener listener : new ArrayList<>(mListeners)) {
                listener.onAccountError(operation, path, accountError, epError.getDescription(), null);
            }
            return Unit.INSTANCE;
        });
    }
}
