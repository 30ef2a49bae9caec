package com.lorvivik.connexoon_window.wear;

import android.text.TextUtils;

import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.models.ActionGroup;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.lorvivik.connexoonwear.model.WearScenario;
import com.lorvivik.connexoonwear.model.WearUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's side of the watch app (WearMainActivity): answers /fetchScenarios with the house's action groups as a
 * JSON array of WearScenario, and /launchScenario (payload: the action group's oid) by launching that action group,
 * replying /launchScenarioSuccess (payload: its name) or /launchScenarioFailure. The replies go to the node that
 * asked, through Google Play services (a device's; none here).
 */
public class ListenerServiceFromWear extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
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

    private void sendMessage(String nodeId, String path, String payload) {
        Wearable.getMessageClient(this).sendMessage(nodeId, path, payload == null ? null : payload.getBytes());
    }
}
