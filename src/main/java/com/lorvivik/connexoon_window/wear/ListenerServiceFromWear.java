package com.lorvivik.connexoon_window.wear;

import android.app.Application;
import android.text.TextUtils;

import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.InitManager;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.EPError;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.manager.LoginManager;
import com.lorvivik.connexoonwear.model.WearScenario;
import com.lorvivik.connexoonwear.model.WearUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's side of the watch app (WearMainActivity): answers /fetchScenarios with the house's action groups as a
 * JSON array of WearScenario, and /launchScenario (payload: the action group's oid) by launching that action group,
 * replying /launchScenarioSuccess (payload: its name) or /launchScenarioFailure. The replies go to the node that
 * asked, through Google Play services (a device's; none here). Started alone in a new process (no house loaded), it
 * first logs in with the kept login and password, as the splash's automatic login, and answers once the house is
 * loaded.
 */
public class ListenerServiceFromWear extends WearableListenerService implements LoginManager.LoginListener {

    /** The messages that came while the service's own login runs. */
    private final List<MessageEvent> mWaiting = new ArrayList<>();

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String login = LocalPreferenceManager.getInstance().getCurrentLogin();
        if (DeviceManager.getInstance().getDevices().isEmpty() && !TextUtils.isEmpty(login)) {
            mWaiting.add(messageEvent);
            if (mWaiting.size() == 1) {
                LoginManager.getInstance().startLogin(login, LocalPreferenceManager.getInstance().getLoginPassword(), this, false);
            }
            return;
        }
        answer(messageEvent);
    }

    @Override
    public void onLoginFinished(boolean success, EPError error, InitManager.InitError initError) {
        List<MessageEvent> waiting = new ArrayList<>(mWaiting);
        mWaiting.clear();
        for (MessageEvent messageEvent : waiting) {
            answer(messageEvent);
        }
    }

    @Override
    public boolean proceedWithLocalInit() {
        return false;
    }

    @Override
    public boolean proceedWithLogin() {
        return true;
    }

    @Override
    public Application getApplicationForGaltalor() {
        return getApplication();
    }

    private void answer(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        String nodeId = messageEvent.getSourceNodeId();
        if (WearUtils.PATH_FETCH_SCENARIOS.equals(path)) {
            sendMessage(nodeId, WearUtils.PATH_FETCH_SCENARIOS, getScenariosJson());
        } else if (WearUtils.PATH_LAUNCH_SCENARIO.equals(path)) {
            String oid = messageEvent.getData() == null ? null : new String(messageEvent.getData());
            ActionGroup actionGroup = launchScenario(oid);
            if (actionGroup != null) {
                sendMessage(nodeId, WearUtils.PATH_SCENARIO_EXECUTED_SUCCESS, actionGroup.getActionGroupName());
            } else {
                sendMessage(nodeId, WearUtils.PATH_SCENARIO_EXECUTED_FAILURE, null);
            }
        }
    }

    /**
     * The house's action groups as the watch reads them: a JSON array of {"oid", "label"}.
     */
    public String getScenariosJson() {
        List<String> scenarios = new ArrayList<>();
        for (ActionGroup actionGroup : ActionGroupManager.getInstance().getActionGroups()) {
            scenarios.add(new WearScenario(actionGroup.getActionGroupName(), actionGroup.getActionGroupOID()).toJson());
        }
        return "[" + TextUtils.join(",", scenarios) + "]";
    }

    /**
     * Launches the house's action group of this oid now.
     *
     * @return the action group launched, or null when the house has none of this oid (e.g. nobody is logged in)
     */
    public ActionGroup launchScenario(String oid) {
        ActionGroup actionGroup = ActionGroupManager.getInstance().getActionGroupById(oid);
        if (actionGroup != null) {
            ActionGroupManager.getInstance().startScheduleActionGroup(oid, 0);
        }
        return actionGroup;
    }

    protected void sendMessage(String nodeId, String path, String payload) {
        Wearable.getMessageClient(this).sendMessage(nodeId, path, payload == null ? null : payload.getBytes());
    }
}
