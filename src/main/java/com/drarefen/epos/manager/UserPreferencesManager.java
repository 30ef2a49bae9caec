/*
 * Keeps an in-memory list of the user's preferences, filled from the init answer by loadInitData
 * and then changed only when a create or update request succeeds, with the server's answer added
 * to or swapped into the same list. Lookups scan that list in order and return the first
 * preference whose name matches, so a device preference is found by joining the device URL and the
 * suffix into one name. getInstance builds the manager on first use, and its constructor registers
 * it with EPOSAgent.
 */
package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.models.UserPreference;
import com.drarefen.epos.provider.userPreferences.EPUserPreferencesRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The user's preferences kept by the server: name/value pairs, some per device (name = device URL + suffix).
 */
public class UserPreferencesManager implements EPOSManager {
    public static final String TAG = UserPreferencesManager.class.getSimpleName();

    private static UserPreferencesManager sInstance;

    /**
     * Final and changed in place by loadInitData, clear and the request callbacks, so every lookup
     * sees the latest answers.
     */
    private final List<UserPreference> mPreferences = new ArrayList<>();

    private UserPreferencesManager() {
        EPOSAgent.registerManager(this);
    }

    /**
     * Synchronized so two first calls at once cannot each build a manager, and each register it
     * with EPOSAgent.
     */
    public static synchronized UserPreferencesManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserPreferencesManager();
        }
        return sInstance;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
        mPreferences.clear();
    }

    /** Called by InitManager with the answer of userPreferences. */
    public void loadInitData(String json) throws JSONException {
        // Parsed before the clear, so text that is not a JSON array throws and leaves the old list
        // untouched; an element that is not an object throws later from getJSONObject, leaving
        // only the elements before it.
        JSONArray array = new JSONArray(json);
        mPreferences.clear();
        for (int i = 0; i < array.length(); i++) {
            mPreferences.add(new UserPreference(array.getJSONObject(i)));
        }
    }

    /**
     * Linear scan in list order, so with duplicate names the earlier entry wins (loaded ones
     * before created ones); a null name throws NullPointerException.
     */
    public UserPreference getFirstUserPreferenceByName(String name) {
        for (UserPreference preference : mPreferences) {
            if (name.equals(preference.getName())) {
                return preference;
            }
        }
        return null;
    }

    /** The preference of a device: the one named deviceUrl + name. */
    public UserPreference getUserPreference(String deviceUrl, String name) {
        // No separator is added: device URL u and suffix s look up the single name u followed
        // directly by s.
        return getFirstUserPreferenceByName(deviceUrl + name);
    }

    public void createUserPreference(String name, String value) {
        RequestKt.<UserPreference>request(EPUserPreferencesRequest.create(name, value), preference -> {
            mPreferences.add(preference);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "preference " + name + " not created: " + epError);
            return Unit.INSTANCE;
        });
    }

    /**
     * The entry is replaced at the position of the matching oid, so list order is kept; when no
     * entry has that oid, the answer is appended instead, and a null oid throws in the callback.
     */
    public void updateUserPreference(final String oid, String value) {
        RequestKt.<UserPreference>request(EPUserPreferencesRequest.update(oid, value), preference -> {
            for (int i = 0; i < mPreferences.size(); i++) {
                if (oid.equals(mPreferences.get(i).getOid())) {
                    mPreferences.set(i, preference);
                    return Unit.INSTANCE;
                }
            }
            mPreferences.add(preference);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "preference " + oid + " not updated: " + epError);
            return Unit.INSTANCE;
        });
    }
}
