package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.models.DawnDuskTime;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.ThirdPartyModel;
import com.drarefen.epos.models.UserLocation;
import com.drarefen.epos.provider.setup.EPSetupRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

/**
 * The setup as a whole: its location, today's dawn and dusk times, its options, quotas and partner offers, and the
 * third-party services activated on it. Callbacks run on the main thread.
 */
public class EPSetupManager implements EPOSManager {
    public static final String TAG = EPSetupManager.class.getSimpleName();

    /** The answer of startGetActivateThirdPartyModel. */
    public interface ThirdPartyModelsListener {
        void onResult(boolean success, List<ThirdPartyModel> models, EPError error);
    }

    /** The answer of startGetSecurityStatusThirdParty: the status ("OK" when the service is not locked). */
    public interface SecurityStatusListener {
        void onResult(String status, EPError error);
    }

    /** The end of startUnlockSecurityAction; error is null when it succeeded. */
    public interface UnlockListener {
        void onResult(EPError error);
    }

    private static EPSetupManager sInstance;

    private UserLocation mUserLocation;
    private DawnDuskTime mDawnTime;
    private DawnDuskTime mDuskTime;
    /**
     * Raw arrays as the server sent them; null until loaded and after clear.
     */
    private JSONArray mOptions;
    private JSONArray mQuotas;
    private JSONArray mPartnerOffers;

    private EPSetupManager() {
        EPOSAgent.registerManager(this);
    }

    public static synchronized EPSetupManager getInstance() {
        if (sInstance == null) {
            sInstance = new EPSetupManager();
        }
        return sInstance;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
        mUserLocation = null;
        mDawnTime = null;
        mDuskTime = null;
        mOptions = null;
        mQuotas = null;
        mPartnerOffers = null;
    }

    /** Called by InitManager with the answer of setup: its "location". */
    public void loadInitData(String json) throws JSONException {
        JSONObject location = new JSONObject(json).optJSONObject("location");
        // A setup without "location" leaves no user location.
        mUserLocation = location != null ? new UserLocation(location) : null;
    }

    /** Called by InitManager with the answer of setup/options. */
    public void loadOptions(String json) throws JSONException {
        mOptions = new JSONArray(json);
    }

    /** Called by InitManager with the answer of setup/quotas. */
    public void loadQuotas(String json) throws JSONException {
        mQuotas = new JSONArray(json);
    }

    /** Called by InitManager with the answer of partnerOffers. */
    public void loadPartnerOffers(String json) throws JSONException {
        mPartnerOffers = new JSONArray(json);
    }

    /** Called by InitManager with the answer of setup/dawnTime. */
    public void loadDawnTime(String json) throws JSONException {
        mDawnTime = dawnDuskTime(json);
    }

    /** Called by InitManager with the answer of setup/duskTime. */
    public void loadDuskTime(String json) throws JSONException {
        mDuskTime = dawnDuskTime(json);
    }

    public UserLocation getCurrentUserLocation() {
        return mUserLocation;
    }

    /** Today's dawn time, or null when the setup has none. */
    public DawnDuskTime getDawnTime() {
        return mDawnTime;
    }

    /** Today's dusk time, or null when the setup has none. */
    public DawnDuskTime getDuskTime() {
        return mDuskTime;
    }

    /** Called by AccountManager once the server took the new location. */
    void setCurrentUserLocation(UserLocation location) {
        // Only the local copy changes; no request goes out from here.
        mUserLocation = location;
    }

    /** Reads the dawn and dusk times again (they follow the location). */
    void refreshDawnDuskTimes() {
        // Two independent requests. A failed or unreadable answer keeps that time's previous
        // value, and a failed request is not even logged.
        RequestKt.<String>request(EPSetupRequest.getDawnTime(), body -> {
            try {
                loadDawnTime(body);
            } catch (JSONException e) {
                EPOSAgent.getLogger().e(TAG, "dawn time: " + e);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> Unit.INSTANCE);
        RequestKt.<String>request(EPSetupRequest.getDuskTime(), body -> {
            try {
                loadDuskTime(body);
            } catch (JSONException e) {
                EPOSAgent.getLogger().e(TAG, "dusk time: " + e);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> Unit.INSTANCE);
    }

    /** The third-party services activated on the setup. */
    public void startGetActivateThirdPartyModel(final ThirdPartyModelsListener listener) {
        RequestKt.<List<ThirdPartyModel>>request(EPSetupRequest.getActivatedThirdPartyModels(), models -> {
            listener.onResult(true, models, null);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            // An empty list rather than null, so the listener can iterate in both cases.
            listener.onResult(false, java.util.Collections.emptyList(), epError);
            return Unit.INSTANCE;
        });
    }

    /** The security status of the third-party service modelLabel ("OK" when it is not locked). */
    public void startGetSecurityStatusThirdParty(String modelLabel, final SecurityStatusListener listener) {
        RequestKt.<String>request(EPSetupRequest.getSecurityStatus(modelLabel), status -> {
            listener.onResult(status, null);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            // The status is null when the request failed.
            listener.onResult(null, epError);
            return Unit.INSTANCE;
        });
    }

    /** Unlocks the third-party service modelLabel (locked after wrong PIN codes). */
    public void startUnlockSecurityAction(String modelLabel, final UnlockListener listener) {
        RequestKt.request(EPSetupRequest.unlockSecurity(modelLabel), answer -> {
            // Any answer of the server counts as success.
            listener.onResult(null);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            listener.onResult(epError);
            return Unit.INSTANCE;
        });
    }

    /** {"time":<epoch ms of today's dawn or dusk>} as a DawnDuskTime in the phone's time zone. */
    private static DawnDuskTime dawnDuskTime(String json) throws JSONException {
        // Without "time", getLong throws and the previous value stays.
        long time = new JSONObject(json).getLong("time");
        // Calendar.getInstance uses the phone's default time zone, so the hour and minute are
        // local.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Epoch ms falling at 07:42 local time give hour 7 and minute 42; the raw ms are kept as
        // well.
        return new DawnDuskTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), time);
    }
}
