/*
 * Edits the scenario stored at one numbered position. It picks the actions to preselect, fills the
 * five protection toggles, and turns the user's confirmation into a create, update or delete
 * request on the shared action group manager. Each request shows a progress dialog and registers
 * this fragment with both the action group manager and the gateway manager. The matching callback,
 * posted through mHandler, dismisses the dialog, unregisters the fragment and pops the back stack.
 * A gateway sync failure undoes the wait and shows a toast instead, while mActionGroup and
 * isPopped carry the state between these steps.
 */
package com.lorvivik.connexoon_window.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.listeners.ActionGroupManagerListener;
import com.drarefen.epos.listeners.GatewayManagerListener;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.utils.JSONUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ambiance.AmbianceEffect;
import com.lorvivik.connexoon.ambiance.AmbianceManager;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.enums.AmbianceProtectionMode;
import com.lorvivik.connexoon.fragments.ConnexoonScenarioEditFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon_window.ConnexoonW;
import com.lorvivik.connexoon_window.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * actions are created/udpated/deleted in that fragment
 */
public class ScenarioEditFragment extends ConnexoonScenarioEditFragment implements
        ActionGroupManagerListener, GatewayManagerListener {
    /**
     * Existing action group for mPosition, loaded in getSelectedDevice. Null means confirming
     * creates a new group; non-null means the group is updated, or deleted when the selection is
     * empty.
     */
    private ActionGroup mActionGroup = null;
    private String imei;

    /**
     * Working values of the five protection toggles, filled by initAmbianceEffect from a stored
     * effect or from per-position defaults. getMetaData does not read these fields; it reads the
     * toggle views' tags.
     */
    private AmbianceProtectionMode mProtectionTimer = AmbianceProtectionMode.off;
    private AmbianceProtectionMode mProtectionPresence = AmbianceProtectionMode.off;
    private AmbianceProtectionMode mProtectionLight = AmbianceProtectionMode.off;
    private AmbianceProtectionMode mProtectionWindow = AmbianceProtectionMode.off;
    private AmbianceProtectionMode mProtectionThermic = AmbianceProtectionMode.off;
    /**
     * Effect read from local AmbianceManager storage or from group metadata, or a fresh one that
     * carries the defaults.
     */
    private AmbianceEffect mAmbianceEffect;
    /**
     * Display name resolved from the position's string resource in the constructor. It is used for
     * the group name (with the app name added) and for the metadata name field.
     */
    public String actionGroupName = null;
    /**
     * Progress dialog of the pending request. onGatewaySyncFailedEvent does nothing while this is
     * null.
     */
    private Dialog progresDialog;
    /**
     * Created with the constructing thread's looper. Manager callbacks are posted through it, so
     * dialog and back-stack work run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set when a matching update or delete is seen, or when checkIfActionGroupCreated finds the
     * new group. checkIfDone pops only while it is true, and a gateway sync failure resets it.
     */
    private boolean isPopped = false;
    private int mPosition;

    public ScenarioEditFragment() {
    }

    /**
     * Order matters here: mPosition must be set before initAmbianceEffect and the name lookup,
     * because both are keyed on it.
     */
    public ScenarioEditFragment(String mName, int mPosition) {
        this.mName = mName;
        this.mPosition = mPosition;
        imei = Connexoon.getImei();
        initAmbianceEffect();
        actionGroupName = getStringFromRes(Connexoon.AMBIANCE_HELPER.getScenarioNameResourceForPosition(mPosition));
    }

    @Override
    protected void getListSelectors() {
        mSelectedBitmapResource = R.drawable.sl_icon_pix_orange;
        mNotSelectedBitmapResource = R.drawable.ic_launcher;
    }

    @Override
    protected void getSelectedDevice() {
        // Looks up the group whose id the ambiance helper maps to this position.
        mActionGroup =
                ActionGroupManager.getInstance().getActionGroupById(Connexoon.AMBIANCE_HELPER.getScenarioForPosition(mPosition));
        if (mActionGroup != null) {
            mSelectedList.addAll(mActionGroup.getActions());
        } else {
            // With no group yet, the selection starts from each device's current action, but only
            // when no local ambiance exists for the position either; otherwise it stays empty. A
            // device that is not a CDevice throws ClassCastException at the cast.
            List<Device> list = DeviceManager.getInstance().getDevices();
            if (list == null) {
                return;
            }
            mSelectedList.clear();
            if (!checkIfFirstTime()) {
                return;
            }
            for (Device mDevice : list) {
                CDevice device = (CDevice) mDevice;
                Action action = device.getCurrentAction();
                if (action != null) {
                    mSelectedList.add(action);
                }
            }
        }
    }

    /**
     * true if no ambiance configured for the position already.
     */
    private boolean checkIfFirstTime() {
        return (AmbianceManager.getInstance().getAmbianceEffectForPosition(mPosition) == null);
    }

    /**
     * Keeps only the groups whose metadata position equals position, whose type equals connexoon
     * ignoring case, and whose phone id equals the current IMEI. A group with no phone id is
     * skipped. A null input returns null, and no match returns an empty list. Example: position 2
     * keeps only groups whose metadata position is 2.
     */
    public static List<ActionGroup> getGroupForPosition(int position, String connexoon,
                                                        List<ActionGroup> groups) {
        if (groups != null) {
            List<ActionGroup> returnList = new ArrayList<ActionGroup>();
            String imei = Connexoon.getImei();
            for (ActionGroup actionGroup : groups) {
                String metaData = actionGroup.getMetadata();
                String name = ActionGroupMetaDataParser.getConnexoonTypeFromMetaData(metaData);
                int posmeta = ActionGroupMetaDataParser.getPositionFromMetaData(metaData);
                String imeiGroup = ActionGroupMetaDataParser.getPhoneId(metaData);
                if (posmeta == position && connexoon.equalsIgnoreCase(name)
                        && imeiGroup != null && imeiGroup.equals(imei))
                    returnList.add(actionGroup);

            }
            return returnList;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the light, window and thermic protection rows unless at least one sensor of that
        // kind passes isValidSensorToAdd. With a null device list all three rows are hidden, and
        // the scan stops as soon as all three kinds are found.
        List<Device> devices = DeviceManager.getInstance().getDevices();
        boolean existsSun = false;
        boolean existsWin = false;
        boolean existsTherm = false;

        if (devices != null) {
            for (Device device : devices) {
                if (device instanceof Sensor) {
                    Sensor sensor = (Sensor) device;
                    if (LocalDeviceManager.isValidSensorToAdd(sensor)) {
                        if (!existsSun && device instanceof LuminanceSensor) {
                            existsSun = true;
                        } else if (!existsTherm && device instanceof TemperatureSensor) {
                            existsTherm = true;
                        } else if (!existsWin && device instanceof ContactSensor) {
                            existsWin = true;
                        }
                        if (existsSun && existsTherm && existsWin) break;
                    }
                }
            }
        }

        if (!existsSun) mLaySun.setVisibility(View.GONE);
        if (!existsWin) mLayWin.setVisibility(View.GONE);
        if (!existsTherm) mLayTherm.setVisibility(View.GONE);

        // Reapplies the toggle texts from the working protection values once the rows have been
        // shown or hidden.
        setProtectionText(mTextToggleTime, mProtectionTimer);
        setProtectionText(mTextTogglePres, mProtectionPresence);
        setProtectionText(mTextToggleSun, mProtectionLight);
        setProtectionText(mTextToggleWin, mProtectionWindow);
        setProtectionText(mTextToggleTherm, mProtectionThermic);
    }

    /**
     * remove local connexoon ambiances
     */
    @Override
    protected void syncAmbianceEffects() {
        AmbianceManager.getInstance().removeAmbiance(mPosition);
    }

    @Override
    protected void initAmbianceEffect() {
        // Chooses where the effect comes from. Metadata that is neither version 2 nor version 3
        // means the effect lives in local AmbianceManager storage. Version 2 or 3 metadata is
        // parsed straight into an AmbianceEffect. A JSON failure only logs and leaves the effect
        // null, so the defaults below apply.
        String scenarioString = Connexoon.AMBIANCE_HELPER.getScenarioForPosition(this.mPosition);
        ActionGroup ag = ActionGroupManager.getInstance().getActionGroupById(scenarioString);
        if (ag != null && !ActionGroupMetaDataParser.isMetaDataVersion2(ag.getMetadata())
                && !ActionGroupMetaDataParser.isMetaDataVersion3(ag.getMetadata())) {
            mAmbianceEffect =
                    AmbianceManager.getInstance().getAmbianceEffectForPosition(this.mPosition);
        } else if (ag != null) {
            try {
                JSONObject meta = new JSONObject(ag.getMetadata());
                mAmbianceEffect = new AmbianceEffect(meta, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Defaults by position when nothing is stored: 1 turns on time, light and thermic; 2 turns
        // on all five; 3 turns on time, presence and window; any other position leaves all five
        // off. The chosen values are also written into the new effect.
        if (mAmbianceEffect == null) {
            mProtectionTimer = AmbianceProtectionMode.off;
            mProtectionPresence = AmbianceProtectionMode.off;
            mProtectionLight = AmbianceProtectionMode.off;
            mProtectionWindow = AmbianceProtectionMode.off;
            mProtectionThermic = AmbianceProtectionMode.off;
            mAmbianceEffect = new AmbianceEffect(Connexoon.APP_NAME, mPosition);
            switch (mPosition) {
                case 1:
                    mProtectionTimer = AmbianceProtectionMode.on;
                    mProtectionLight = AmbianceProtectionMode.on;
                    mProtectionThermic = AmbianceProtectionMode.on;
                    break;
                case 2:
                    mProtectionTimer = AmbianceProtectionMode.on;
                    mProtectionPresence = AmbianceProtectionMode.on;
                    mProtectionLight = AmbianceProtectionMode.on;
                    mProtectionWindow = AmbianceProtectionMode.on;
                    mProtectionThermic = AmbianceProtectionMode.on;
                    break;
                case 3:
                    mProtectionTimer = AmbianceProtectionMode.on;
                    mProtectionPresence = AmbianceProtectionMode.on;
                    mProtectionWindow = AmbianceProtectionMode.on;
                    break;
            }
            mAmbianceEffect.setProtectionTime(mProtectionTimer);
            mAmbianceEffect.setProtectionPres(mProtectionPresence);
            mAmbianceEffect.setProtectionWin(mProtectionWindow);
            mAmbianceEffect.setProtectionSun(mProtectionLight);
            mAmbianceEffect.setProtectionThermic(mProtectionThermic);
        } else {
            // A stored effect wins, and the working values are copied from it.
            mProtectionTimer = mAmbianceEffect.getProtectionTime();
            mProtectionPresence = mAmbianceEffect.getProtectionPres();
            mProtectionLight = mAmbianceEffect.getProtectionSun();
            mProtectionWindow = mAmbianceEffect.getProtectionWin();
            mProtectionThermic = mAmbianceEffect.getProtectionTempe();
        }
        setProtectionText(mTextToggleTime, mProtectionTimer);
        setProtectionText(mTextTogglePres, mProtectionPresence);
        setProtectionText(mTextToggleSun, mProtectionLight);
        setProtectionText(mTextToggleWin, mProtectionWindow);
        setProtectionText(mTextToggleTherm, mProtectionThermic);
    }

    public void createActionGroup(int position, List<Action> actions) {
        // A null or empty action list sends no request and shows no dialog.
        if (actions == null || actions.size() == 0) return;
        progresDialog = showProgress(getActivity());
        progresDialog.show();
        ActionGroup.Builder builder = new ActionGroup.Builder();
        builder.name(Connexoon.getScenarioNameWithAppName(actionGroupName));
        builder.setActions(actions);
        builder.metadata(getMetaData());
        // Listeners are registered before the request is sent, so its callbacks reach this
        // fragment.
        ActionGroupManager.getInstance().registerListener(this);
        GatewayManager.getInstance().registerListener(this);
        ActionGroupManager.getInstance().createActionGroup(builder.build());
    }

    @Override
    protected void showLimitProgress() {
        // Acts only when there is no group to edit and nothing is selected. It shows the progress
        // dialog for 2000 ms, dismisses it if still showing, then pops back.
        if (mActionGroup == null && (mSelectedList == null || mSelectedList.size() == 0)) {
            progresDialog = showProgress(getActivity());
            progresDialog.show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progresDialog != null && progresDialog.isShowing())
                        progresDialog.dismiss();
                    getSupport().popBackStack();
                }
            }, 2000);
        }
    }

    public void updateActionGroup(int position, ActionGroup oldAG, List<Action> actions) {
        // Rebuilds from the old group, replacing its actions, metadata and name.
        ActionGroup.Builder builder = new ActionGroup.Builder(oldAG);
        builder.setActions(actions);
        builder.metadata(getMetaData());
        builder.name(Connexoon.getScenarioNameWithAppName(actionGroupName));
        progresDialog = showProgress(getActivity());
        progresDialog.show();
        ActionGroupManager.getInstance().registerListener(this);
        GatewayManager.getInstance().registerListener(this);
        ActionGroupManager.getInstance().updateActionGroup(builder.build());

        // Drops the local ambiance because the new metadata is version 3, and initAmbianceEffect
        // reads local storage only for metadata that is neither version 2 nor version 3.
        if (AmbianceManager.getInstance().getAmbianceEffectForPosition(mPosition) != null)
            AmbianceManager.getInstance().removeAmbiance(mPosition);
    }

    @Override
    protected void update(List<Action> actions) {
        super.update(actions);

        // Routes the confirmed selection. A reached limit only shows a dialog. Otherwise, no
        // loaded group means create and a loaded group means update.
        if (isLimitReached)
            showMaxReachedDialog();
        else if (mActionGroup == null)
            createActionGroup(mPosition, actions);
        else
            updateActionGroup(mPosition, mActionGroup, actions);
    }

    @Override
    protected void deleteIfPresent() {
        // Deletes only an existing group whose selection has been emptied.
        if (mActionGroup != null && (mSelectedList == null || mSelectedList.size() == 0)) {
            progresDialog = showProgress(getActivity());
            progresDialog.show();
            ActionGroupManager.getInstance().registerListener(this);
            GatewayManager.getInstance().registerListener(this);
            ActionGroupManager.getInstance().deleteActionGroup(mActionGroup.getActionGroupOID());
        }
    }

    @Override
    protected String getMetaData() {
        // Builds the metadata JSON by string concatenation. The last argument is true for every
        // field except the final windowProtection, which comes right before the closing brace. The
        // five protections are read from the toggle views' Integer tags, so they reflect what is
        // on screen.
        String metadata = "{";
        metadata += JSONUtils.formatParam("connexoonType", ConnexoonW.TAG, true);
        metadata += JSONUtils.formatParam("position", mPosition, true);
        metadata += JSONUtils.formatParam("userId", ConfigManager.getInstance().getUserName(), true);
        metadata += JSONUtils.formatParam("metaDataVersion", 3, true);
        metadata += JSONUtils.formatParam("deviceType", "Android", true);
        metadata += JSONUtils.formatParam("name", actionGroupName, true);
        // fetch from screen.
        metadata +=
                JSONUtils.formatParam("timeProtection", AmbianceProtectionMode.fromValue((Integer) mTextToggleTime.getTag()).toJSON(), true);
        metadata +=
                JSONUtils.formatParam("presenceProtection", AmbianceProtectionMode.fromValue((Integer) mTextTogglePres.getTag()).toJSON(), true);
        metadata +=
                JSONUtils.formatParam("thermicProtection", AmbianceProtectionMode.fromValue((Integer) mTextToggleTherm.getTag()).toJSON(), true);
        metadata +=
                JSONUtils.formatParam("lightProtection", AmbianceProtectionMode.fromValue((Integer) mTextToggleSun.getTag()).toJSON(), true);
        metadata +=
                JSONUtils.formatParam("windowProtection", AmbianceProtectionMode.fromValue((Integer) mTextToggleWin.getTag()).toJSON(), false);
        metadata += "}";
        return metadata;
    }

    @Override
    protected void parseMetaData(String metaData) {
        /*not used*/
    }

    @Override
    public void onActionGroupEvent() {
        // Matters only while creating: with no loaded group, any action group event triggers a
        // lookup for the new group.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActionGroup == null) checkIfActionGroupCreated();
            }
        });
    }

    private void checkIfActionGroupCreated() {
        // Once the position maps to an existing group and no pop has happened yet, this sets
        // isPopped, dismisses the dialog and unregisters both listeners. It pops back only when
        // more than one back-stack entry exists.
        ActionGroup group =
                ActionGroupManager.getInstance().getActionGroupById(Connexoon.AMBIANCE_HELPER.getScenarioForPosition(mPosition));
        if (group != null && !isPopped) {
            isPopped = true;
            if (progresDialog != null) progresDialog.dismiss();
            ActionGroupManager.getInstance().unregisterListener(this);
            GatewayManager.getInstance().unregisterListener(this);
            if (getSupport().getBackStackEntryCount() > 1) getSupport().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is destroyed, so manager callbacks stop reaching this
        // fragment.
        ActionGroupManager.getInstance().unregisterListener(this);
        GatewayManager.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onGatewaySyncFailedEvent() {
        if (mHandler != null) mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Acts only if a request opened a dialog. It resets isPopped and stops listening.
                // For an existing group it calls popAll(1), then shows the sync-failed toast.
                if (progresDialog != null) {
                    isPopped = false;
                    GatewayManager.getInstance().unregisterListener(ScenarioEditFragment.this);
                    ActionGroupManager.getInstance().unregisterListener(ScenarioEditFragment.this);
                    progresDialog.dismiss();
                    if (mActionGroup != null) popAll(1);
                    Toast.makeText(Connexoon.CONTEXT, R.string.core_errors_js_gatewaysyncfailed, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }


    @Override
    public void onActionGroupCreated(String actionGroupOID) {
        // Creation passes checkOID false and does not set isPopped here. The posted run therefore
        // dismisses the dialog and pops only if isPopped was already true.
        checkIfDone(actionGroupOID, false);
    }

    @Override
    public void onActionGroupDeleted(String actionGroupOID) {
        // Ignores deletions of other groups. For the loaded group, isPopped is set before
        // checkIfDone so that the pop happens.
        if (mActionGroup != null && mActionGroup.getActionGroupOID().equals(actionGroupOID)) {
            isPopped = true;
            checkIfDone(actionGroupOID, true);
        }
    }

    @Override
    public void onActionGroupUpdated(String actionGroupOID) {
        // Same rule as for deletion: only the loaded group's OID counts.
        if (mActionGroup != null && mActionGroup.getActionGroupOID().equals(actionGroupOID)) {
            isPopped = true;
            checkIfDone(actionGroupOID, true);
        }
    }

    private void checkIfDone(final String oid, final boolean checkOID) {
        // Runs on mHandler's thread. With checkOID it re-checks that the event still matches
        // mActionGroup. Past that check it always dismisses the dialog, and it leaves with
        // popBackStackImmediate only when isPopped is set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (checkOID && (mActionGroup == null || !mActionGroup.getActionGroupOID().equals(oid)))
                    return;
                if (progresDialog != null) progresDialog.dismiss();
                if (!isPopped) return;
                isPopped = true;
                ActionGroupManager.getInstance().unregisterListener(ScenarioEditFragment.this);
                GatewayManager.getInstance().unregisterListener(ScenarioEditFragment.this);
                getSupport().popBackStackImmediate();
            }
        });
    }

    /**
     * Generic gateway events need no reaction here; only sync failures are handled.
     */
    @Override
    public void onGatewayEvent() {
    }

}
