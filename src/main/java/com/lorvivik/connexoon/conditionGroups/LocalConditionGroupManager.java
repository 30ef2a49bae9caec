/*
 * Keeps one condition group per app type and user in step with the user's trigger choices, and
 * asks for that group to be evaluated. createDefaultTriggers builds the SLCheck options for the
 * current app type from device templates, keeps only those whose controllable names match a known
 * device, and fills each option from the group that getConditionGroupForApp finds. syncTrigger
 * turns activated options into conditions, then creates, updates or deletes that group and queues
 * what it expects in mSynCreate, mSynUpdate or mSynDelete. The create, update and delete callbacks
 * drain these lists on mHandler, and checkIfSyncDone calls onSyncDone once all three are empty.
 * evaluateHouse records the group oid in evaluateReq, and the evaluated callback gathers failed
 * device ids and reports once every requested oid has answered.
 */
package com.lorvivik.connexoon.conditionGroups;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.listeners.ConditionGroupListener;
import com.drarefen.epos.manager.ConditionGroupManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPOSManager;
import com.drarefen.epos.models.ConditionGroup;
import com.drarefen.epos.models.ConditionGroupCondition;
import com.drarefen.epos.models.ConditionGroupEvaluationStatus;
import com.drarefen.epos.utils.JSONEncoder;
import com.drarefen.epos.utils.JSONUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EPOSManager supplies the initialize and clear lifecycle. ConditionGroupListener delivers the
 * create, update, delete and evaluated callbacks, which arrive once initialize or syncTrigger has
 * registered this object with ConditionGroupManager.
 */
public class LocalConditionGroupManager implements ConditionGroupListener, EPOSManager {

    public static final String TAG = LocalConditionGroupManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and set back to null by clear, so the next getInstance call
     * builds a fresh object with empty lists.
     */
    private static LocalConditionGroupManager sInstance = null;
    /**
     * The three app-type names are compared with Connexoon.APP_TYPE. They also serve as the "app"
     * value in JSON metadata and as the prefix of the older "<app>-<user>" metadata form.
     */
    private static final String ACCESS = "Access";

    private static final String TERRACE = "Terrace";

    private static final String WINDOW = "Window";

    /**
     * Keys of the JSON metadata. getCurrentMeta writes them and isCurrentMeta reads them back
     * through the same constants, so the two methods only stay consistent while both use these.
     */
    private static final String META_APP = "app";
    private static final String META_PLATFORM = "plateform";
    private static final String META_USER = "user";

