package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.Secret;
import com.drarefen.epos.provider.secrets.EPSecretsRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The secrets (PIN codes of third-party services...) of the setup. The app works with the secrets of one scope:
 * SCOPE_NAME, set before the login. Callbacks run on the main thread.
 */
public class EPSecretsManager implements EPOSManager {
    public static final String TAG = EPSecretsManager.class.getSimpleName();

    /** The scope of the secrets the app works with (null: all). */
    public static String SCOPE_NAME;

    /** The end of a create or update: success, or the error. */
    public interface SecretListener {
        void onResult(boolean success, EPError error);
    }

    private static EPSecretsManager sInstance;

    private final List<Secret> mSecrets = new ArrayList<>();

    private EPSecretsManager() {
        EPOSAgent.registerManager(this);
    }

    public static synchronized EPSecretsManager getInstance() {
        if (sInstance == null) {
            sInstance = new EPSecretsManager();
        }
        return sInstance;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
        mSecrets.clear();
    }

    /** Called by InitManager with the answer of setup/secrets. */
    public void loadInitData(String json) throws JSONException {
        // The list is cleared before parsing. getJSONObject throws on a non-object entry and stops
        // there, keeping the entries read before it.
        JSONArray array = new JSONArray(json);
        mSecrets.clear();
        for (int i = 0; i < array.length(); i++) {
            mSecrets.add(new Secret(array.getJSONObject(i)));
        }
    }

    /** The secrets of SCOPE_NAME. */
    public List<Secret> getSecrets() {
        // A new list at each call: changing it does not touch the stored secrets.
        List<Secret> secrets = new ArrayList<>();
        for (Secret secret : mSecrets) {
            if (SCOPE_NAME == null || SCOPE_NAME.equals(secret.getScope())) {
                secrets.add(secret);
            }
        }
        return secrets;
    }

    public void startCreateSecret(Secret secret, final SecretListener listener) {
        RequestKt.<Secret>request(EPSecretsRequest.create(secret), created -> {
            // The server's answer is stored, not the secret passed in. It shows in getSecrets only
            // if its scope matches SCOPE_NAME.
            mSecrets.add(created);
            listener.onResult(true, null);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            // On failure the stored secrets stay as they were.
            listener.onResult(false, epError);
            return Unit.INSTANCE;
        });
    }

    public void startUpdateSecret(final Secret secret, final SecretListener listener) {
        RequestKt.<Secret>request(EPSecretsRequest.update(secret), updated -> {
            for (int i = 0; i < mSecrets.size(); i++) {
                // Matched by oid: stored secrets without an oid are never replaced. When none
                // matches, nothing changes, but the listener still hears of success.
                if (mSecrets.get(i).getOid() != null && mSecrets.get(i).getOid().equals(updated.getOid())) {
                    mSecrets.set(i, updated);
                }
            }
            listener.onResult(true, null);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            listener.onResult(false, epError);
            return Unit.INSTANCE;
        });
    }
}