    /**
     * The object built here has not registered for manager events until initialize or syncTrigger
     * runs.
     */
    public static LocalConditionGroupManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocalConditionGroupManager();
        }
        return sInstance;
    }

    ///////////////////////List of available triggers.
    private List<SLCheck> mainConditions = new ArrayList<>();

    ///////////////////////Evaluate Condition request.
    List<String> evaluateReq = new ArrayList<>();

    /**
     * Empties the pending sync lists and stops manager events reaching this object. Because
     * sInstance is dropped, later getInstance calls return a different object.
     */
    @Override
    public void clear() {
        LocalConditionGroupManager.sInstance = null;
        this.mSynCreate.clear();
        this.mSynUpdate.clear();
        this.mSynDelete.clear();
        ConditionGroupManager.getInstance().unregisterListener(this);
    }


    /*
     *********************************************************************************
     **********************************   CONDITIONGROUPS ****************************
     *********************************************************************************
     */


    public int getTotalConditionSize() {
        // Counts every group the manager holds, not only the one belonging to this app and user. A
        // null list counts as 0.
        List<ConditionGroup> conditionGroups = ConditionGroupManager.getInstance().getConditions();
        if (conditionGroups == null) return 0;
        return conditionGroups.size();
    }

    public List<ConditionGroup> getConditions() {
        // Returns the same reference the manager gave. A new empty list stands in for null, so
        // callers never need a null check.
        List<ConditionGroup> conditionGroups = ConditionGroupManager.getInstance().getConditions();
        if (conditionGroups == null) {
            return new ArrayList<>();
        } else {
            return conditionGroups;
        }
    }


    ///////////////////////////Common trigger details.

    public List<SLCheck> getAllConditions() {
        // mainConditions is cleared and refilled on every call, and the field itself is returned.
        // A list held from an earlier call therefore changes when this method runs again.
        createDefaultTriggers(false);
        return mainConditions;
    }

    public String getUserDefinedMetaData(ConditionGroup conditionGroup) {
        // Plain string concatenation. Metadata "X" with user name "user1" gives "X-user1", and
        // null metadata gives "null-user1".
        return conditionGroup.getMetaData() + "-" + ConfigManager.getInstance().getUserName();
    }


    /**
     * Accepts metadata in either the older "<app>-<user>" form or the JSON form. JSON is only
     * tried when the string starts with "{", so leading whitespace makes it fail.
     */
    public boolean isCurrentMeta(String metaData) {
        // Offline, every value matches, including empty or null metadata. In that case
        // getConditionGroupForApp simply returns the first group.
        if (EPOSAgent.isOffLine()) return true;
        if (TextUtils.isEmpty(metaData)) return false;
        if (isOldMetaData(metaData)) return true;

        if (metaData.startsWith("{")) {
            try {
                JSONObject jsonObjectData = new JSONObject(metaData);
                // optString returns "" for a missing key, so each entry must be present and equal
                // ignoring case. For example,
                // {"app":"window","plateform":"ANDROID","user":"User1"} matches when APP_TYPE is
                // Window and the user name is user1.
                if (jsonObjectData.optString(META_APP) != null && jsonObjectData.optString(META_APP).equalsIgnoreCase(getAppName()) &&
                        jsonObjectData.optString(META_PLATFORM) != null && jsonObjectData.optString(META_PLATFORM).equalsIgnoreCase("Android") &&
                        jsonObjectData.optString(META_USER) != null && jsonObjectData.optString(META_USER).equalsIgnoreCase(ConfigManager.getInstance().getUserName())) {
                    return true;
                }
            } catch (JSONException exception) {
                // Malformed JSON is logged and the method falls through to false.
                exception.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Matches the legacy form "<AppType>-<userName>" ignoring case. For example, with APP_TYPE
     * Terrace and user user1, "TERRACE-USER1" matches. The switch compares APP_TYPE exactly, so
     * any other value returns false.
     */
    public boolean isOldMetaData(String metaData) {
        if (TextUtils.isEmpty(metaData)) return false;
        switch (Connexoon.APP_TYPE) {
            case ACCESS:
                if (metaData.equalsIgnoreCase(ACCESS + "-" + ConfigManager.getInstance().getUserName()))
                    return true;
                break;
            case TERRACE:
                if (metaData.equalsIgnoreCase(TERRACE + "-" + ConfigManager.getInstance().getUserName()))
                    return true;
                break;
            case WINDOW:
                if (metaData.equalsIgnoreCase(WINDOW + "-" + ConfigManager.getInstance().getUserName()))
                    return true;
                break;
            default:

                break;
        }
        return false;
    }

    /**
     * Yields APP_TYPE itself when it is one of the three known names, and "" otherwise.
     */
    private String getAppName() {
        String appName = "";
        switch (Connexoon.APP_TYPE) {
            case ACCESS:
                appName = ACCESS;
                break;
            case TERRACE:
                appName = TERRACE;
                break;
            case WINDOW:
                appName = WINDOW;
                break;
            default:
                break;
        }
        return appName;
    }


    /**
     * Builds the JSON text by concatenating formatParam results. The last flag is true for the
     * first two entries and false for the user entry.
     */
    public String getCurrentMeta() {
        String metaData = "{";
        metaData += JSONUtils.formatParam(META_APP, getAppName(), true);
        metaData += JSONUtils.formatParam(META_PLATFORM, "Android", true);
        metaData += JSONUtils.formatParam(META_USER, ConfigManager.getInstance().getUserName(), false);
        metaData += "}";

        // After encoding, every double quote gets a backslash in front of it.
        // onConditionGroupCreatedEvent applies the same two steps to stored metadata before its
        // contains test, so a queued value can be found inside it.
        String value = JSONEncoder.encodeJSON(metaData);
        value = value.replace("\"", "\\\"");
        return value;
    }

    /**
     * Produces the same legacy string that isOldMetaData accepts, or null for any other app type.
     */
    public String getOldMeta() {
        switch (Connexoon.APP_TYPE) {
            case ACCESS:
                return ACCESS + "-" + ConfigManager.getInstance().getUserName();
            case TERRACE:
                return TERRACE + "-" + ConfigManager.getInstance().getUserName();
            case WINDOW:
                return WINDOW + "-" + ConfigManager.getInstance().getUserName();
            default:
                return null;
        }
    }

    /**
     * Rebuilds mainConditions for the current APP_TYPE, one block per device category. Each block
     * fetches that category's template conditions, adds an SLCheck only when
     * checkIfControllerIsPresent finds a matching device, and fills its conditions from the
     * existing group. The list follows the order of the blocks, and an unknown APP_TYPE leaves it
     * empty.
     */
    public void createDefaultTriggers(boolean isUpdate) {
        mainConditions.clear();

        SLCheck windowOpenCloseList = new SLCheck();

        SLCheck closeDelayList = new SLCheck();
        switch (Connexoon.APP_TYPE) {
            case ACCESS:
                List<ConditionGroupCondition> garageCondition = ConditionGroupConditionHelper.getGarageCondition();
                if (checkIfControllerIsPresent(garageCondition)) {
                    SLCheck garageOpenCloseList = ConditionGroupConditionHelper.getSLCheckGarage(garageCondition);
                    // getConditionForDefault returns null when there is no group or no match, so
                    // the check's conditions may be set to null here.
                    garageOpenCloseList.setConditions(getConditionForDefault(garageCondition));
                    mainConditions.add(garageOpenCloseList);
                }

                List<ConditionGroupCondition> lightCondition = ConditionGroupConditionHelper.getLightCondition();
                if (checkIfControllerIsPresent(lightCondition)) {
                    SLCheck lightList = ConditionGroupConditionHelper.getSLCheckLight(lightCondition);
                    lightList.setConditions(getConditionForDefault(lightCondition));
                    mainConditions.add(lightList);
                }

                List<ConditionGroupCondition> gateCondition = ConditionGroupConditionHelper.getGateCondition();
                if (checkIfControllerIsPresent(gateCondition)) {
                    SLCheck gateOpenCloseList = ConditionGroupConditionHelper.getSLCheckGate(gateCondition);
                    gateOpenCloseList.setConditions(getConditionForDefault(gateCondition));
                    mainConditions.add(gateOpenCloseList);
                }

                List<ConditionGroupCondition> alarmCondition = ConditionGroupConditionHelper.getAlarmCondition();
                if (checkIfControllerIsPresent(alarmCondition)) {
                    SLCheck alarmOnOffList = ConditionGroupConditionHelper.getSLCheckAlarm(alarmCondition);
                    alarmOnOffList.setConditions(getConditionForDefault(alarmCondition));
                    mainConditions.add(alarmOnOffList);
                }


                // The Access app uses getLockCondition. The Window app builds its lock check from
                // getLockConditionForWindowLock with the same getSLCheckLock builder.
                List<ConditionGroupCondition> lockCondition = ConditionGroupConditionHelper.getLockCondition();
                if (checkIfControllerIsPresent(lockCondition)) {
                    SLCheck doorList = ConditionGroupConditionHelper.getSLCheckLock(lockCondition);
                    doorList.setConditions(getConditionForDefault(lockCondition));
                    mainConditions.add(doorList);
                }


                List<ConditionGroupCondition> windowOpenCloseCondition1 = ConditionGroupConditionHelper.getWindowOpenCloseCondition();
                if (checkIfControllerIsPresent(windowOpenCloseCondition1)) {
                    SLCheck windowOpenCloseList1 = ConditionGroupConditionHelper.getSLCheckWindowOpenClose(windowOpenCloseCondition1);
                    windowOpenCloseList1.setConditions(getConditionForDefault(windowOpenCloseCondition1));
                    mainConditions.add(windowOpenCloseList1);
                }


                List<ConditionGroupCondition> onOffCondition = ConditionGroupConditionHelper.getOnOffCondition();
                if (checkIfControllerIsPresent(onOffCondition)) {
                    SLCheck onOffList = ConditionGroupConditionHelper.getSLCheckOnOff(onOffCondition);
                    onOffList.setConditions(getConditionForDefault(onOffCondition));
                    mainConditions.add(onOffList);
                }

                break;
            case TERRACE:
                List<ConditionGroupCondition> lambrequinCondition = ConditionGroupConditionHelper.getLambrequinCondition();
                if (checkIfControllerIsPresent(lambrequinCondition)) {
                    SLCheck lambrequinList = ConditionGroupConditionHelper.getSLCheckLambrequin(lambrequinCondition);
                    lambrequinList.setConditions(getConditionForDefault(lambrequinCondition));
                    mainConditions.add(lambrequinList);
                }

                List<ConditionGroupCondition> awningCondition = ConditionGroupConditionHelper.getAwningCondition();
                if (checkIfControllerIsPresent(awningCondition)) {
                    SLCheck awningList = ConditionGroupConditionHelper.getSLCheckAwning(awningCondition);
                    awningList.setConditions(getConditionForDefault(awningCondition));
                    mainConditions.add(awningList);
                }

                List<ConditionGroupCondition> exteriorScreenCondition = ConditionGroupConditionHelper.getExteriorScreenCondition();
                if (checkIfControllerIsPresent(exteriorScreenCondition)) {
                    SLCheck exteriorScreenList = ConditionGroupConditionHelper.getSLCheckExteriorScreens(exteriorScreenCondition);
                    exteriorScreenList.setConditions(getConditionForDefault(exteriorScreenCondition));
                    mainConditions.add(exteriorScreenList);
                }


                List<ConditionGroupCondition> lightCondition2 = ConditionGroupConditionHelper.getLightCondition();
                if (checkIfControllerIsPresent(lightCondition2)) {
                    SLCheck lightList1 = ConditionGroupConditionHelper.getSLCheckLight(lightCondition2);
                    lightList1.setConditions(getConditionForDefault(lightCondition2));
                    mainConditions.add(lightList1);
                }


                List<ConditionGroupCondition> onOffCondition1 = ConditionGroupConditionHelper.getOnOffCondition();
                if (checkIfControllerIsPresent(onOffCondition1)) {
                    SLCheck onOffList1 = ConditionGroupConditionHelper.getSLCheckOnOff(onOffCondition1);
                    onOffList1.setConditions(getConditionForDefault(onOffCondition1));
                    mainConditions.add(onOffList1);
                }

                List<ConditionGroupCondition> peragolaCondition = ConditionGroupConditionHelper.getPeragolaCondition();
                if (checkIfControllerIsPresent(peragolaCondition)) {
                    SLCheck perogolaList = ConditionGroupConditionHelper.getSLCheckPergola(peragolaCondition);
                    perogolaList.setConditions(getConditionForDefault(peragolaCondition));
                    mainConditions.add(perogolaList);
                }

                List<ConditionGroupCondition> exteriorHeatingCondition = ConditionGroupConditionHelper.getExteriorHeatingCondition();
                if (checkIfControllerIsPresent(exteriorHeatingCondition)) {
                    SLCheck exteriorHeaterList = ConditionGroupConditionHelper.getSLCheckExteriorHeater(exteriorHeatingCondition);
                    exteriorHeaterList.setConditions(getConditionForDefault(exteriorHeatingCondition));
                    mainConditions.add(exteriorHeaterList);
                }
                break;
            case WINDOW:
                List<ConditionGroupCondition> awningCondition1 = ConditionGroupConditionHelper.getAwningCondition();
                if (checkIfControllerIsPresent(awningCondition1)) {
                    SLCheck awningList1 = ConditionGroupConditionHelper.getSLCheckAwning(awningCondition1);
                    awningList1.setConditions(getConditionForDefault(awningCondition1));
                    mainConditions.add(awningList1);
                }


                List<ConditionGroupCondition> shutterCondition = ConditionGroupConditionHelper.getShutterCondition();
                if (checkIfControllerIsPresent(shutterCondition)) {
                    SLCheck shutterList = ConditionGroupConditionHelper.getSLCheckShutter(shutterCondition);
                    shutterList.setConditions(getConditionForDefault(shutterCondition));
                    mainConditions.add(shutterList);
                }


                List<ConditionGroupCondition> extVenetianCondition = ConditionGroupConditionHelper.getExtVenetianCondition();
                if (checkIfControllerIsPresent(extVenetianCondition)) {
                    SLCheck extVenetianList = ConditionGroupConditionHelper.getSLCheckExtVenetian(extVenetianCondition);
                    extVenetianList.setConditions(getConditionForDefault(extVenetianCondition));
                    mainConditions.add(extVenetianList);
                }


                List<ConditionGroupCondition> lightCondition1 = ConditionGroupConditionHelper.getLightCondition();
                if (checkIfControllerIsPresent(lightCondition1)) {
                    SLCheck lightList2 = ConditionGroupConditionHelper.getSLCheckLight(lightCondition1);
                    lightList2.setConditions(getConditionForDefault(lightCondition1));
                    mainConditions.add(lightList2);
                }

                List<ConditionGroupCondition> onOffCondition2 = ConditionGroupConditionHelper.getOnOffCondition();
                if (checkIfControllerIsPresent(onOffCondition2)) {
                    SLCheck onOffList2 = ConditionGroupConditionHelper.getSLCheckOnOff(onOffCondition2);
                    onOffList2.setConditions(getConditionForDefault(onOffCondition2));
                    mainConditions.add(onOffList2);
                }

                List<ConditionGroupCondition> screenCondition = ConditionGroupConditionHelper.getScreenCondition();
                if (checkIfControllerIsPresent(screenCondition)) {
                    SLCheck screenList = ConditionGroupConditionHelper.getSLCheckScreen(screenCondition);
                    screenList.setConditions(getConditionForDefault(screenCondition));
                    mainConditions.add(screenList);
                }

                List<ConditionGroupCondition> alarmCondition1 = ConditionGroupConditionHelper.getAlarmCondition();
                if (checkIfControllerIsPresent(alarmCondition1)) {
                    SLCheck alarmOnOffList1 = ConditionGroupConditionHelper.getSLCheckAlarm(alarmCondition1);
                    alarmOnOffList1.setConditions(getConditionForDefault(alarmCondition1));
                    mainConditions.add(alarmOnOffList1);
                }


                List<ConditionGroupCondition> lockConditionForWindow = ConditionGroupConditionHelper.getLockConditionForWindowLock();
                if (checkIfControllerIsPresent(lockConditionForWindow)) {
                    SLCheck doorList1 = ConditionGroupConditionHelper.getSLCheckLock(lockConditionForWindow);
                    doorList1.setConditions(getConditionForDefault(lockConditionForWindow));
                    mainConditions.add(doorList1);
                }


                List<ConditionGroupCondition> windowOpenCloseCondition2 = ConditionGroupConditionHelper.getWindowOpenCloseCondition();
                if (checkIfControllerIsPresent(windowOpenCloseCondition2)) {
                    SLCheck windowOpenCloseList2 = ConditionGroupConditionHelper.getSLCheckWindowOpenClose(windowOpenCloseCondition2);
                    windowOpenCloseList2.setConditions(getConditionForDefault(windowOpenCloseCondition2));
                    mainConditions.add(windowOpenCloseList2);
                }

                List<ConditionGroupCondition> peragolaCondition1 = ConditionGroupConditionHelper.getPeragolaCondition();
                if (checkIfControllerIsPresent(peragolaCondition1)) {
                    SLCheck perogolaList1 = ConditionGroupConditionHelper.getSLCheckPergola(peragolaCondition1);
                    perogolaList1.setConditions(getConditionForDefault(peragolaCondition1));
                    mainConditions.add(perogolaList1);
                }
                break;
            default:
                break;
        }
    }


    //************************Evaluate Conditions ****************************************************//
    public ConditionGroupEvaluateListener mListener = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton. All
     * four event callbacks post their bodies here, so their list updates and listener calls run on
     * that Looper's thread.
     */
    Handler mHandler = new Handler();

    /**
     * Returns true when an evaluation was requested and a callback should be awaited. It returns
     * false when no group matches the current metadata; in that case nothing is queued, so the
     * evaluated callback never reports for this request.
     */
    public boolean evaluateHouse(ConditionGroupEvaluateListener listener) {
        if (listener == null) {
            throw new NullPointerException("ConditionGroupEvaluateListener cant be null");
        }
        this.mListener = listener;
        // Both lists are reset per request. failedDevices is the list later handed to
        // onEvaluationFailed, so its contents change on the next call.
        this.evaluateReq.clear();
        this.failedDevices.clear();
        boolean needToWait = false;
        ConditionGroup conditionGroup = getConditionGroupForApp();
        if (conditionGroup != null) {
            needToWait = true;
            this.evaluateReq.add(conditionGroup.getOid());
            ConditionGroupManager.getInstance().evaluateConditionGroup(conditionGroup.getOid());
        }
        return needToWait;
    }


    /**
     * Receives the outcome of evaluateHouse, posted through mHandler.
     */
    public interface ConditionGroupEvaluateListener {

        /**
         * paramList is the accumulated failedDevices list itself, holding failed and invalidating
         * device ids.
         */
        void onEvaluationFailed(List<String> paramList, String msg);

        /**
         * Receives the status from the last evaluated event, the one that emptied evaluateReq.
         */
        void onEvaluationSuccess(ConditionGroupEvaluationStatus paramConditionGroupEvaluationStatus, String msg);
    }


    /**
     * Completes the create step of a sync. The queued value is the metadata string, and it is
     * matched against the new group's stored metadata after escaping.
     */
    @Override
    public void onConditionGroupCreatedEvent(final String oid) {
        Log.d(TAG, "created conditionGroup " + oid);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener means no sync is running, so the event is ignored.
                if (mSyncListener == null) return;
                ConditionGroup conditionGroup = ConditionGroupManager.getInstance().getConditionByOid(oid);

                // An unknown oid or an empty create queue cannot complete anything, but the method
                // still re-checks in case only updates or deletes were pending.
                if (conditionGroup == null || mSynCreate.size() == 0) {
                    checkIfSyncDone();
                    return;
                }
                boolean found = false;

                for (String meta : mSynCreate) {
                    String json = conditionGroup.getMetaData();
                    json = JSONEncoder.encodeJSON(json);
                    json = json.replace("\"", "\\\"");
                    // Groups whose escaped metadata is empty are skipped for this entry.
                    if (TextUtils.isEmpty(json)) continue;
                    if (json.contains(meta)) {
                        found = true;
                        break;
                    }
                }

                // Offline, any created event counts as the match. Index 0 is removed rather than
                // the matched entry; syncTrigger queues at most one create per sync, so that is
                // the only entry.
                if (found || EPOSAgent.isOffLine())
                    mSynCreate.remove(0);

                checkIfSyncDone();

            }
        });


    }

    /**
     * Completes the update step when oid was queued by syncTrigger. Other oids only trigger the
     * done check.
     */
    @Override
    public void onConditionGroupUpdatedEvent(final String oid) {
        Log.d(TAG, "updated conditionGroup " + oid);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSyncListener == null) return;

                if (mSynUpdate.contains(oid)) {
                    // With a String argument this resolves to remove(Object), removing the oid and
                    // not an index.
                    mSynUpdate.remove(oid);
                }
                checkIfSyncDone();

            }
        });

    }

    /**
     * Completes the delete step for a queued oid. Removing an oid that is not queued is harmless.
     */
    @Override
    public void onConditionGroupDeletedEvent(final String oid) {
        Log.d(TAG, "deleted conditionGroup " + oid);

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mSyncListener == null) return;

                if (mSynDelete.contains(oid))
                    mSynDelete.remove(oid);

                checkIfSyncDone();

            }
        });
    }

    /**
     * Stays false from the first failed status until the final report of an evaluation, which sets
     * it back to true.
     */
    private boolean isAllSuccess = true;
    /**
     * Collects device ids across all pending evaluations. Only evaluateHouse clears it, so ids
     * from separate events may repeat.
     */
    List<String> failedDevices = new ArrayList<>();

    /**
     * Events for oids not in evaluateReq are ignored, including ones from groups this object did
     * not ask to evaluate.
     */
    @Override
    public void onConditionGroupEvaluatedEvent(final ConditionGroupEvaluationStatus evaluationStatus, final String oid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (evaluateReq.size() < 0) return;
                if (evaluateReq.contains(oid)) {
                    evaluateReq.remove(oid);
                    // Any status other than "YES" (ignoring case), including a null status, counts
                    // as a failure.
                    if (!"YES".equalsIgnoreCase(evaluationStatus.getEvaluationStatus())) {
                        if (isAllSuccess)
                            isAllSuccess = false;
                        List<String> currentFailed = new ArrayList<>();
                        if (evaluationStatus.getFailedDevices() != null && evaluationStatus.getFailedDevices().size() > 0)
                            currentFailed.addAll(evaluationStatus.getFailedDevices());
                        if (evaluationStatus.getInvalidatingDevices() != null && evaluationStatus.getInvalidatingDevices().size() > 0)
                            currentFailed.addAll(evaluationStatus.getInvalidatingDevices());

                        // The LinkedHashSet removes duplicates and keeps first-seen order. For
                        // example, failed [a, b] and invalidating [b, c] become [a, b, c].
                        List<String> temp = new ArrayList<String>(new LinkedHashSet<String>(currentFailed));
                        if (temp.size() != 0) failedDevices.addAll(temp);
                    }

                    // The report fires once every requested oid has answered. evaluateHouse queues
                    // at most one, so the first matching event reports.
                    if (evaluateReq.size() == 0) {
                        if (!isAllSuccess)
                            mListener.onEvaluationFailed(failedDevices, Connexoon.CONTEXT.getString(R.string.connexoon_common_check_failed));
                        else
                            mListener.onEvaluationSuccess(evaluationStatus, Connexoon.CONTEXT.getString(R.string.connexoon_common_check_success));
                        // Resetting here lets the next evaluation start from success.
                        isAllSuccess = true;
                    }

                }
            }
        });

    }

    ///////////////////////////////////////Commonly used methods.//////////////////////////////////////////////////////////
    private boolean checkIfControllerIsPresent(List<ConditionGroupCondition> conditionGroupConditions) {
        // Returns true if any known device's controllable name equals a template's controllable
        // name, ignoring case. No devices, or a null or empty template list, gives false. Each
        // template must supply a non-null name list, or addAll throws.
        List<Device> devices = DeviceManager.getInstance().getDevices();
        if (devices == null || devices.size() == 0 || conditionGroupConditions == null || conditionGroupConditions.size() == 0)
            return false;
        List<String> controllabelNames = new ArrayList<>(conditionGroupConditions.size());
        for (ConditionGroupCondition conditionGroupCondition : conditionGroupConditions) {
            controllabelNames.addAll(conditionGroupCondition.getControllableNames());
        }
        for (Device device : devices) {
            String deviceName = device.getControllable();
            // Devices without a controllable name cannot match and are skipped.
            if (deviceName == null) continue;
            for (String controllableName : controllabelNames) {
                if (deviceName.equalsIgnoreCase(controllableName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void initialize() {
        // Registers for the callbacks. Without registration, syncs and evaluations never see their
        // completion events.
        ConditionGroupManager.getInstance().registerListener(this);
    }
    // ///////////////////////////////////////////////////////////////////////////////
    // //////////////// Common methods for trigger activation. ///////////////////
    // /////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////Details about triggers already created in EPOS//////////////////////
    public ConditionGroup getConditionGroupForApp() {
        // Returns the first group, in manager order, whose metadata passes isCurrentMeta. It
        // returns null when none pass or the manager has no groups. When offline, the first group
        // of any kind is returned.
        List<ConditionGroup> conditionGroups = ConditionGroupManager.getInstance().getConditions();
        if (conditionGroups == null || conditionGroups.size() == 0) return null;
        for (ConditionGroup conditionGroup : conditionGroups) {
            if (isCurrentMeta(conditionGroup.getMetaData()))
                return conditionGroup;
        }
        return null;
    }

    ////////////////////////////////////////////Activate all selected triggers//////////////////////////////////////////
    public void syncTrigger(List<SLCheck> checks, ConditionGroupSyncListener listener) {
        // The flag is set before anything else, because the empty-create path below calls
        // checkIfSyncDone synchronously and needs the flag set to reach onSyncDone.
        syncStarted = true;
        this.mSynCreate.clear();
        this.mSynUpdate.clear();
        this.mSynDelete.clear();
        // Callbacks act only while this listener is set. checkIfSyncDone clears it once the sync
        // completes.
        this.mSyncListener = listener;
        ConditionGroupManager.getInstance().registerListener(this);
        List<ConditionGroupCondition> tempConditionList = new ArrayList<>();
        for (SLCheck slCheck : checks) {
            // Deactivated checks add nothing. If none are activated, the list stays empty, which
            // leads to a delete or to no action.
            if (!slCheck.isActivated()) continue;

            // isFirstOption picks index 0, otherwise index 1, of both getStateValues and
            // getValues. Both must therefore hold at least two entries when the second option is
            // chosen.
            boolean isTrue = slCheck.isFirstOption();

            List<ConditionGroupCondition> temp = new ArrayList<>();
            temp.addAll(slCheck.getDefaultConditions());
            for (ConditionGroupCondition conditionGroupCondition : temp) {
                String stateValue = "";
                String[] values = slCheck.getStateValues();
                if (isTrue) stateValue = values[0];
                else stateValue = values[1];

                String operator = conditionGroupCondition.getOperatorName();

                // Some state names override the template's operator or value. ActiveZonesState
                // takes the operator from the "operator" key of the chosen values map.
                // AlarmStatusState takes that operator and fixes the value to "disarmed".
                // ClosureOrRockerPositionState and LevelState compare against "100", using EQUAL
                // for the first option and NOTEQUAL for the second. For example, a closure check
                // on its second option yields NOTEQUAL 100.
                if (conditionGroupCondition.getStateName().equalsIgnoreCase("core:ActiveZonesState")) {
                    // The chosen getValues element is cast to HashMap, so any other element type
                    // throws ClassCastException.
                    operator = (String) ((HashMap) slCheck.getValues().get(isTrue ? 0 : 1)).get("operator");
                } else if (conditionGroupCondition.getStateName().equalsIgnoreCase("galtalor:AlarmStatusState")) {
                    operator = (String) ((HashMap) slCheck.getValues().get(isTrue ? 0 : 1)).get("operator");
                    stateValue = "disarmed";
                } else if (conditionGroupCondition.getStateName().equalsIgnoreCase("core:ClosureOrRockerPositionState")) {
                    if (isTrue)
                        operator = "EQUAL";
                    else
                        operator = "NOTEQUAL";
                    stateValue = "100";

                } else if (conditionGroupCondition.getStateName().equalsIgnoreCase("core:LevelState")) {
                    if (isTrue)
                        operator = "EQUAL";
                    else
                        operator = "NOTEQUAL";
                    stateValue = "100";
                }
                // A new condition is built instead of editing the template. It copies the state
                // name and controllable names from the template.
                ConditionGroupCondition newCondition = new ConditionGroupCondition(conditionGroupCondition.getStateName(),
                        stateValue, operator, conditionGroupCondition.getControllableNames());
                tempConditionList.add(newCondition);
            }
        }

        // The existing group decides the action: none means create, an empty condition list means
        // delete, and otherwise update.
        ConditionGroup conditionGroup = getConditionGroupForApp();

        if (conditionGroup == null) {
            //CREATE
            if (tempConditionList.size() == 0) {
                // With no group and nothing selected, all three queues are empty, so onSyncDone
                // fires before this method returns.
                checkIfSyncDone();
            } else {
                // Label and metadata both use getCurrentMeta. That same escaped string is queued
                // so onConditionGroupCreatedEvent can find it in the created group's metadata.
                ConditionGroup newConditionGroup = new ConditionGroup(getCurrentMeta(), tempConditionList);
                newConditionGroup.setMetaData(getCurrentMeta());
                ConditionGroupManager.getInstance().createConditionGroup(newConditionGroup);
                mSynCreate.add(newConditionGroup.getMetaData());
            }
        } else {
            //DELETE
            if (tempConditionList.size() == 0) {
                ConditionGroupManager.getInstance().deleteConditionGroup(conditionGroup.getOid());
                // The oid is queued so onConditionGroupDeletedEvent can clear it.
                mSynDelete.add(conditionGroup.getOid());
            } else {
                //UPDATE
                conditionGroup.setLabel(getCurrentMeta());
                conditionGroup.setConditions(tempConditionList);
                conditionGroup.setMetaData(getCurrentMeta());
                ConditionGroupManager.getInstance().updateConditionGroup(conditionGroup);
                mSynUpdate.add(conditionGroup.getOid());
            }
        }
    }

    /**
     * Does nothing unless a sync is running. When all queues are empty, it fires onSyncDone once,
     * then clears the flag and the listener so later events are ignored.
     */
    private void checkIfSyncDone() {
        if (!syncStarted) return;
        if (mSynCreate.size() == 0 &&
                mSynDelete.size() == 0 &&
                mSynUpdate.size() == 0) {
            syncStarted = false;
            if (mSyncListener != null) mSyncListener.onSyncDone();
            mSyncListener = null;
        }
    }

    /**
     * Told once per syncTrigger call, when its create, update or delete has been confirmed, or at
     * once if there was nothing to do.
     */
    public interface ConditionGroupSyncListener {
        void onSyncDone();
    }


    /**
     * Collects the existing group's conditions whose state name equals a template's
     * (case-sensitive) and whose controllable names contain all of that template's names. It
     * returns null, not an empty list, when there is no group, no conditions or no match. An
     * existing condition that matches two templates is added twice.
     */
    public List<ConditionGroupCondition> getConditionForDefault(List<ConditionGroupCondition> gc) {
        ConditionGroup conditionGroup = getConditionGroupForApp();
        if (conditionGroup == null) return null;
        List<ConditionGroupCondition> existingConditions = conditionGroup.getConditions();
        if (existingConditions == null || existingConditions.size() == 0) return null;
        List<ConditionGroupCondition> temp = new ArrayList<>();
        for (ConditionGroupCondition conditionGroupCondition : gc) {
            for (ConditionGroupCondition conditionGroupCondition1 : existingConditions) {
                if (conditionGroupCondition.getStateName().equals(conditionGroupCondition1.getStateName()) &&
                        isSame(conditionGroupCondition.getControllableNames(), conditionGroupCondition1.getControllableNames())) {
                    temp.add(conditionGroupCondition1);
                }
            }
        }
        if (temp.size() == 0) return null;
        return temp;
    }

    /**
     * The check is one-sided: every entry of list must appear in list1, and list1 may hold extras.
     * For example, ([a],[a,b]) is true but ([a,b],[a]) is false. Null or empty on either side
     * gives false.
     */
    public boolean isSame(List<String> list, List<String> list1) {
        if (list == null || list.size() == 0 || list1 == null || list1.size() == 0)
            return false;
        boolean isTrue = true;
        for (String s : list) {
            if (!list1.contains(s)) {
                isTrue = false;
                break;
            }
        }
        return isTrue;
    }

    /**
     * Non-null only while a sync started by syncTrigger is pending.
     */
    public ConditionGroupSyncListener mSyncListener = null;
    /**
     * Holds escaped metadata strings rather than oids, because the created callback identifies the
     * new group by its metadata.
     */
    private List<String> mSynCreate = new ArrayList<>();
    /**
     * Hold group oids queued by syncTrigger. The update and delete callbacks remove them as
     * confirmations arrive.
     */
    private List<String> mSynUpdate = new ArrayList<>();
    private List<String> mSynDelete = new ArrayList<>();
    /**
     * Set by syncTrigger and cleared by checkIfSyncDone, so onSyncDone fires at most once per
     * sync.
     */
    private boolean syncStarted = false;
}
